package com.lorsanix.fine.api.apiServices;

import android.content.Context;

import com.lorsanix.fine.api.APIContacts;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.models.users.contacts.ContactsModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

/**
 * User calls against the chat API, with results kept in step with the Realm passed in.
 */
public class UsersService {

    private final Realm realm;
    private final Context context;
    private final APIService apiService;
    private APIContacts contactsApi;

    public UsersService(Realm realm, Context context, APIService apiService) {
        this.realm = realm;
        this.context = context;
        this.apiService = apiService;
    }

    private APIContacts getApi() {
        if (contactsApi == null) {
            contactsApi = apiService.createService(APIContacts.class, "https://chat-api.example/");
        }
        return contactsApi;
    }

    /**
     * The stored contact, or an empty one when none is stored.
     */
    public Observable<ContactsModel> getContactInfoLocal(int userID) {
        ContactsModel contactsModel = realm.where(ContactsModel.class).equalTo("id", userID).findFirst();
        return Observable.just(contactsModel != null ? contactsModel : new ContactsModel());
    }

    /**
     * The server's contact, stored before it is handed on.
     */
    public Observable<ContactsModel> getContactInfo(int userID) {
        return getApi().contact(userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::save);
    }

    private ContactsModel save(ContactsModel contactsModel) {
        realm.b();
        ContactsModel stored = (ContactsModel) realm.b(contactsModel);
        realm.c();
        return stored;
    }
}
