/*
 * Turns a JSON response into a Meta, a list of LocationsMediaRecentData entries and a Pagination,
 * all built once by the JSON constructor. The "data" member is read first as an array and then,
 * failing that, as a single object, so either shape ends up as a list. With a null response or the
 * no-argument constructor every field stays null, and the setters let callers replace any part
 * afterwards.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationsMediaRecentParse {
	private Meta meta;
	private ArrayList<LocationsMediaRecentData> locationsMediaRecentData;
	private Pagination pagination;

	public LocationsMediaRecentParse() {
		
	}
	
	public LocationsMediaRecentParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			locationsMediaRecentData = new ArrayList<LocationsMediaRecentData>();
			// optJSONArray returns null when "data" is missing or is not an array, which sends
			// control to the single-object branch.
			JSONArray arrayLocationsMediaRecentData = responseJSONObj.optJSONArray("data");
			if (arrayLocationsMediaRecentData != null) {
				int locationsMediaRecentDataLength = arrayLocationsMediaRecentData.length();
				for (int index = 0; index < locationsMediaRecentDataLength; index++) {
					// Elements that are not JSON objects come back null and are skipped, so a
					// "data" of [ {..}, 5, {..} ] yields two entries.
					JSONObject item = arrayLocationsMediaRecentData.optJSONObject(index);
					if (item != null) {
						locationsMediaRecentData
								.add(new LocationsMediaRecentData(item));
					}
				}
			} else {
				// When "data" is neither an array nor an object, the list stays empty rather than
				// null.
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					locationsMediaRecentData
							.add(new LocationsMediaRecentData(item));
				}
			}
			// Pagination is built even when "pagination" is absent, with null handed to its
			// constructor.
			pagination = new Pagination(responseJSONObj.optJSONObject("pagination"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public ArrayList<LocationsMediaRecentData> getLocationsMediaRecentData() {
		return locationsMediaRecentData;
	}

	public void setLocationsMediaRecentData(
			ArrayList<LocationsMediaRecentData> locationsMediaRecentData) {
		this.locationsMediaRecentData = locationsMediaRecentData;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

}
