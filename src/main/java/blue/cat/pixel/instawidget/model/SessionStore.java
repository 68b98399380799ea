/*
 * Stores the signed-in session and per-widget settings in one private SharedPreferences file.
 * Every read and write opens that file through getSharedPreferences, so all methods share the same
 * keys. Session values are written by saveInstagramSession or saveInstaAccessToken and read back
 * by the getters, which return null until saved. resetInstagram removes only the session keys,
 * while resetAll clears the whole file, widget settings included.
 */
package blue.cat.pixel.instawidget.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

	// shared preferences file name
	private static final String SHARED_PREFERENCES_NAME = "blue.cat.pixel.instawidget.prefs";
	
	/**
	 * Held for the object's lifetime and used on every call to open the preferences file.
	 */
	private Context mContext;

	public SessionStore(Context context) {
		mContext = context;
	}
	
	// Get shared preferences
	public SharedPreferences getSharedPreferences() {
		// MODE_PRIVATE keeps the file readable only by this app; the same name must be used
		// everywhere so that reads see earlier writes.
		return mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Replaces only the token key, leaving the other session values as they were.
	 */
	public void saveInstaAccessToken (String accessToken){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("prefs_access_token", accessToken);
		// commit writes synchronously and returns a success flag that is ignored here.
		editor.commit();
	}
	
	public String getInstagramAccessToken() {
		return getSharedPreferences().getString("prefs_access_token", null);
	}
	
	public String getInstagramUserId() {
		return getSharedPreferences().getString("prefs_user_id", null);
	}
	
	public String getInstagramUserName() {
		return getSharedPreferences().getString("prefs_user_name", null);
	}
	
	public String getInstagramFullName() {
		return getSharedPreferences().getString("prefs_full_name", null);
	}
	
	/**
	 * The key is the widget id appended to the prefix, e.g. widget 42 uses
	 * "prefs_weather_widget_media_source42". Returns the own feed's value when nothing has been
	 * stored.
	 */
	public int getMediaSourceType(int widgetId) {
		return getSharedPreferences().getInt("prefs_weather_widget_media_source" + widgetId,
				Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED.getValue());
	}
	
	public String getInstagramProfilePicture() {
		return getSharedPreferences().getString("prefs_profile_picture", null);
	}
	
	public String getInstagramEmail() {
		return getSharedPreferences().getString("prefs_email", null);
	}
	
	/**
	 * All six keys go into one editor and are committed together, so they land in one write; a
	 * null argument is stored as null.
	 */
	public void saveInstagramSession (String accessToken, String userId, String userName,
			String fullName, String profileUri, String email){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("prefs_access_token", accessToken);
		editor.putString("prefs_user_id", userId);
		editor.putString("prefs_user_name", userName);
		editor.putString("prefs_full_name", fullName);
		editor.putString("prefs_profile_picture", profileUri);
		editor.putString("prefs_email", email);
		editor.commit();
	}
	
	/**
	 * Widget media source keys are left in place, so per-widget settings survive sign-out.
	 */
	public void resetInstagram() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove("prefs_access_token");
		editor.remove("prefs_user_id");
		editor.remove("prefs_user_name");
		editor.remove("prefs_full_name");
		editor.remove("prefs_profile_picture");
		editor.remove("prefs_email");
		editor.commit();
	}
	
	public void resetAll() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// clear drops every key in the file, including the per-widget settings.
		editor.clear();
		editor.commit();
	}
}
