/*
 * Turns a search response into a Meta and a list of LocationsSearchData entries. "data" is
 * accepted either as an array of objects or as one object, which becomes a one-entry list. Fields
 * stay null for a null response or the no-argument constructor.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationsSearchParse {
	private Meta meta;
	private ArrayList<LocationsSearchData> locationsSearchData;

	public LocationsSearchParse() {
		
	}
	
	public LocationsSearchParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			locationsSearchData = new ArrayList<LocationsSearchData>();
			// A null here means "data" is absent or not an array; the else branch then tries it as
			// a single object.
			JSONArray arrayLocationsSearchData = responseJSONObj.optJSONArray("data");
			if (arrayLocationsSearchData != null) {
				int locationsSearchDataLength = arrayLocationsSearchData.length();
				for (int index = 0; index < locationsSearchDataLength; index++) {
					// Array elements that are not objects give null and are dropped, so the list
					// can be shorter than the array.
					JSONObject item = arrayLocationsSearchData.optJSONObject(index);
					if (item != null) {
						locationsSearchData
								.add(new LocationsSearchData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					locationsSearchData
							.add(new LocationsSearchData(item));
				}
			}
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public ArrayList<LocationsSearchData> getLocationsSearchData() {
		return locationsSearchData;
	}

	public void setLocationsSearchData(
			ArrayList<LocationsSearchData> locationsSearchData) {
		this.locationsSearchData = locationsSearchData;
	}

}
