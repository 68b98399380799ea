/*
 * A liker, read exactly as UsersData with no fields of its own.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class LikesData extends UsersData {

	public LikesData(JSONObject responseJSONObj) {
		super(responseJSONObj);
	}

}
