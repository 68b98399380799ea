/*
 * Builds a follower-list reply in three steps: meta, then each object in "data" as a user, then
 * pagination. A null reply leaves all three fields null. InstagramAPI.getFollowedBy checks the
 * meta code only after this constructor has run.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the list of users who follow a user, with meta and pagination.
 */
public class FollowedByParse {
	private Meta meta;
	private ArrayList<UsersData> followedByData;
	private Pagination pagination;

	public FollowedByParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			followedByData = new ArrayList<UsersData>();
			// An array is read element by element; elements that are not objects are skipped, so
			// ["x", {...}] gives one user.
			JSONArray arrayFollowedByData = responseJSONObj.optJSONArray("data");
			if (arrayFollowedByData != null) {
				int followedByDataLength = arrayFollowedByData.length();
				for (int index = 0; index < followedByDataLength; index++) {
					JSONObject item = arrayFollowedByData.optJSONObject(index);
					if (item != null) {
						followedByData.add(new UsersData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					followedByData.add(new UsersData(item));
				}
			}
			// Built even when "pagination" is missing, so the next page's address reads as null
			// while the object itself is not null.
			pagination = new Pagination(responseJSONObj.optJSONObject("pagination"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public ArrayList<UsersData> getFollowedByData() {
		return followedByData;
	}

	public Pagination getPagination() {
		return pagination;
	}

}
