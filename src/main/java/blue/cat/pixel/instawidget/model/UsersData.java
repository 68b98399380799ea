package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

/**
 * One user: the data of a user reply, a media item's owner, a comment's author or a liker.
 */
public class UsersData {
	private String id;
	private String username;
	private String fullName;
	private String profilePicture;

	/**
	 * From a null object all fields stay null; a missing key gives an empty string.
	 */
	public UsersData(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			// Kept as a string; it goes into request paths such as the follows list's.
			id = responseJSONObj.optString("id");
			username = responseJSONObj.optString("username");
			fullName = responseJSONObj.optString("full_name");
			profilePicture = responseJSONObj.optString("profile_picture");
		}
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getFullName() {
		return fullName;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

}
