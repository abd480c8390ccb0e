/*
 * Static helpers shared by the app's screens: call-site logging, service and colour lookups,
 * toasts, a toast-based snackbar, activity restart and a single progress dialog. The dialog sits
 * in a static field, so showDialog and hideDialog act on whichever dialog was shown last, from any
 * screen.
 */
package com.lorsanix.fine.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AppHelper {

    private static final String TAG = "fine";
    private static ProgressDialog dialog;

    /**
     * Logs where it was called from; the callers build their text only.
     */
    public static void log() {
        // A fixed index into the stack trace picks the logged frame, so calling log through
        // another helper shifts which frame is written.
        Log.d(TAG, Thread.currentThread().getStackTrace()[3].toString());
    }

    /**
     * Whether that service of the app is running.
     */
    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and matching is by fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo running : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (running.service.getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    public static int getColor(Context context, int colorRes) {
        // Context.getColor needs API level 23 or later.
        return context.getColor(colorRes);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message on the screen of that view, on the given background: the app's snackbar.
     */
    public static void showSnackbar(Context context, View view, String message, int backgroundRes) {
        // Only the view's context is used; the message appears as a long custom toast rather than
        // being attached to the view.
        TextView text = new TextView(view.getContext());
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setPadding(32, 24, 32, 24);
        text.setBackgroundResource(backgroundRes);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Restarts the activity so that it shows the new state.
     */
    public static void restartActivity(Activity activity) {
        activity.finish();
        // Finishing first and then starting the same intent gives a new instance of the activity.
        activity.startActivity(activity.getIntent());
    }

    public static void showDialog(Context context, String message) {
        // Any earlier dialog is dismissed first, so only one is ever held.
        hideDialog();
        dialog = ProgressDialog.show(context, null, message, true);
    }

    public static void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
