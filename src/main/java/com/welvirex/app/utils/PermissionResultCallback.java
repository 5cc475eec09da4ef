package com.welvirex.app.utils;

import java.util.ArrayList;

/**
 * Outcome of a permission request made through PermissionUtils.
 */
public interface PermissionResultCallback {
    void PermissionGranted(int request_code);

    void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions);

    void PermissionDenied(int request_code);

    void NeverAskAgain(int request_code);
}
