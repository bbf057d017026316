/*
 * Declares one Retrofit interface per group operation. Creating a group is a POST, and updating
 * group info or removing a member is a PUT. Fetching one group's members or the user's groups is a
 * GET. Every call sends the Authorization header and returns an RxJava Observable. Four of the
 * five methods share the name update, so the interface type identifies the operation, not the
 * method name.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.group.GroupCreateReceiveData;
import com.obrivia.app.models.group.GroupCreateSendBody;
import com.obrivia.app.models.group.GroupDetail;
import com.obrivia.app.models.group.GroupRemoveSendBody;
import com.obrivia.app.models.group.GroupUpdateSendBody;
import com.obrivia.app.models.group.UserGroup;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

public class GroupRequests {

    public interface CreateGroupService {
        @POST("create/group")
        Observable<GroupCreateReceiveData> create(@Header("Authorization") String authorization,
                                                  @Body GroupCreateSendBody groupCreateSendBody);
    }

    public interface UpdateGroupInfoService {
        @PUT("update/groupInfo")
        Observable<GroupCreateReceiveData> update(@Header("Authorization") String authorization,
                                                  @Body GroupUpdateSendBody groupUpdateSendBody);
    }

    public interface GetGroupDataService {
        /**
         * Returns the members as an ArrayList of GroupDetail for the group_id passed in the query.
         */
        @GET("get/groupmembers")
        Observable<ArrayList<GroupDetail>> update(@Header("Authorization") String authorization,
                                                  @Query("group_id") String groupId);
    }

    public interface DeleteUserFromGroupService {
        /**
         * The response is typed as Object, so subscribers get no typed fields from it.
         */
        @PUT("remove/fromgroup")
        Observable<Object> update(@Header("Authorization") String authorization,
                                  @Body GroupRemoveSendBody groupRemoveSendBody);
    }

    public interface GetUserGroupsService {
        /**
         * Takes only the token, so which groups come back is decided from the Authorization header
         * alone.
         */
        @GET("get/member/group")
        Observable<ArrayList<UserGroup>> update(@Header("Authorization") String authorization);
    }
}
