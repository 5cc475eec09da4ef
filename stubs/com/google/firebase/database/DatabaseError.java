// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database.DatabaseError).
package com.google.firebase.database;

public class DatabaseError {
    public static final int DISCONNECTED = -4;
    public static final int PERMISSION_DENIED = -3;
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromCode(int code) {
        switch (code) {
            case DISCONNECTED:
                return new DatabaseError(code, "The operation had to be aborted due to a network disconnect");
            case PERMISSION_DENIED:
                return new DatabaseError(code, "Permission denied");
            // Any other code gives a generic error in this stub, whereas the SDK's fromCode throws
            // IllegalArgumentException for a code it does not define.
            default:
                return new DatabaseError(code, "An unknown error occurred");
        }
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(UNKNOWN_ERROR, "User code called from the Firebase Database runloop threw an exception:\n" + e.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
