/*
 * Holds a tag's name and media count read from a JSON object.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class TagsData {
	private String name;
	private double mediaCount;

	public TagsData() {
		
	}
	
	public TagsData(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			name = responseJSONObj.optString("name");
			// optString yields "" for a missing name and optDouble yields NaN for a missing count;
			// the no-argument constructor leaves null and 0.0 instead.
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
