/*
 * Turns a search response into a Meta and a list of MediaSearchData entries, taking "data" as an
 * array of objects or as one object. Unlike the Meta built unconditionally elsewhere, this Meta is
 * only created when "meta" is present. Fields stay null for a null response or the no-argument
 * constructor.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaSearchParse {
	private Meta meta;
	private ArrayList<MediaSearchData> mediaSearchData;

	public MediaSearchParse() {
		
	}
	
	public MediaSearchParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			JSONObject jsonMeta = responseJSONObj.optJSONObject("meta");
			// Without a "meta" object the meta field stays null, so callers must check it before
			// use.
			if (jsonMeta != null) {
				meta = new Meta(jsonMeta);
			}
			mediaSearchData = new ArrayList<MediaSearchData>();
			// A null array means "data" is missing or not an array; the else branch then tries a
			// single object.
			JSONArray arrayMediaSearchData = responseJSONObj.optJSONArray("data");
			if (arrayMediaSearchData != null) {
				int mediaSearchDataLength = arrayMediaSearchData.length();
				for (int index = 0; index < mediaSearchDataLength; index++) {
					// Non-object elements give null and are skipped.
					JSONObject item = arrayMediaSearchData.optJSONObject(index);
					if (item != null) {
						mediaSearchData.add(new MediaSearchData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					mediaSearchData.add(new MediaSearchData(item));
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

	public ArrayList<MediaSearchData> getMediaSearchData() {
		return mediaSearchData;
	}

	public void setMediaSearchData(ArrayList<MediaSearchData> mediaSearchData) {
		this.mediaSearchData = mediaSearchData;
	}

}
