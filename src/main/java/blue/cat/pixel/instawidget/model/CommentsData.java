/*
 * Reads a comment's text and author from JSON; a null object leaves both null.
 */
package blue.cat.pixel.instawidget.model;

import org.json.JSONObject;

/**
 * One comment: its text and its author.
 */
public class CommentsData {
	private String text;
	private UsersData from;

	public CommentsData(JSONObject responseJSONObj) {
		if (responseJSONObj != null) {
			text = responseJSONObj.optString("text");
			// A missing "from" still gives an author, with null fields.
			from = new UsersData(responseJSONObj.optJSONObject("from"));
		}
	}

	public String getText() {
		return text;
	}

	public UsersData getFrom() {
		return from;
	}

}
