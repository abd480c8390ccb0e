/*
 * Reads and writes the signed-in user's values in the private shared preferences file "fine": the
 * user id and token, whether a username is still owed, and the contacts count. Each call opens the
 * file again through the given context, so any context of the app reaches the same values, and
 * every write goes through apply.
 */
package com.lorsanix.fine.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What sign-up stored about the signed-in user.
 */
public class PreferenceManager {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("fine", Context.MODE_PRIVATE);
    }

    public static int getCurrentUserId(Context context) {
        // Gives 0 when no user id has been stored yet.
        return preferences(context).getInt("userID", 0);
    }

    public static String getToken(Context context) {
        // Gives null when no token has been stored; MainService puts this value into its socket
        // query.
        return preferences(context).getString("token", null);
    }

    /** Sets whether the registration still needs a username. */
    public static void setNeedsUsername(Context context, boolean needsUsername) {
        preferences(context).edit().putBoolean("needsUsername", needsUsername).apply();
    }

    /** Whether the registration still needs a username. */
    public static boolean needsUsername(Context context) {
        // Defaults to false, so a user with nothing stored is not asked for a username.
        return preferences(context).getBoolean("needsUsername", false);
    }

    public static void saveContactsCount(Context context, int count) {
        preferences(context).edit().putInt("contactsCount", count).apply();
    }
}
