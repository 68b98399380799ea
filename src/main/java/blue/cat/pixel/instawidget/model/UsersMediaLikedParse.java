/*
 * Turns a response into a Meta, a list of UsersMediaLikedData entries and a Pagination. The "data"
 * member is taken as an array of objects, or failing that as one object, and either way becomes a
 * list. All three fields stay null for a null response or the no-argument constructor, and each
 * can be replaced through its setter.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersMediaLikedParse {
	private Meta meta;
	private ArrayList<UsersMediaLikedData> usersMediaLikedData;
	private Pagination pagination;

	public UsersMediaLikedParse() {
		
	}
	
	public UsersMediaLikedParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			usersMediaLikedData = new ArrayList<UsersMediaLikedData>();
			// optJSONArray returns null for a missing or non-array "data", which sends control to
			// the single-object branch.
			JSONArray arrayUsersMediaLikedData = responseJSONObj.optJSONArray("data");
			if (arrayUsersMediaLikedData != null) {
				int usersMediaLikedDataLength = arrayUsersMediaLikedData.length();
				for (int index = 0; index < usersMediaLikedDataLength; index++) {
					// Elements that are not objects are dropped, so the list can be shorter than
					// the array.
					JSONObject item = arrayUsersMediaLikedData.optJSONObject(index);
					if (item != null) {
						usersMediaLikedData.add(new UsersMediaLikedData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					usersMediaLikedData.add(new UsersMediaLikedData(item));
				}
			}
			// Pagination is built even if "pagination" is absent, with null passed to its
			// constructor.
			pagination = new Pagination(responseJSONObj.optJSONObject("pagination"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public ArrayList<UsersMediaLikedData> getUsersMediaLikedData() {
		return usersMediaLikedData;
	}

	public void setUsersMediaLikedData(ArrayList<UsersMediaLikedData> usersMediaLikedData) {
		this.usersMediaLikedData = usersMediaLikedData;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

}
