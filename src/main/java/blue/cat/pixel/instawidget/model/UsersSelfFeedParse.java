/*
 * Builds the feed reply in order: meta, then each "data" object as a feed item, then pagination.
 * InstagramAPI.getUsersSelfFeed then checks the meta code. A null reply, or the no-argument
 * constructor, leaves all three fields null.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps the signed-in user's feed response with meta, the "data" items and pagination.
 */
public class UsersSelfFeedParse {
	private Meta meta;
	private ArrayList<UsersSelfFeedData> usersSelfFeedData;
	private Pagination pagination;

	/**
	 * Leaves every field null, so callers of the getters must allow for null.
	 */
	public UsersSelfFeedParse() {
		
	}
	
	public UsersSelfFeedParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			usersSelfFeedData = new ArrayList<UsersSelfFeedData>();
			// An array is read element by element, skipping entries that are not objects, so [1,
			// {...}] gives one item; a lone "data" object becomes a one-item list.
			JSONArray arrayUsersSelfFeedData = responseJSONObj.optJSONArray("data");
			if (arrayUsersSelfFeedData != null) {
				int usersSelfFeedDataLength = arrayUsersSelfFeedData.length();
				for (int index = 0; index < usersSelfFeedDataLength; index++) {
					JSONObject item = arrayUsersSelfFeedData.optJSONObject(index);
					if (item != null) {
						usersSelfFeedData.add(new UsersSelfFeedData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					usersSelfFeedData.add(new UsersSelfFeedData(item));
				}
			}
			// Always built, so a missing "pagination" gives a null next address rather than a null
			// object.
			pagination = new Pagination(responseJSONObj.optJSONObject("pagination"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public ArrayList<UsersSelfFeedData> getUsersSelfFeedData() {
		return usersSelfFeedData;
	}

	public Pagination getPagination() {
		return pagination;
	}

}
