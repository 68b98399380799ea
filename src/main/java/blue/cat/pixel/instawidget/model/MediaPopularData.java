/*
 * A media item parsed entirely by MediaData, with no extra fields.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class MediaPopularData extends MediaData {

	public MediaPopularData(JSONObject responseJSONObj) {
		super(responseJSONObj);
	}

}
