/*
 * Same fields as MediaData; the constructor only passes the JSON on.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class MediaSearchData extends MediaData {

	public MediaSearchData(JSONObject responseJSONObj) {
		super(responseJSONObj);
	}

}
