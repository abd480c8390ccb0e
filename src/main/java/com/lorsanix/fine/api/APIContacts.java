package com.lorsanix.fine.api;

import com.lorsanix.fine.models.users.contacts.ContactsModel;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface APIContacts {

    @GET("users/{userID}")
    Observable<ContactsModel> contact(@Path("userID") int userID);
}
