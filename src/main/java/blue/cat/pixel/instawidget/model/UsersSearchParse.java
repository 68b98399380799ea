/*
 * Turns a search response into a Meta and a list of UsersSearchData entries. "data" may be an
 * array of objects or one object, which gives a one-entry list. Fields stay null for a null
 * response or the no-argument constructor.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersSearchParse {
	private Meta meta;
	private ArrayList<UsersSearchData> usersSearchData;

	public UsersSearchParse() {
		
	}
	
	public UsersSearchParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			usersSearchData = new ArrayList<UsersSearchData>();
			// A null array means "data" is absent or not an array, which selects the single-object
			// branch.
			JSONArray arrayUsersSearchData = responseJSONObj.optJSONArray("data");
			if (arrayUsersSearchData != null) {
				int usersSearchDataLength = arrayUsersSearchData.length();
				for (int index = 0; index < usersSearchDataLength; index++) {
					// Array elements that are not objects are skipped, so the list can hold fewer
					// entries than the array.
					JSONObject item = arrayUsersSearchData.optJSONObject(index);
					if (item != null) {
						usersSearchData
								.add(new UsersSearchData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					usersSearchData
							.add(new UsersSearchData(item));
				}
			}
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public ArrayList<UsersSearchData> getUsersSearchData() {
		return usersSearchData;
	}

	public void setUsersSearchData(ArrayList<UsersSearchData> usersSearchData) {
		this.usersSearchData = usersSearchData;
	}
	
	
}
