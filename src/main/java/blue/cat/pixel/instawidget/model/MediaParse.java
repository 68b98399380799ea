/*
 * Parses a single-item response into a Meta from "meta" and a MediaData from "data"; a null
 * response or the no-argument constructor leaves both null.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class MediaParse {
	private Meta meta;
	private MediaData mediaData;

	public MediaParse() {
		
	}

	public MediaParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			// The MediaData is built even if "data" is missing, with null passed to its
			// constructor.
			mediaData = new MediaData(responseJSONObj.optJSONObject("data"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public MediaData getMediaData() {
		return mediaData;
	}

	public void setMediaData(MediaData mediaData) {
		this.mediaData = mediaData;
	}

}
