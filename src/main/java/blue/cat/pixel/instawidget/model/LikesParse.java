package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps a likes response: the "meta" object plus the entries under "data". All fields stay null
 * when built from a null object or with the no-argument constructor. It also wraps the "likes" part
 * of a media item, whose "count" is the total number of likes.
 */
public class LikesParse {
	private Meta meta;
	private int count;
	private ArrayList<LikesData> likesData;

	public LikesParse() {
		
	}
	
	public LikesParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			count = responseJSONObj.optInt("count");
			likesData = new ArrayList<LikesData>();
			// optJSONArray returns null when "data" is missing or is not an array, so the else
			// branch treats a single object as a one-element list.
			JSONArray arrayLikesData = responseJSONObj.optJSONArray("data");
			if (arrayLikesData != null) {
				int likesDataLength = arrayLikesData.length();
				for (int index = 0; index < likesDataLength; index++) {
					JSONObject item = arrayLikesData.optJSONObject(index);
					// Array entries that are not objects are skipped, so the list can be shorter
					// than the array.
					if (item != null) {
						likesData.add(new LikesData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					likesData.add(new LikesData(item));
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

	public int getCount() {
		return count;
	}

	public ArrayList<LikesData> getLikesData() {
		return likesData;
	}

	public void setLikesData(ArrayList<LikesData> likesData) {
		this.likesData = likesData;
	}

}
