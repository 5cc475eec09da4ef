// Stand-in for the Firebase Auth SDK (com.google.firebase.auth.FirebaseAuth): e-mail and password
// accounts kept in memory for the life of the process; one user signed in at a time.
package com.google.firebase.auth;

import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s.]+$");
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Account {
        final FirebaseUser user;
        final String password;

        Account(FirebaseUser user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /** By e-mail, lower-cased. */
    private final Map<String, Account> accounts = new HashMap<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Makes the account and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // A null or empty e-mail gives a failed task with ERROR_INVALID_EMAIL in this stub, unlike
        // the Firebase SDK, which throws IllegalArgumentException for a null or empty e-mail or
        // password.
        String trimmed = email == null ? "" : email.trim();
        if (!EMAIL.matcher(trimmed).matches()) {
            return fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        if (password == null || password.length() < 6) {
            return fail("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        String key = trimmed.toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) {
            return fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(newUid(), trimmed);
        accounts.put(key, new Account(user, password));
        currentUser = user;
        return CompletedTask.forResult(new AuthResult(user));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String trimmed = email == null ? "" : email.trim();
        if (!EMAIL.matcher(trimmed).matches()) {
            return fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        Account account = accounts.get(trimmed.toLowerCase(Locale.ROOT));
        if (account == null) {
            return fail("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        // A null password fails here with ERROR_WRONG_PASSWORD instead of the SDK's
        // IllegalArgumentException.
        if (!account.password.equals(password)) {
            return fail("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
        }
        currentUser = account.user;
        return CompletedTask.forResult(new AuthResult(account.user));
    }

    private String newUid() {
        while (true) {
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
            }
            boolean taken = false;
            for (Account account : accounts.values()) {
                taken |= account.user.getUid().contentEquals(uid);
            }
            if (!taken) {
                return uid.toString();
            }
        }
    }

    /**
     * Every failure is a plain FirebaseAuthException in this stub, while the SDK raises subclasses
     * such as FirebaseAuthInvalidCredentialsException or FirebaseAuthUserCollisionException, so a
     * catch or instanceof check for a subclass never matches here.
     */
    private static Task<AuthResult> fail(String code, String message) {
        return CompletedTask.forException(new FirebaseAuthException(code, message));
    }
}
