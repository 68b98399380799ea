/*
 * Parses a response into a Meta from "meta" and a UsersData from the single "data" object; both
 * stay null for a null response or the no-argument constructor.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class UsersParse {
	private Meta meta;
	private UsersData usersData;

	public UsersParse() {
		
	}
	
	public UsersParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			// UsersData is built even when "data" is absent, receiving null.
			usersData = new UsersData(responseJSONObj.optJSONObject("data"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public UsersData getUsersData() {
		return usersData;
	}

	public void setUsersData(UsersData usersData) {
		this.usersData = usersData;
	}

}
