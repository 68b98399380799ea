/*
 * A media item read exactly as MediaData, adding nothing.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class LocationsMediaRecentData extends MediaData {

	public LocationsMediaRecentData(JSONObject responseJSONObj) {
		super(responseJSONObj);
	}

}
