package com.lorsanix.fine.api;

import com.lorsanix.fine.models.users.StatusResponse;
import com.lorsanix.fine.models.users.contacts.BlockResponse;
import com.lorsanix.fine.models.users.contacts.ContactsModel;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface APIContacts {

    @GET("users/{userID}")
    Observable<ContactsModel> contact(@Path("userID") int userID);

    @GET("users/profile")
    Observable<ContactsModel> profile(@Header("token") String token);

    @GET("users/status")
    Observable<StatusResponse> status();

    @POST("users/block/{userID}")
    Observable<BlockResponse> block(@Path("userID") int userID);

    @POST("users/unblock/{userID}")
    Observable<BlockResponse> unblock(@Path("userID") int userID);

    @FormUrlEncoded
    @POST("users/username")
    Observable<StatusResponse> username(@Field("username") String username);

    @POST("contacts/sync")
    Observable<List<ContactsModel>> sync(@Body List<ContactsModel> contacts);
}
