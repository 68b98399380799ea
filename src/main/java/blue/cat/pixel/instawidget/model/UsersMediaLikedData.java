/*
 * Parsed entirely by MediaData; this type adds no fields.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class UsersMediaLikedData extends MediaData {

	public UsersMediaLikedData(JSONObject responseJSONObj) {
		super(responseJSONObj);
	}

}
