/*
 * Declares the Retrofit endpoint that uploads a message file. The type string becomes the path
 * segment after files/, the file travels as a single multipart part, and the reply is parsed into
 * a FilesResponse.
 */
package com.lorsanix.fine.api;

import com.lorsanix.fine.models.messages.FilesResponse;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface APIFiles {

    /** Uploads a message's file; type is image, video, audio or document. */
    @Multipart
    @POST("files/{type}")
    Call<FilesResponse> upload(@Path("type") String type, @Part MultipartBody.Part file);
}
