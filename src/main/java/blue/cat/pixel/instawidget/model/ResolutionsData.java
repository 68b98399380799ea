/*
 * Builds three resolutions from a media item's "images" or "videos" object. Each one is always
 * created, so none of the getters returns null, even for a missing object.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

/**
 * A media item's "images" or "videos": one address per resolution. Videos have no thumbnail.
 */
public class ResolutionsData {
	private ResolutionData thumbnail;
	private ResolutionData lowResolution;
	private ResolutionData standardResolution;

	public ResolutionsData(JSONObject responseJSONObj) {
		// A null object is replaced by an empty one, so all three resolutions exist with null
		// addresses; a missing "thumbnail" likewise gives a thumbnail whose URL is null.
		JSONObject json = responseJSONObj != null ? responseJSONObj : new JSONObject();
		thumbnail = new ResolutionData(json.optJSONObject("thumbnail"));
		lowResolution = new ResolutionData(json.optJSONObject("low_resolution"));
		standardResolution = new ResolutionData(json.optJSONObject("standard_resolution"));
	}

	public ResolutionData getThumbnail() {
		return thumbnail;
	}

	public ResolutionData getLowResolution() {
		return lowResolution;
	}

	public ResolutionData getStandardResolution() {
		return standardResolution;
	}

}
