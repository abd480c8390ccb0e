package com.lorsanix.fine.helpers;

import android.util.Log;

public class AppHelper {

    private static final String TAG = "fine";

    /**
     * Logs where it was called from; the callers build their text only.
     */
    public static void log() {
        Log.d(TAG, Thread.currentThread().getStackTrace()[3].toString());
    }
}
