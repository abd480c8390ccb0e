/*
 * Checks and requests one runtime permission at a time, always with REQUEST_CODE, so the
 * activity's result callback can match on it. Both calls need API level 23.
 */
package com.lorsanix.fine.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionHandler {

    public static final int REQUEST_CODE = 1;

    public static boolean hasPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission) {
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }
}
