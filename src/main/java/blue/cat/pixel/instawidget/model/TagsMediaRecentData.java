/*
 * A media item read exactly as MediaData, with no fields of its own.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class TagsMediaRecentData extends MediaData {

	public TagsMediaRecentData(JSONObject responseJSONObj) {
		super(responseJSONObj);
	}

}
