/*
 * Runs as a plain Java main that starts JUnit on the nested Robolectric test and exits with 0 on
 * success and 1 otherwise. The test stores a sign-in for ALICE, resolves the launcher activity
 * from the package's launch intent, builds it through its full setup lifecycle, lets the main
 * looper run for five seconds, and then walks the window's views and prints every visible
 * non-empty text.
 */
package com.lorsanix.fine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the app's launcher screen under Robolectric against the server that server.url names,
 * doing the host's part only: it seeds what sign-up stores, starts the manifest's launcher
 * activity and prints the texts it shows.
 */
public class Launcher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Screen.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // Seeded before the activity is built, so screens that read the user id or token
            // during setup find them.
            TestApp.signIn(TestApp.ALICE, "token-alice");
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class is resolved at run time, so this follows whichever activity the manifest
            // marks as launcher.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, post-create, resume and visible.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // The condition never holds, so this always runs the full 100 steps of 50 ms, which
            // gives network replies and posted work time to arrive.
            TestApp.await(() -> false);
            // The activity's simple class name heads the list of texts printed below it.
            System.out.println(screen.getSimpleName() + ":");
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            // Only shown views with non-empty text are printed, depth first in child order, so
            // hidden text is left out even when it is in the tree.
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
