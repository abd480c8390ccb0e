package com.lorsanix.fine.api;

import com.lorsanix.fine.models.messages.FilesResponse;
import com.lorsanix.fine.models.users.StatusResponse;
import com.lorsanix.fine.models.users.contacts.BlockResponse;
import com.lorsanix.fine.models.users.contacts.ContactsModel;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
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

    /** Sets the signed-in user's profile image; the answer's url is the stored image's name. */
    @Multipart
    @POST("users/image")
    Observable<FilesResponse> image(@Part MultipartBody.Part image);

    @POST("contacts/sync")
    Observable<List<ContactsModel>> sync(@Body List<ContactsModel> contacts);
}
