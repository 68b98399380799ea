package blue.cat.pixel.instawidget.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps a comments reply (meta and the "data" list) and also the "comments" part of a media item
 * (its count and the list). All fields stay unset with the no-argument constructor.
 */
public class CommentsParse {
	private Meta meta;
	private int count;
	private ArrayList<CommentsData> commentsData;

	public CommentsParse() {
		
	}
	
	public CommentsParse(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			// A media item's "comments" has no "meta", so its Meta is built from null and has code
			// 0.
			meta = new Meta(responseJSONObj.optJSONObject("meta"));
			// 0 when the key is missing, as in a comments reply.
			count = responseJSONObj.optInt("count");
			// Once an object is given, the list is never null, even without "data".
			commentsData = new ArrayList<CommentsData>();
			JSONArray arrayCommentsData = responseJSONObj.optJSONArray("data");
			// A lone "data" object becomes a one-element list; elements that are not objects are
			// skipped.
			if (arrayCommentsData != null) {
				int commentsDataLength = arrayCommentsData.length();
				for (int index = 0; index < commentsDataLength; index++) {
					JSONObject item = arrayCommentsData.optJSONObject(index);
					if (item != null) {
						commentsData.add(new CommentsData(item));
					}
				}
			} else {
				JSONObject item = responseJSONObj.optJSONObject("data");
				if (item != null) {
					commentsData.add(new CommentsData(item));
				}
			}
		}
	}

	public Meta getMeta() {
		return meta;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<CommentsData> getCommentsData() {
		return commentsData;
	}

}
