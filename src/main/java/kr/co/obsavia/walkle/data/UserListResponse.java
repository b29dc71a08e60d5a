package kr.co.obsavia.walkle.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Either list is null when its key is missing from the response, so check before iterating.
 */
public class UserListResponse extends BaseResponse {

    @SerializedName("friendList")
    private ArrayList<Profile> arrFriendList;

    @SerializedName("randomUserList")
    private ArrayList<Profile> arrRnadomUserList;

    public ArrayList<Profile> getArrFriendList() {
        return arrFriendList;
    }

    public void setArrFriendList(ArrayList<Profile> arrFriendList) {
        this.arrFriendList = arrFriendList;
    }

    public ArrayList<Profile> getArrRnadomUserList() {
        return arrRnadomUserList;
    }

    public void setArrRnadomUserList(ArrayList<Profile> arrRnadomUserList) {
        this.arrRnadomUserList = arrRnadomUserList;
    }
}
