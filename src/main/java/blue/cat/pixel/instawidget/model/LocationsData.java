package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

/**
 * A location; its name stays null when built from a null object, as for a media item without one.
 */
public class LocationsData {
	private String name;

	public LocationsData(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			// An object without "name" gives an empty string, not null.
			name = responseJSONObj.optString("name");
		}
	}

	public String getName() {
		return name;
	}

}
