// Stand-in for the Firebase Auth SDK (com.google.firebase.auth.FirebaseAuthException): why a sign-up or
// sign-in failed, with the message the real service gives.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
