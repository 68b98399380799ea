/*
 * Same fields as MediaData; the constructor only hands the JSON on.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class UsersMediaRecentData extends MediaData {

	public UsersMediaRecentData(JSONObject responseJSONObj) {
		super(responseJSONObj);
	}

}
