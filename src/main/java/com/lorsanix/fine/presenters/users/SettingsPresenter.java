/*
 * Loads the current user's contact info for the settings screen from the local Realm store and
 * then from the network-backed service, and passes each result to the activity. initService must
 * run before loadContacts, and closeRealm closes the shared Realm.
 */
package com.lorsanix.fine.presenters.users;

import com.lorsanix.fine.activities.settings.SettingsActivity;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.api.apiServices.UsersService;
import com.lorsanix.fine.app.WhatsCloneApplication;
import com.lorsanix.fine.helpers.AppHelper;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.interfaces.Presenter;
import com.lorsanix.fine.models.users.contacts.ContactsModel;

import io.reactivex.Observable;
import io.realm.Realm;

public class SettingsPresenter implements Presenter {

    private final SettingsActivity activity;
    private final Realm realm;
    /**
     * Null until initService builds it, so loadContacts fails if called first.
     */
    private UsersService usersService;

    public SettingsPresenter(SettingsActivity mActivity) {
        this.activity = mActivity;
        this.realm = WhatsCloneApplication.getRealm();
    }

    public final void initService() {
        APIService mAPIService = APIService.create(this.activity);
        this.usersService = new UsersService(this.realm, this.activity, mAPIService);
        loadContacts();
    }

    public final void loadContacts() {
        // The local query subscribes first, so stored info can be shown before the remote result;
        // failures only call AppHelper.log and never reach the activity.
        Observable<ContactsModel> observableLocal = this.usersService.getContactInfoLocal(PreferenceManager.getCurrentUserId(this.activity));
        observableLocal.subscribe(this.activity::showContactInfo, throwable -> {
            throwable.getMessage();
            AppHelper.log();
        });

        Observable<ContactsModel> observableContacts = this.usersService.getContactInfo(PreferenceManager.getCurrentUserId(this.activity));
        observableContacts.subscribe(this.activity::showContactInfo, throwable -> {
            throwable.getMessage();
            AppHelper.log();
        });
    }

    public final void closeRealm() {
        this.realm.close();
    }
}
