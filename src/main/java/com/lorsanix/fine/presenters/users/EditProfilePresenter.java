/*
 * Presents profile data and edits for one of three screens: completing registration, editing the
 * profile, or editing the username. The constructor used decides which screen it works with. It
 * stores that activity and the application Realm, and every other activity reference stays null.
 * initServices must run before the other instance methods, because it creates usersService. For
 * the edit-profile screen, initServices also loads the profile at once. The static
 * handleActivityResult turns a picked or captured image into a file path posted on EventBus, while
 * updateUsername and updateImage send changes to the server and answer with snackbars, toasts,
 * navigation or events.
 */
package com.lorsanix.fine.presenters.users;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorsanix.fine.R;
import com.lorsanix.fine.activities.main.MainActivity;
import com.lorsanix.fine.activities.main.welcome.CompleteRegistrationActivity;
import com.lorsanix.fine.activities.profile.EditProfileActivity;
import com.lorsanix.fine.activities.profile.EditUsernameActivity;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.api.apiServices.UsersService;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.Files.FilesManager;
import com.lorsanix.fine.helpers.PermissionHandler;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.interfaces.Presenter;
import com.lorsanix.fine.models.users.Pusher;
import com.lorsanix.fine.models.users.contacts.PusherContacts;
import com.lorsanix.fine.services.MainService;

import io.realm.Realm;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class EditProfilePresenter implements Presenter {

    /**
     * Stays null until initServices runs, so any earlier call to loadProfile, updateUsername or
     * updateImage dereferences null.
     */
    private UsersService usersService;
    private APIService apiService;

    //references
    CompleteRegistrationActivity registrationActivity;
    /**
     * Only the activity passed to the constructor is set here; methods that touch another screen's
     * field need the matching constructor.
     */
    EditProfileActivity editProfileActivity;
    EditUsernameActivity editUsernameActivity;

    //for the realm
    private Realm realm;

    //set the mode to decide between activities
    private boolean usernameMode = false;

    //constructors
    public EditProfilePresenter() {
        this.realm = WhatsCloneApplication.getRealm();
    }

    public EditProfilePresenter(CompleteRegistrationActivity registrationActivity) {
        this.registrationActivity = registrationActivity;
        this.realm = WhatsCloneApplication.getRealm();
    }

    public EditProfilePresenter(EditProfileActivity editProfileActivity) {
        this.editProfileActivity = editProfileActivity;
        this.realm = WhatsCloneApplication.getRealm();
    }

    public EditProfilePresenter(EditUsernameActivity editUsernameActivity) {
        // The only place usernameMode becomes true; initServices checks it before looking at the
        // activity fields.
        this.usernameMode = true;
        this.editUsernameActivity = editUsernameActivity;
        this.realm = WhatsCloneApplication.getRealm();
    }

    //region Override Methods
    @Override
    public final void initServices() {
        if (!usernameMode) {

            if (registrationActivity != null) {
                // In the registration branch the APIService is kept local and the apiService field
                // stays null.
                APIService service = APIService.create(registrationActivity);
                this.usersService = new UsersService(realm, registrationActivity, service);

            } else {

                this.apiService = APIService.create(editProfileActivity);
                this.usersService = new UsersService(realm, editProfileActivity, this.apiService);
                // Only the edit-profile branch loads the profile on its own; the other two screens
                // never call loadProfile.
                loadProfile();
            }

        }else {

            this.apiService = APIService.create(editUsernameActivity);
            this.usersService = new UsersService(realm, editUsernameActivity, this.apiService);

        }
    }

    @Override
    public final void loadProfile() {
        // The local lookup runs first and the network lookup second, so showProfile can be called
        // twice: first with cached data, then with fresh data. Errors from either lookup go to the
        // static onError.
        usersService.getContactInfoLocal(PreferenceManager.getCurrentUserId(editProfileActivity)).subscribe(contactsModel -> editProfileActivity.showProfile(contactsModel), EditProfileActivity::onError);
        usersService.getContactInfo(PreferenceManager.getCurrentUserId(editProfileActivity)).subscribe(contactsModel -> editProfileActivity.showProfile(contactsModel), EditProfileActivity::onError);
    }

    @Override
    public final void closeRealm() {
        // Closes the Realm fetched in the constructor, which was also handed to usersService.
        realm.close();
    }
    //endregion

    //region Methods
    public static void handleActivityResult(Activity editProfileActivity, int requestCode, int resultCode, Intent data){
        String path = null;

        // Results other than RESULT_OK are ignored completely, without a permission check or a log
        // entry.
        if (resultCode == Activity.RESULT_OK) {
            // Without read permission, the result is dropped and permission is requested, so the
            // user has to pick the image again.
            if (PermissionHandler.hasPermission(editProfileActivity, "android.permission.READ_EXTERNAL_STORAGE")) {

                AppHelper.log();

                switch (requestCode) {
                    case 5:

                        // Request code 5 resolves the returned URI directly, which assumes data
                        // and its URI are present.
                        path = FilesManager.getPath(editProfileActivity, data.getData());

                        break;

                    case 6:

                        // Request code 6 uses the URI when there is one. Otherwise it queries
                        // MediaStore for images sorted by DATE_TAKEN descending and takes the
                        // first row, which is the newest image.
                        if(data.getData() != null) {
                            path = FilesManager.getPath(editProfileActivity, data.getData());
                        } else {
                            try {
                                final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE};
                                final Cursor imageCursor = editProfileActivity.getApplicationContext().getContentResolver()
                                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

                                if (imageCursor != null && imageCursor.moveToFirst()) {
                                    // Column 1 of the columns array is
                                    // MediaStore.Images.Media.DATA, the file path.
                                    final String fullPath = imageCursor.getString(1);
                                    // The cursor is closed right after the read; the else-if below
                                    // closes it when the query returned no rows.
                                    imageCursor.close();
                                    final File imageFile = new File(fullPath);
                                    // A path is only accepted if the file exists on disk, so a
                                    // stale MediaStore row leaves path null.
                                    if (imageFile.exists()) {
                                        path = imageFile.getPath();
                                    }
                                } else if (imageCursor != null) {
                                    imageCursor.close();
                                }
                            } catch (Exception ex) {
                                // Any failure during the query or file check is only logged and
                                // leaves path null.
                                AppHelper.log();
                            }
                        }

                        break;


                    default:
                        break;
                }

                if (path != null) {
                    // Subscribers pick up the path through the "ImageProfilePath" tag; a null path
                    // only writes a log entry.
                    EventBus.getDefault().post(new Pusher("ImageProfilePath", path));
                } else {
                    AppHelper.log();
                }

            } else {
                AppHelper.log();
                PermissionHandler.requestPermission(editProfileActivity, "android.permission.READ_EXTERNAL_STORAGE");
            }
        }
    }


    /**
     * A true b means the registration screen and a false b means the username screen, so b must
     * match the constructor used, because the other activity field is null.
     */
    public final void updateUsername(String username, boolean b){
        // Network errors only reach AppHelper.log(), and no snackbar is shown for them.
        usersService.updateUsername(username).subscribe(response -> {
            if (response.isSuccess()) {
                if(b){
                    AppHelper.showSnackbar(registrationActivity.getBaseContext(), registrationActivity.findViewById(R.id.layout_complete_registration), response.getMessage(), R.drawable.rounded_snackbar_green);
                    // The flag is cleared before the check at the needsUsername call below, so
                    // that check passes here, and MainService starts when it is not already
                    // running and a token is stored.
                    PreferenceManager.setNeedsUsername(registrationActivity, false);

                    if (!AppHelper.isServiceRunning(registrationActivity, MainService.class)) {
                        if (PreferenceManager.getToken(registrationActivity) != null) {
                            if (!PreferenceManager.needsUsername(registrationActivity)) {
                                registrationActivity.startService(new Intent(registrationActivity, MainService.class));
                            }
                        }
                    }
                    Intent intent = new Intent(registrationActivity, MainActivity.class);
                    // CLEAR_TOP with NEW_TASK, followed by finish, keeps Back from returning to
                    // registration.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    registrationActivity.startActivity(intent);
                    registrationActivity.finish();

                }else{
                    AppHelper.showSnackbar(editUsernameActivity.getBaseContext(), editUsernameActivity.findViewById(R.id.layout_username), response.getMessage(), R.drawable.rounded_snackbar_green);
                    // Other screens learn about the new name through the "updateUserName" event.
                    EventBus.getDefault().post(new Pusher("updateUserName"));
                    editUsernameActivity.finish();
                }
            } else {
                // On a failed response, the username screen shows the server's message while the
                // registration screen shows a generic server-error string.
                if(!b){
                    AppHelper.showSnackbar(editUsernameActivity.getBaseContext(), editUsernameActivity.findViewById(R.id.layout_username), response.getMessage(), R.drawable.rounded_snackbar_red);
                }else{
                    AppHelper.showSnackbar(registrationActivity.getBaseContext(), registrationActivity.findViewById(R.id.layout_complete_registration), registrationActivity.getString(R.string.title_server_error), R.drawable.rounded_snackbar_red);
                }
            }
        }, error -> AppHelper.log());
    }

    /**
     * Uploads the picked or captured file as the profile image; the contacts then resync silently.
     */
    public final void updateImage(String path) {
        // The message is read once before subscribing, so both failure paths show the same text.
        String failed = editProfileActivity.getString(R.string.error_message);
        usersService.updateImage(path).subscribe(response -> {
            if (response.isSuccess()) {
                // A successful upload shows no toast; it only posts "profileImageUpdated" for
                // contact subscribers.
                EventBus.getDefault().post(new PusherContacts("profileImageUpdated"));
            } else {
                AppHelper.showToast(editProfileActivity, failed);
            }
        }, error -> AppHelper.showToast(editProfileActivity, failed));
    }
    //endregion
}
