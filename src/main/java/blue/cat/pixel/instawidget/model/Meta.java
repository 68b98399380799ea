package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

/**
 * A reply's "meta" object: the status code, and the message the service gives when it fails. The
 * code stays 0 when built from a null object.
 */
public class Meta {
	private int code;
	private String errorMessage;

	public Meta(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			code = responseJSONObj.optInt("code");
			// The null fallback keeps a missing message null rather than empty.
			errorMessage = responseJSONObj.optString("error_message", null);
		}
	}

	public int getCode() {
		return code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
