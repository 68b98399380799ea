/*
 * Turns a response into a Meta, a list of TagsMediaRecentData entries and a Pagination in one
 * constructor pass. "data" is accepted as an array of objects or as one object, and in both cases
 * ends up as a list. With a null response or the no-argument constructor all three fields stay
 * null.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsMediaRecentParse {
	private Meta meta;
	private ArrayList<TagsMediaRecentData> tagsMediaRecentData;
	private Pagination pagination;

	public TagsMediaRecentParse() {
		
	}
	
	public TagsMediaRecentParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			tagsMediaRecentData = new ArrayList<TagsMediaRecentData>();
			// A null array means "data" is absent or not an array, so the else branch tries it as
			// one object.
			JSONArray arrayTagsMediaRecentData = responseJSONObj.optJSONArray("data");
			if (arrayTagsMediaRecentData != null) {
				int tagsMediaRecentDataLength = arrayTagsMediaRecentData.length();
				for (int index = 0; index < tagsMediaRecentDataLength; index++) {
					// Elements that are not objects are skipped, so [ {..}, null, {..} ] yields
					// two entries.
					JSONObject item = arrayTagsMediaRecentData.optJSONObject(index);
					if (item != null) {
						tagsMediaRecentData.add(new TagsMediaRecentData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					tagsMediaRecentData.add(new TagsMediaRecentData(item));
				}
			}
			// Pagination is created even when "pagination" is missing, receiving null.
			pagination = new Pagination(responseJSONObj.optJSONObject("pagination"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public ArrayList<TagsMediaRecentData> getTagsMediaRecentData() {
		return tagsMediaRecentData;
	}

	public void setTagsMediaRecentData(ArrayList<TagsMediaRecentData> tagsMediaRecentData) {
		this.tagsMediaRecentData = tagsMediaRecentData;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

}
