/*
 * A user's profile mapped from server JSON by Gson through the SerializedName keys, with plain
 * getters and setters; MyProfile builds on it for the signed-in user.
 */
package kr.co.obsavia.walkle.data;

import com.google.gson.annotations.SerializedName;

public class Profile extends BaseResponse {

    /**
     * The field initialisers run through the implicit no-argument constructor, so id, name and
     * image stay empty strings when their keys are absent from the JSON.
     */
    @SerializedName("id")
    protected String userId = "";

    @SerializedName("name")
    protected String userName = "";

    @SerializedName("img")
    protected String profileImgUrl = "";

    /**
     * The nested "record" object is parsed into RecordData. It starts as a fresh RecordData, so
     * getRecordData is non-null unless the JSON or a caller sets null.
     */
    @SerializedName("record")
    protected RecordData recordData = new RecordData();

    @SerializedName("isClosed")
    protected boolean isClosed;

    /**
     * Filled from the "isFacebook_flag" key.
     */
    @SerializedName("isFacebook_flag")
    protected boolean isFacebookFriend;

    @SerializedName("has_fid")
    protected boolean hasFid;

    @SerializedName("is_favorite")
    protected boolean isFavorite;

    /**
     * Has no initial value, so it is null until the JSON or setRcv_yn supplies one.
     */
    @SerializedName("rcv_yn")
    protected String rcv_yn;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public RecordData getRecordData() {
        return recordData;
    }

    public void setRecordData(RecordData recordData) {
        this.recordData = recordData;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
    }

    public boolean isFacebookFriend() {
        return isFacebookFriend;
    }

    public void setFacebookFriend(boolean facebookFriend) {
        isFacebookFriend = facebookFriend;
    }

    public boolean isHasFid() {
        return hasFid;
    }

    public void setHasFid(boolean hasFid) {
        this.hasFid = hasFid;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getRcv_yn() {
        return rcv_yn;
    }

    public void setRcv_yn(String rcv_yn) {
        this.rcv_yn = rcv_yn;
    }
}
