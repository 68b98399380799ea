/*
 * Builds the reply that lists the users a user follows: meta, then each "data" object as a user,
 * then pagination. With a null reply all fields stay null. InstagramAPI.getFollowing checks the
 * meta code after this constructor returns.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the list of users a user follows, with meta and pagination.
 */
public class FollowsParse {
	private Meta meta;
	private ArrayList<UsersData> followsData;
	private Pagination pagination;

	public FollowsParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			followsData = new ArrayList<UsersData>();
			// If "data" is a single object, it becomes a one-element list; array entries that are
			// not objects are dropped.
			JSONArray arrayFollowsData = responseJSONObj.optJSONArray("data");
			if (arrayFollowsData != null) {
				int followsDataLength = arrayFollowsData.length();
				for (int index = 0; index < followsDataLength; index++) {
					JSONObject item = arrayFollowsData.optJSONObject(index);
					if (item != null) {
						followsData.add(new UsersData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					followsData.add(new UsersData(item));
				}
			}
			// Always built, so a missing "pagination" gives a null next address, not a null
			// object.
			pagination = new Pagination(responseJSONObj.optJSONObject("pagination"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public ArrayList<UsersData> getFollowsData() {
		return followsData;
	}

	public Pagination getPagination() {
		return pagination;
	}

}
