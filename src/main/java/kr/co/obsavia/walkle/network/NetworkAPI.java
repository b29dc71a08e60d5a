/*
 * Holds the server root and builds every endpoint URL by appending a fixed path to it; callers
 * pass these constants straight to NetworkRequest.
 */
package kr.co.obsavia.walkle.network;

public class NetworkAPI {
	// The system property walkle.server points the app at another server (tests, the start).
	public static final String SERVER_DOMAIN  = System.getProperty("walkle.server", "http://203.0.113.10:6060/walkle/");

	/**
	 * Unlike the endpoint constants below, this page address does not depend on SERVER_DOMAIN.
	 */
	public static final String URL_USING_TERMS = "http://m.naver.com";

	/**
	 * These values are computed once, when the class is first loaded, so walkle.server must be set
	 * before any code touches NetworkAPI; later changes to the property have no effect. Paths are
	 * joined by plain concatenation, so the root has to end with a slash.
	 */
	public static final String API_CHECK_UPDATE = SERVER_DOMAIN + "checkUpdate";
	public static final String API_SIGN_UP_BY_MAIL = SERVER_DOMAIN + "join";
	public static final String API_LOGIN_BY_MAIL = SERVER_DOMAIN + "login_mail";
	public static final String API_LOGIN_WITH_FACEBOOK = SERVER_DOMAIN + "login_fb";
	public static final String API_RECORD_UPDATE = SERVER_DOMAIN + "recordUpdate";
	public static final String API_GET_FRIEND_LIST = SERVER_DOMAIN + "friendList";
	public static final String API_GET_RANDOM_USER_LIST = SERVER_DOMAIN + "randomUserList";
	public static final String API_ADD_FAVORITE = SERVER_DOMAIN + "friendAdd";
	public static final String API_SEARCH_USER = SERVER_DOMAIN + "searchUser";
	public static final String API_REGISTER_PUSH_TOKEN = SERVER_DOMAIN + "updateToken";
	public static final String API_FACEBOOK_SYNC = SERVER_DOMAIN + "friendSync";
	public static final String API_UPDATE_RECEIVE_PUSH = SERVER_DOMAIN + "updateTokenAndRcvYn";
	public static final String API_GET_USER_PROFILE = SERVER_DOMAIN + "getUserProfile";
	public static final String API_COMMENT_LIST = SERVER_DOMAIN + "newCommentList";
	public static final String API_COMMENT_WRITE = SERVER_DOMAIN + "newCommentWrite";
	public static final String API_COMMENT_DELETE = SERVER_DOMAIN + "newCommentDelete";
	public static final String API_MORE_COMMENT_LIST = SERVER_DOMAIN + "newCommentFullThread";
	public static final String API_SET_SHARE_MY_RECORD = SERVER_DOMAIN + "setClosed";
	public static final String API_REMOVE_FAVORITE = SERVER_DOMAIN + "friendDelete";
	public static final String API_GET_MY_PROFILE = SERVER_DOMAIN + "getMyProfile";
	public static final String API_DELETE_ACCOUNT = SERVER_DOMAIN + "delete-account";
	public static final String API_UPDATE_MY_PROFILE = SERVER_DOMAIN + "updateProfile";
	public static final String API_LINK_FACEBOOK = SERVER_DOMAIN + "linkFacebook";
}
