/*
 * Drives the home screen under Robolectric against the PhoneBook contacts provider. The tests
 * check when the contacts tab reads the phone book and syncs it, that a pull-to-refresh without
 * the contacts permission asks for it, and that a failed sync raises an error dialog bound to the
 * activity's window. setUp starts the app fixture and registers PhoneBook under the contacts
 * authority before any activity is built, so every contacts query the activity makes lands in
 * rows(). Tests read the list through its adapter and join the items with ';', so each expected
 * string compares the whole list in order.
 */
package com.lorsanix.fine.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.TestApp;
import com.lorsanix.fine.activities.main.MainActivity;
import com.lorsanix.fine.models.users.contacts.ContactsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The device's phone book: bob's and carol's numbers, and one nobody registered; it refuses without the permission. */
    public static class PhoneBook extends TestApp.Provider {
        @Override
        protected Object[][] rows() {
            // The check runs on every query, so a query made before the test grants the permission
            // ends in a SecurityException instead of rows; the tests rely on this to show the
            // activity waits for the grant.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(Manifest.permission.READ_CONTACTS);
            }
            // There are three rows, yet the tests expect only two names in the list, so the sync
            // has to drop the third row's number.
            return new Object[][]{{"+1 555-0002", "Bob"}, {"+1 555-0003", "Carol"}, {"+1 555-9999", "Eve"}};
        }
    }

    /**
     * Opened once per test instance and used only for queries inside assertions.
     */
    private final Realm realm = Realm.getDefaultInstance();

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        // The provider must be registered before any activity is built, or the activity's first
        // contacts query would not reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    private static String contacts(MainActivity activity) {
        ListView list = activity.findViewById(R.id.contacts_list);
        StringBuilder shown = new StringBuilder();
        // Items are read through the adapter rather than the visible rows, so the string holds
        // every entry even if it is off screen; an empty adapter gives an empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(list.getAdapter().getItem(i)).append(';');
        }
        return shown.toString();
    }

    private static void storeBob() {
        ContactsModel bob = new ContactsModel();
        bob.setUsername("bob");
        Realm.getDefaultInstance().b(bob);
    }

    /** The contacts permission was asked for, and the user grants it. */
    private static void grantAsked(MainActivity activity) {
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The application-level grant comes before the callback, so when the activity reacts and
        // queries the provider, PhoneBook's permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Delivers the grant the way the system would after the permission dialog, with request
        // code 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void firstLaunchAsksForThePermissionThenTheTabWithNoStoredContactsSyncsThePhoneBook() throws Exception {
        // Collects errors RxJava could not hand to any subscriber; the list is copy-on-write
        // because the handler may run on a background thread while the test thread reads it.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        grantAsked(first);
        assertTrue(TestApp.await(() -> contacts(first).equals("bob;carol;")));
        assertTrue(errors.isEmpty());
        // Restores the default handler so later tests don't inherit this collector.
        RxJavaPlugins.reset();

        realm.where(ContactsModel.class).f().c();
        // A second launch, with the permission already granted by the first, must show the same
        // two contacts again.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestApp.await(() -> contacts(activity).equals("bob;carol;")));
        assertEquals(2, realm.where(ContactsModel.class).b("id", TestApp.ALICE).e());
    }

    @Test
    public void storedContactsShowAndTheTabDoesNotSyncThem() throws Exception {
        storeBob();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result is ignored: the wait only gives any stray sync time to run, and such a sync
        // would lengthen the list past "bob;".
        TestApp.await(() -> false);
        assertEquals("bob;", contacts(activity));
    }

    @Test
    public void refreshWithoutPermissionAsksForItAndTheGrantSyncs() throws Exception {
        storeBob();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.contacts_refresh);
        // Keeps the launch-time request so the next assertion can tell a new request from this one
        // by identity.
        Object launchAsk = shadowOf(activity).getLastRequestedPermission();
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and invoked directly, as a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertNotSame(launchAsk, shadowOf(activity).getLastRequestedPermission());
        grantAsked(activity);
        assertTrue(TestApp.await(() -> contacts(activity).equals("bob;carol;")));
    }

    @Test
    public void aFailedSyncShowsTheErrorDialog() throws Exception {
        storeBob();
        // Granted up front so the refresh goes straight to the network instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        String url = System.getProperty("server.url");
        // No server answers at this address, so the sync fails; the previous value is put back in
        // finally so the other tests keep their server.
        System.setProperty("server.url", "http://127.0.0.1:1/");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            SwipeRefreshLayout refresh = activity.findViewById(R.id.contacts_refresh);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            assertTrue(TestApp.await(() -> ShadowDialog.getLatestDialog() != null));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Equal window tokens show the dialog was attached to this activity's window and not
            // to the application's.
            assertSame(activity.getWindow().getAttributes().token, dialog.getWindow().getAttributes().token);
            assertNotNull(dialog.findViewById(android.R.id.message));
            // The dialog must show the activity's error string.
            assertEquals(activity.getString(R.string.onErrorLoading_toast),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        } finally {
            System.setProperty("server.url", url);
        }
    }

    @Test
    public void privacyShowsMyStatus() throws Exception {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Waits because the status arrives asynchronously after setup.
        assertTrue(TestApp.await(() -> ((TextView) activity.findViewById(R.id.privacy_status)).getText().toString().equals("At work")));
    }
}
