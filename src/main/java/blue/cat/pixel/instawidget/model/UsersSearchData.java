/*
 * A user read exactly as UsersData, adding nothing.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class UsersSearchData extends UsersData {

	public UsersSearchData(JSONObject responseJSONObj) {
		super(responseJSONObj);
	}

}
