/*
 * Wraps the contacts endpoints of the chat API and mirrors their results into the Realm it was
 * given. Remote calls run on the io scheduler and are observed on the main thread, so every map
 * step that writes to the Realm runs there, and the Realm must belong to the main thread. Local
 * reads build their answer when the method runs and wrap it with Observable.just. Responses are
 * handed on unchanged, except where save stores a contact and returns what the Realm call gives
 * back.
 */
package com.lorsanix.fine.api.apiServices;

import android.content.Context;

import com.lorsanix.fine.api.APIContacts;
import com.lorsanix.fine.api.APIService;
import com.lorsanix.fine.helpers.PreferenceManager;
import com.lorsanix.fine.models.messages.FilesResponse;
import com.lorsanix.fine.models.users.StatusResponse;
import com.lorsanix.fine.models.users.contacts.BlockResponse;
import com.lorsanix.fine.models.users.contacts.ContactsModel;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * User calls against the chat API, with results kept in step with the Realm passed in.
 */
public class UsersService {

    private final Realm realm;
    private final Context context;
    private final APIService apiService;
    /**
     * Built lazily by getApi on first use and reused for every later call.
     */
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
        // A fresh ContactsModel is returned when nothing is stored, so callers cannot detect a
        // missing contact by null and must look at its fields.
        ContactsModel contactsModel = realm.where(ContactsModel.class).equalTo("id", userID).findFirst();
        return Observable.just(contactsModel != null ? contactsModel : new ContactsModel());
    }

    /**
     * The server's contact, stored before it is handed on.
     */
    public Observable<ContactsModel> getContactInfo(int userID) {
        // Mapping after observeOn means save runs on the main thread, where the Realm is used.
        return getApi().contact(userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::save);
    }

    /**
     * The stored contacts but the signed-in user.
     */
    public Observable<List<ContactsModel>> getContacts() {
        // The list is read when this method runs, not when someone subscribes.
        return Observable.just(contacts());
    }

    public int getContactsCount() {
        // Runs the query again, so the count reflects the store at this moment rather than any
        // list handed out earlier.
        return contacts().size();
    }

    private List<ContactsModel> contacts() {
        return realm.where(ContactsModel.class).b("id", PreferenceManager.getCurrentUserId(context)).f();
    }

    /**
     * Sends the phone book's numbers; the registered users among them are stored and handed on.
     */
    @SuppressWarnings("unchecked")
    public Observable<List<ContactsModel>> syncContacts(List contacts) {
        // The server's answer is handed to the Realm on the main thread before subscribers see
        // anything.
        return getApi().sync((List<ContactsModel>) contacts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(contactsModels -> realm.a(contactsModels));
    }

    /**
     * The signed-in user's profile, stored before it is handed on.
     */
    public Observable<ContactsModel> fetchProfile(String token) {
        return getApi().profile(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::save);
    }

    /**
     * The signed-in user's status text, as the response's message.
     */
    public Observable<StatusResponse> getStatus() {
        return getApi().status()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sets the signed-in user's username on the server; a new name it takes is stored too.
     */
    public Observable<StatusResponse> updateUsername(String username) {
        return getApi().username(username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    // A failed response skips the local update but still reaches the subscriber,
                    // who must check isSuccess. Network-level errors arrive through onError
                    // instead.
                    if (response.isSuccess()) {
                        storeMine(me -> me.setUsername(username));
                    }
                    return response;
                });
    }

    /**
     * Uploads that file as the signed-in user's profile image; the name the server stores it
     * under is stored too.
     */
    public Observable<FilesResponse> updateImage(String path) {
        File file = new File(path);
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        return getApi().image(image)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    if (response.isSuccess()) {
                        // The server's url for the upload, not the local path, becomes the stored
                        // image.
                        storeMine(me -> me.setImage(response.getUrl()));
                    }
                    return response;
                });
    }

    /** Changes the signed-in user's stored contact, when one is stored. */
    private void storeMine(Consumer<ContactsModel> change) {
        ContactsModel me = realm.where(ContactsModel.class).equalTo("id", PreferenceManager.getCurrentUserId(context)).findFirst();
        // Without a stored row for the signed-in user, the server change still stands but nothing
        // local changes.
        if (me != null) {
            realm.a(transaction -> change.accept(me));
        }
    }

    public Observable<BlockResponse> block(int userID) {
        // Block and unblock results pass straight through; no local contact is touched here.
        return getApi().block(userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BlockResponse> unblock(int userID) {
        return getApi().unblock(userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Hands on the object the Realm call returns rather than the argument it was given.
     */
    private ContactsModel save(ContactsModel contactsModel) {
        realm.b();
        ContactsModel stored = (ContactsModel) realm.b(contactsModel);
        realm.c();
        return stored;
    }
}
