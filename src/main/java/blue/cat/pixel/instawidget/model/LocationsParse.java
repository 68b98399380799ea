/*
 * Parses a response holding a "meta" object and one "data" object into a Meta and a LocationsData.
 * Both fields stay null for a null response or when the no-argument constructor is used.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class LocationsParse {
	private Meta meta;
	private LocationsData locationsData;

	public LocationsParse() {
		
	}
	
	public LocationsParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			// Both wrappers are created even when their members are missing, with null passed to
			// their constructors.
			locationsData = new LocationsData(responseJSONObj.optJSONObject("data"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public LocationsData getLocationsData() {
		return locationsData;
	}

	public void setLocationsData(LocationsData locationsData) {
		this.locationsData = locationsData;
	}

}
