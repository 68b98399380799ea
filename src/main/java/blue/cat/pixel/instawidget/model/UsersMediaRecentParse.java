/*
 * Turns a response into a Meta, a list of UsersMediaRecentData entries and a Pagination, all set
 * by the JSON constructor. "data" is read as an array of objects first and as one object
 * otherwise, so both shapes give a list. All fields stay null for a null response or the
 * no-argument constructor.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersMediaRecentParse {
	private Meta meta;
	private ArrayList<UsersMediaRecentData> usersMediaRecentData;
	private Pagination pagination;

	public UsersMediaRecentParse() {
		
	}
	
	public UsersMediaRecentParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			usersMediaRecentData = new ArrayList<UsersMediaRecentData>();
			// A null array means "data" is missing or not an array; the else branch then tries a
			// single object.
			JSONArray arrayUsersMediaRecentData = responseJSONObj.optJSONArray("data");
			if (arrayUsersMediaRecentData != null) {
				int usersMediaRecentDataLength = arrayUsersMediaRecentData.length();
				for (int index = 0; index < usersMediaRecentDataLength; index++) {
					// Non-object elements give null and are skipped, so [ {..}, 3 ] yields one
					// entry.
					JSONObject item = arrayUsersMediaRecentData.optJSONObject(index);
					if (item != null) {
						usersMediaRecentData.add(new UsersMediaRecentData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					usersMediaRecentData.add(new UsersMediaRecentData(item));
				}
			}
			// Pagination is created even when "pagination" is missing, receiving null.
			pagination = new Pagination(responseJSONObj.optJSONObject("pagination"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public ArrayList<UsersMediaRecentData> getUsersMediaRecentData() {
		return usersMediaRecentData;
	}

	public void setUsersMediaRecentData(ArrayList<UsersMediaRecentData> usersMediaRecentData) {
		this.usersMediaRecentData = usersMediaRecentData;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

}
