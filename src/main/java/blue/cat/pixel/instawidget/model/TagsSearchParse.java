/*
 * Turns a search response into a Meta and a list of TagsSearchData entries. "data" may be an array
 * of objects or a single object, the latter giving a one-entry list. A null response or the
 * no-argument constructor leaves both fields null.
 */
package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsSearchParse {
	private Meta meta;
	private ArrayList<TagsSearchData> tagsSearchData;

	public TagsSearchParse() {
		
	}
	
	public TagsSearchParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			tagsSearchData = new ArrayList<TagsSearchData>();
			// A null array means "data" is missing or not an array, which selects the
			// single-object branch.
			JSONArray arrayTagsSearchData = responseJSONObj.optJSONArray("data");
			if (arrayTagsSearchData != null) {
				int tagsSearchDataLength = arrayTagsSearchData.length();
				for (int index = 0; index < tagsSearchDataLength; index++) {
					// Non-object elements come back null and are skipped.
					JSONObject item = arrayTagsSearchData.optJSONObject(index);
					if (item != null) {
						tagsSearchData
								.add(new TagsSearchData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					tagsSearchData
							.add(new TagsSearchData(item));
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

	public ArrayList<TagsSearchData> getTagsSearchData() {
		return tagsSearchData;
	}

	public void setTagsSearchData(ArrayList<TagsSearchData> tagsSearchData) {
		this.tagsSearchData = tagsSearchData;
	}

}
