/*
 * Group endpoints of the chat API, declared for Retrofit and returning RxJava Observables, so
 * callers pick threads when they subscribe. A group id always fills the path, while creating a
 * group sends its fields as separate multipart parts.
 */
package com.lorsanix.fine.api;

import com.lorsanix.fine.models.groups.GroupResponse;
import com.lorsanix.fine.models.groups.GroupsModel;
import com.lorsanix.fine.models.groups.MembersGroupModel;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface APIGroups {

    @GET("groups")
    Observable<List<GroupsModel>> groups();

    @GET("groups/{groupID}")
    Observable<GroupsModel> getGroup(@Path("groupID") int groupID);

    /**
     * Creation is the only multipart call here. The member ids go as one string part rather than a
     * list, so the caller must pack them before calling.
     */
    @Multipart
    @POST("groups/create")
    Observable<GroupResponse> createGroup(@Part("userID") int userID, @Part("name") RequestBody name,
                                          @Part("username") RequestBody username, @Part("image") RequestBody image,
                                          @Part("ids") String ids);

    @GET("groups/{groupID}/members")
    Observable<List<MembersGroupModel>> groupMembers(@Path("groupID") int groupID);

    @POST("groups/{groupID}/exit")
    Observable<GroupResponse> exitGroup(@Path("groupID") int groupID);

    @POST("groups/{groupID}/delete")
    Observable<GroupResponse> deleteGroup(@Path("groupID") int groupID);
}
