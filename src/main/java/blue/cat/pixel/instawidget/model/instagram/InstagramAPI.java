package blue.cat.pixel.instawidget.model.instagram;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import blue.cat.pixel.instawidget.model.CommentsParse;
import blue.cat.pixel.instawidget.model.FollowedByParse;
import blue.cat.pixel.instawidget.model.FollowsParse;
import blue.cat.pixel.instawidget.model.LikesParse;
import blue.cat.pixel.instawidget.model.MediaParse;
import blue.cat.pixel.instawidget.model.MediaPopularParse;
import blue.cat.pixel.instawidget.model.Meta;
import blue.cat.pixel.instawidget.model.ServiceUnsuccessException;
import blue.cat.pixel.instawidget.model.UsersMediaLikedParse;
import blue.cat.pixel.instawidget.model.UsersMediaRecentParse;
import blue.cat.pixel.instawidget.model.UsersParse;
import blue.cat.pixel.instawidget.model.UsersSelfFeedParse;

/**
 * The photo service's v1 API: the address of each call, and the parser of each reply.
 */
public class InstagramAPI {

	/**
	 * The system property that points the API and the sign-in page at another server, such as a
	 * stand-in on this machine; the real service's address is the default.
	 */
	public static final String BASE_URL_PROPERTY = "instawidget.base_url";
	/**
	 * The default base, used while the property is unset. Both api and getAuthorizeUri read the
	 * property on every call, so a change applies to the next address built.
	 */
	private static final String BASE_URL = "https://api.instagram.com";

	/** The client id that the sign-in page is asked for. */
	public static final String CLIENT_ID = "blue.cat.pixel.instawidget";
	/** Where the sign-in page sends the browser back to, with the token in the fragment. */
	public static final String REDIRECT_URI = "http://localhost/instawidget/auth";

	private static Uri.Builder api(String path, String accessToken) {
		// With base B and path "users/self" this gives B/v1/users/self?access_token= followed by
		// the token, which appendQueryParameter escapes. The path is inserted unescaped, so ids
		// put into it must need no escaping.
		return Uri.parse(System.getProperty(BASE_URL_PROPERTY, BASE_URL)).buildUpon()
				.appendEncodedPath("v1/" + path)
				.appendQueryParameter("access_token", accessToken);
	}

	/** The sign-in page of the implicit flow: it hands the token back in the redirect's fragment. */
	public static Uri getAuthorizeUri() {
		// LoginInstagramActivity catches the return by matching REDIRECT_URI as a prefix, so the
		// redirect_uri sent here must be that same constant.
		return Uri.parse(System.getProperty(BASE_URL_PROPERTY, BASE_URL)).buildUpon()
				.appendEncodedPath("oauth/authorize/")
				.appendQueryParameter("client_id", CLIENT_ID)
				.appendQueryParameter("redirect_uri", REDIRECT_URI)
				.appendQueryParameter("response_type", "token").build();
	}

	public static Uri getUsersSelfUri(String accessToken) {
		// Read right after sign-in, to get the user whose session is saved.
		return api("users/self", accessToken).build();
	}

	public static Uri getUsersSelfFeedUri(String accessToken) {
		return api("users/self/feed", accessToken).build();
	}

	public static Uri getMediaPopularUri(String accessToken) {
		return api("media/popular", accessToken).build();
	}

	public static Uri getMediaRecentUri(String accessToken, String userId) {
		// userId goes into the path as it is; the calls for the signed-in user use the literal
		// "self" instead.
		return api("users/" + userId + "/media/recent", accessToken).build();
	}

	public static Uri getMediaLikedUri(String accessToken) {
		return api("users/self/media/liked", accessToken).build();
	}

	public static Uri getMediaUri(String accessToken, String mediaId) {
		return api("media/" + mediaId, accessToken).build();
	}

	public static Uri getCommentsUri(String accessToken, String mediaId) {
		return api("media/" + mediaId + "/comments", accessToken).build();
	}

	/** GET lists the likes, POST likes the media, DELETE takes the like back. */
	public static Uri getLikeUri(String accessToken, String mediaId) {
		return api("media/" + mediaId + "/likes", accessToken).build();
	}

	public static Uri getFollowingUri(String accessToken, String userId) {
		return api("users/" + userId + "/follows", accessToken).build();
	}

	public static Uri getFollowedByUri(String accessToken, String userId) {
		return api("users/" + userId + "/followed-by", accessToken).build();
	}

	/**
	 * A reply whose meta code is not 200 is an error, given with the service's own message.
	 */
	private static void checkMeta(Meta meta) throws ServiceUnsuccessException {
		// A reply without meta gives code 0, so it is rejected too, with a null message.
		if (meta.getCode() != 200) {
			throw new ServiceUnsuccessException(meta.getErrorMessage());
		}
	}

	public static UsersParse getUsersSelf(String response) throws JSONException, ServiceUnsuccessException {
		// A body that is not a JSON object throws JSONException here, before any meta check.
		UsersParse usersParse = new UsersParse(new JSONObject(response));
		checkMeta(usersParse.getMeta());
		return usersParse;
	}

	public static UsersSelfFeedParse getUsersSelfFeed(String response) throws JSONException, ServiceUnsuccessException {
		UsersSelfFeedParse usersSelfFeedParse = new UsersSelfFeedParse(new JSONObject(response));
		checkMeta(usersSelfFeedParse.getMeta());
		return usersSelfFeedParse;
	}

	public static MediaPopularParse getMediaPopular(String response) throws JSONException, ServiceUnsuccessException {
		MediaPopularParse mediaPopularParse = new MediaPopularParse(new JSONObject(response));
		checkMeta(mediaPopularParse.getMeta());
		return mediaPopularParse;
	}

	public static UsersMediaRecentParse getUsersMediaRecent(String response) throws JSONException, ServiceUnsuccessException {
		UsersMediaRecentParse usersMediaRecentParse = new UsersMediaRecentParse(new JSONObject(response));
		checkMeta(usersMediaRecentParse.getMeta());
		return usersMediaRecentParse;
	}

	public static UsersMediaLikedParse getUsersMediaLiked(String response) throws JSONException, ServiceUnsuccessException {
		UsersMediaLikedParse usersMediaLikedParse = new UsersMediaLikedParse(new JSONObject(response));
		checkMeta(usersMediaLikedParse.getMeta());
		return usersMediaLikedParse;
	}

	public static MediaParse getMedia(String response) throws JSONException, ServiceUnsuccessException {
		MediaParse mediaParse = new MediaParse(new JSONObject(response));
		checkMeta(mediaParse.getMeta());
		return mediaParse;
	}

	public static FollowsParse getFollowing(String response) throws JSONException, ServiceUnsuccessException {
		FollowsParse followsParse = new FollowsParse(new JSONObject(response));
		checkMeta(followsParse.getMeta());
		return followsParse;
	}

	public static FollowedByParse getFollowedBy(String response) throws JSONException, ServiceUnsuccessException {
		FollowedByParse followedByParse = new FollowedByParse(new JSONObject(response));
		checkMeta(followedByParse.getMeta());
		return followedByParse;
	}

	/** Returned as it is: the callers read the meta code themselves. */
	public static CommentsParse getComments(String response) throws JSONException {
		// A refused call still parses: meta holds the error code, and the list is empty when the
		// reply has no "data".
		return new CommentsParse(new JSONObject(response));
	}

	/** Returned as it is: the callers read the meta code themselves. */
	public static LikesParse getLikes(String response) throws JSONException {
		return new LikesParse(new JSONObject(response));
	}
}
