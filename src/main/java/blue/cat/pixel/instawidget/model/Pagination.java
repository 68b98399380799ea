package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

/**
 * A list reply's "pagination" object; the next page's address stays null when built from null.
 */
public class Pagination {
	private String nextUrl;

	public Pagination(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			// A missing "next_url" gives null, not an empty string.
			nextUrl = responseJSONObj.optString("next_url", null);
		}
	}

	public String getNextUrl() {
		return nextUrl;
	}

}
