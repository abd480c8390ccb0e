/*
 * Tests the profile editor: showing the signed-in user, changing the profile image from the
 * gallery or the camera, renaming, and finishing registration from the home screen. setUp
 * registers the test with EventBus, so every Pusher posted with action ImageProfilePath is
 * recorded in picked, which shows which image paths the screen accepted and in what order. Uploads
 * are checked in the stored contact row and also by fetching the profile and the image from the
 * test server with alice's token. Each test gets a fresh EditProfileActivity, which tearDown
 * destroys after unregistering.
 */
package com.lorsanix.fine.activities.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsanix.fine.R;
import com.lorsanix.fine.TestApp;
import com.lorsanix.fine.activities.main.MainActivity;
import com.lorsanix.fine.activities.main.welcome.CompleteRegistrationActivity;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.models.users.Pusher;
import com.lorsanix.fine.models.users.contacts.ContactsModel;
import com.lorsanix.fine.services.MainService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /** The device's media store: its newest image is the camera's picture. */
    public static class MediaStoreProvider extends TestApp.Provider {
        /**
         * Static so the test can set the path before registering the provider class, which
         * Robolectric creates on its own.
         */
        static String newest;

        @Override
        protected Object[][] rows() {
            // A single row whose path is whatever newest holds; it stays null until the camera
            // part of the test sets it.
            return new Object[][]{{1, newest, "Camera", 1, "image/png"}};
        }
    }

    private final List<String> picked = new CopyOnWriteArrayList<>();
    private ActivityController<EditProfileActivity> controller;
    private EditProfileActivity activity;

    @Subscribe
    public void onPusher(Pusher pusher) {
        // Other Pusher actions are ignored; a default @Subscribe handler runs on the posting
        // thread, hence the copy-on-write list.
        if (pusher.getAction().equals("ImageProfilePath")) {
            picked.add(pusher.getData());
        }
    }

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String storedImage() {
        return Realm.getDefaultInstance().where(ContactsModel.class).equalTo("id", TestApp.ALICE).findFirst().getImage();
    }

    private static ResponseBody fromServer(String path) throws Exception {
        // The token header makes the server answer as alice, with her profile and files.
        Request request = new Request.Builder().url(System.getProperty("server.url") + path).header("token", "token-alice").build();
        return new OkHttpClient().newCall(request).execute().body();
    }

    @Test
    public void showsTheProfile() throws Exception {
        assertTrue(TestApp.await(() -> text(activity, R.id.edit_username).equals("alice")));
        assertEquals("At work", text(activity, R.id.edit_status));
        assertEquals("+15550001", text(activity, R.id.edit_phone));
    }

    @Test
    public void aPickedOrCapturedImageIsShownAndUploadedACancelPostsNothingAndNoPermissionAsksForIt() throws Exception {
        assertTrue(TestApp.await(() -> text(activity, R.id.edit_username).equals("alice")));
        File photo = new File(activity.getCacheDir(), "me.png");
        Files.write(photo.toPath(), new byte[]{1});
        // Before the storage permission is granted, a picked image is not accepted: nothing is
        // posted, and the screen asks for READ_EXTERNAL_STORAGE instead.
        activity.findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picked.isEmpty());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A cancelled result carries no data and must post nothing, which the later size check of
        // 2 confirms.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getPath(), picked.get(0));
        // mUri is a private field of the image view, read by reflection to confirm the view shows
        // the picked file.
        assertEquals(Uri.fromFile(photo), ReflectionHelpers.getField(activity.findViewById(R.id.edit_profile_image), "mUri"));
        assertTrue(TestApp.await(() -> storedImage().endsWith("_me.png")));
        String image = storedImage();
        // The server's profile must name the same stored file, and fetching that file returns the
        // one byte written.
        assertTrue(fromServer("users/profile").string().contains("\"image\":\"" + image + "\""));
        assertArrayEquals(new byte[]{1}, fromServer("image/rowImage/" + image).bytes());

        // The server refuses the captured empty file: the stored image stays.
        File captured = new File(activity.getCacheDir(), "camera.png");
        // The camera result carries no data, so the path must come from the media store's newest
        // image; the zero-byte file is what the server refuses.
        Files.write(captured.toPath(), new byte[0]);
        MediaStoreProvider.newest = captured.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An empty Intent, so the path cannot come from the result itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(captured.getPath(), picked.get(1));
        // Exactly two posts: the granted gallery pick and the camera image; the first pick and the
        // cancel posted nothing.
        assertEquals(2, picked.size());
        assertTrue(TestApp.await(() -> activity.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal, the stored image is still the gallery upload's name.
        assertEquals(image, storedImage());
    }

    @Test
    public void aNewUsernameIsSavedAndShownAndARefusedOneShowsTheServersMessage() throws Exception {
        // Clicking the username starts EditUsernameActivity; Robolectric only records started
        // activities, so the recorded intent is used to build it here.
        activity.findViewById(R.id.edit_username).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        EditUsernameActivity edit = Robolectric.buildActivity(EditUsernameActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.username_field)).setText("");
        // An empty name is rejected with a toast, and the editor stays open.
        edit.findViewById(R.id.save_username).performClick();
        assertTrue(TestApp.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals("The username can't be empty", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.username_field)).setText("alicia");
        edit.findViewById(R.id.save_username).performClick();
        // On success the editor finishes, and the still-open profile screen shows the new name.
        assertTrue(TestApp.await(() -> edit.isFinishing() && text(activity, R.id.edit_username).equals("alicia")));
    }

    @Test
    public void registrationNeedsAUsernameThenStartsTheServiceAndHomeAndARefusalShowsTheServerError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With the flag set, the home screen finishes at once and hands over to
        // CompleteRegistrationActivity through the intent read below.
        PreferenceManager.setNeedsUsername(context, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        CompleteRegistrationActivity registration = Robolectric.buildActivity(CompleteRegistrationActivity.class, intent).setup().get();
        ((EditText) registration.findViewById(R.id.username_field)).setText("bob");
        // The server refuses "bob"; the toast shows the server-error string, and the flag stays
        // set so the user is asked again.
        registration.findViewById(R.id.save_username).performClick();
        assertTrue(TestApp.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(registration.getString(R.string.title_server_error),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(PreferenceManager.needsUsername(context));

        ((EditText) registration.findViewById(R.id.username_field)).setText("ally");
        // Only a successful name clears the flag and starts both MainService and the home screen.
        registration.findViewById(R.id.save_username).performClick();
        assertTrue(TestApp.await(registration::isFinishing));
        assertFalse(PreferenceManager.needsUsername(context));
        assertEquals(MainService.class.getName(), shadowOf(registration).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
    }
}
