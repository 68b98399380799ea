/*
 * A feed item read exactly as MediaData, with no extra fields.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class UsersSelfFeedData extends MediaData {

	public UsersSelfFeedData(JSONObject responseJSONObj) {
		super(responseJSONObj);
	}

}
