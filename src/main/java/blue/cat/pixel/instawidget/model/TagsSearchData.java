/*
 * Holds one tag search result: its name and media count taken from a JSON object.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class TagsSearchData {
	private String name;
	private double mediaCount;

	public TagsSearchData() {
		
	}
	
	public TagsSearchData(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			name = responseJSONObj.optString("name");
			// A missing name gives "" and a missing count gives NaN, whereas the no-argument
			// constructor leaves null and 0.0.
			mediaCount = responseJSONObj.optDouble("media_count");
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getMediaCount() {
		return mediaCount;
	}

	public void setMediaCount(double mediaCount) {
		this.mediaCount = mediaCount;
	}

}
