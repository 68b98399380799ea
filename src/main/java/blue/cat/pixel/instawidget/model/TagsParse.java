/*
 * Parses a response into a Meta from "meta" and a TagsData from the single "data" object; both
 * stay null for a null response or the no-argument constructor.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

public class TagsParse {
	private Meta meta;
	private TagsData tagsData;

	public TagsParse() {
		
	}
	
	public TagsParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			// TagsData is built even when "data" is absent, receiving null.
			tagsData = new TagsData(responseJSONObj.optJSONObject("data"));
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public TagsData getTagsData() {
		return tagsData;
	}

	public void setTagsData(TagsData tagsData) {
		this.tagsData = tagsData;
	}

}
