/*
 * A location read exactly as LocationsData, adding no fields.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class LocationsSearchData extends LocationsData {

	public LocationsSearchData(JSONObject responseJSONObj) {
		super(responseJSONObj);
	}

}
