/*
 * Turns a response into a Meta and a list of MediaPopularData entries, accepting "data" as an
 * array of objects or as one object. A null response or the no-argument constructor leaves both
 * fields null; otherwise the list exists even if empty.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaPopularParse {
	private Meta meta;
	private ArrayList<MediaPopularData> mediaPopularData;

	public MediaPopularParse() {
		
	}
	
	public MediaPopularParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			mediaPopularData = new ArrayList<MediaPopularData>();
			// optJSONArray gives null for a missing or non-array "data", which selects the
			// single-object branch.
			JSONArray arrayMediaPopularData = responseJSONObj.optJSONArray("data");
			if (arrayMediaPopularData != null) {
				int mediaPopularDataLength = arrayMediaPopularData.length();
				for (int index = 0; index < mediaPopularDataLength; index++) {
					// Non-object elements are skipped, so [ {..}, "x" ] gives one entry.
					JSONObject item = arrayMediaPopularData.optJSONObject(index);
					if (item != null) {
						mediaPopularData.add(new MediaPopularData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					mediaPopularData.add(new MediaPopularData(item));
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

	public ArrayList<MediaPopularData> getMediaPopularData() {
		return mediaPopularData;
	}

	public void setMediaPopularData(ArrayList<MediaPopularData> mediaPopularData) {
		this.mediaPopularData = mediaPopularData;
	}

}
