/*
 * Opens the settings screen twice: first against the test server, where it must show the signed-in
 * user's name and phone, then with the server unreachable, where the username can only come from
 * what the first run stored.
 */
package com.lorsanix.fine.activities;

import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.TestApp;
import com.lorsanix.fine.activities.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static String username(SettingsActivity activity) {
        return ((TextView) activity.findViewById(R.id.username)).getText().toString();
    }

    @Test
    public void showsTheServersUserThenTheStoredOneWithoutServer() throws Exception {
        TestApp.start();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        assertTrue(TestApp.await(() -> username(activity).equals("alice")));
        assertEquals("+15550001", ((TextView) activity.findViewById(R.id.phone)).getText().toString());
        controller.destroy();

        String url = System.getProperty("server.url");
        // No server answers here, so the offline screen must fall back to the stored name; the old
        // value is restored in finally.
        System.setProperty("server.url", "http://127.0.0.1:1/");
        try {
            SettingsActivity offline = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            TestApp.await(() -> false);
            assertEquals("alice", username(offline));
        } finally {
            System.setProperty("server.url", url);
        }
    }
}
