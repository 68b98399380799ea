package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

/**
 * One media item. Its parts (user, images, videos, location, likes, comments) are built even when
 * the JSON lacks them, so an image has videos with null addresses and an item without a location
 * has a location with a null name.
 */
public class MediaData {
	private String id;
	private String type;
	private String createdTime;
	private String filter;
	private UsersData user;
	private ResolutionsData images;
	private ResolutionsData videos;
	private LocationsData location;
	private LikesParse likes;
	private CommentsParse comments;
	private boolean userHasLiked;

	/**
	 * From a null object every field stays null, the parts included, and userHasLiked stays false.
	 */
	public MediaData(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			// Missing keys give empty strings. A field is null only when the whole object is null.
			id = responseJSONObj.optString("id");
			// "image" or "video".
			type = responseJSONObj.optString("type");
			// Seconds since the epoch, as a string.
			createdTime = responseJSONObj.optString("created_time");
			// A JSON null reads as the text "null", which the detail screen hides.
			filter = responseJSONObj.optString("filter");
			user = new UsersData(responseJSONObj.optJSONObject("user"));
			images = new ResolutionsData(responseJSONObj.optJSONObject("images"));
			// Built for images too, so callers tell the kinds apart by type and not by a null
			// here.
			videos = new ResolutionsData(responseJSONObj.optJSONObject("videos"));
			location = new LocationsData(responseJSONObj.optJSONObject("location"));
			likes = new LikesParse(responseJSONObj.optJSONObject("likes"));
			comments = new CommentsParse(responseJSONObj.optJSONObject("comments"));
			// False when missing. The setter changes only this object, not the service.
			userHasLiked = responseJSONObj.optBoolean("user_has_liked");
		}
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public String getFilter() {
		return filter;
	}

	public UsersData getUser() {
		return user;
	}

	public ResolutionsData getImages() {
		return images;
	}

	public ResolutionsData getVideos() {
		return videos;
	}

	public LocationsData getLocation() {
		return location;
	}

	public LikesParse getLikes() {
		return likes;
	}

	public CommentsParse getComments() {
		return comments;
	}

	public boolean getUserHasLiked() {
		return userHasLiked;
	}

	public void setUserHasLiked(boolean userHasLiked) {
		this.userHasLiked = userHasLiked;
	}

}
