/*
 * Server response holding two profile lists: friends under "friendList" and random users under
 * "randomUserList". Neither has a default, so a list stays null when its key is absent.
 */
package kr.co.obsavia.walkle.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserListResponse extends BaseResponse {

    @SerializedName("friendList")
    private ArrayList<Profile> arrFriendList;

    @SerializedName("randomUserList")
    private ArrayList<Profile> arrRandomUserList;

    public ArrayList<Profile> getArrFriendList() {
        return arrFriendList;
    }

    public void setArrFriendList(ArrayList<Profile> arrFriendList) {
        this.arrFriendList = arrFriendList;
    }

    public ArrayList<Profile> getArrRandomUserList() {
        return arrRandomUserList;
    }

    public void setArrRandomUserList(ArrayList<Profile> arrRandomUserList) {
        this.arrRandomUserList = arrRandomUserList;
    }
}
