/*
 * Keeps the running Application in a static field from onCreate on, so getContext returns null
 * before that. Each getRealm call hands out a new default Realm, which the caller owns and must
 * close.
 */
package com.lorsanix.fine.app;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;

public class WhatsCloneApplication extends Application {

    private static WhatsCloneApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Dialogs are built on this context too, so it takes the manifest's application theme.
        setTheme(getApplicationInfo().theme);
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static Realm getRealm() {
        return Realm.getDefaultInstance();
    }
}
