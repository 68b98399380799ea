package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

/**
 * One resolution of an image or a video; the address stays null when built from null.
 */
public class ResolutionData {
	private String url;

	public ResolutionData(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			// An object without "url" gives an empty string, not null.
			url = responseJSONObj.optString("url");
		}
	}

	public String getUrl() {
		return url;
	}

}
