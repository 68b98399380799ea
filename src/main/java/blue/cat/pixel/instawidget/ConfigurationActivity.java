/*
 * Lets the user pick a media source for one home-screen widget instance, then saves it and
 * triggers the widget's first update. onCreate reads stored preferences, takes the widget id from
 * the launching intent, and starts the login screen if no access token is stored. onActivityResult
 * keeps the returned token in a field. The Save button runs saveConfiguration, which writes all
 * preferences, broadcasts a first-update action to the matching provider and returns the widget id
 * to the host.
 */
package blue.cat.pixel.instawidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import blue.cat.pixel.instawidget.model.Constants;
import blue.cat.pixel.instawidget.services.StackWidgetLargeProvider;
import blue.cat.pixel.instawidget.services.StackWidgetSmallProvider;

public class ConfigurationActivity extends Activity {

    private static final int LOGIN_REQUEST_CODE = 1001;
    /**
     * Taken from the launching intent; it is appended to the media-source key so each widget
     * instance keeps its own source.
     */
    private int widgetID;
    /**
     * Loaded as an empty string when nothing is stored, which triggers the login screen in
     * onCreate.
     */
    private String mTokenAccess;

    private RadioButton rbSelfFeed, rbPopularMedia, rbMediaRecent;
    private Button btnSave;

    /**
     * These three values are read in readPreferences and written back in writePreferences; this
     * class never changes them otherwise.
     */
    private long mDateInstall;
    private int mNumTimesExecuted;
    private boolean mDontRateApp;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_widget);

        rbSelfFeed = (RadioButton) findViewById(R.id.radio_self_feed);
        rbPopularMedia = (RadioButton) findViewById(R.id.radio_popular_media);
        rbMediaRecent = (RadioButton) findViewById(R.id.radio_media_recent);

        btnSave = (Button) findViewById(R.id.button_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveConfiguration();
            }
        });

        // Runs before the token check below, so a token saved earlier is already in mTokenAccess.
        readPreferences();

        // Find the widget id from the intent.
        widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a widget id there is nothing to configure, so the activity closes at once.
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Setting the result to cancelled first means that backing out before saving reports a
        // cancelled configuration to the widget host.
        setResult(RESULT_CANCELED);

        // get the access token
        if(mTokenAccess == null || mTokenAccess.equals("")){
            // Login starts only when no token is stored; its result arrives in onActivityResult
            // under LOGIN_REQUEST_CODE.
            Intent i = new Intent(this, LoginInstagramActivity.class);
            startActivityForResult(i, LOGIN_REQUEST_CODE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request is used. The token stays in memory and is
        // stored only when saveConfiguration writes the preferences.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
                mTokenAccess = data.getStringExtra("blue.cat.pixel.instawidget.extra_access_token");
        }
    }

    public void saveConfiguration() {
        writePreferences();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName thisAppWidget;
        Intent firstUpdate;

        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetID);
        // The widget's initial layout selects the provider: the small layout maps to the small
        // provider, and any other layout maps to the large one.
        if (appWidgetInfo.initialLayout == R.layout.widget_layout_small) {
            thisAppWidget = new ComponentName(getPackageName(),
                    StackWidgetSmallProvider.class.getName());
            firstUpdate = new Intent(this, StackWidgetSmallProvider.class);
        } else {
            thisAppWidget = new ComponentName(getPackageName(),
                    StackWidgetLargeProvider.class.getName());
            firstUpdate = new Intent(this, StackWidgetLargeProvider.class);
        }

        // These are the ids of every instance of the chosen provider, so the first-update
        // broadcast reaches all of them, not only this widget.
        int ids[] = appWidgetManager.getAppWidgetIds(thisAppWidget);
        firstUpdate
                .setAction("blue.cat.pixel.instawidget.ACTION_FIRST_UPDATE");
        firstUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(firstUpdate);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        // Returning RESULT_OK with the same id tells the host that configuration succeeded.
        setResult(RESULT_OK, resultValue);

        finish();
    }

    /* Read preferences that was saved. */
    private void readPreferences() {
        SharedPreferences prefs = getBaseContext()
                .getSharedPreferences("blue.cat.pixel.instawidget.prefs", MODE_PRIVATE);

        mDateInstall = prefs.getLong("prefs_weather_widget_date_install",
                0L);

        // A value of 0 means no install date is stored yet, so the current time is used and is
        // saved on the next write.
        if (mDateInstall == 0L) {
            mDateInstall = System.currentTimeMillis();
        }

        mNumTimesExecuted = prefs.getInt(
                "prefs_weather_widget_num_times_executed", 0);

        mDontRateApp = prefs.getBoolean(
                "prefs_weather_widget_dont_rate_app", false);

        mTokenAccess = prefs.getString("prefs_access_token", "");
    }

    /**
     * Save preferences to a file, including the media source selected by the
     * user for this widget.
     */
    public boolean writePreferences() {
        SharedPreferences prefs = getBaseContext()
                .getSharedPreferences("blue.cat.pixel.instawidget.prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // For widget id 42, the key becomes "prefs_weather_widget_media_source42". If no radio
        // button is checked, the chain falls through to the liked-media source.
        if(rbSelfFeed.isChecked()){
            editor.putInt("prefs_weather_widget_media_source"+widgetID,
                    Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED.getValue());
        } else if(rbPopularMedia.isChecked()){
            editor.putInt("prefs_weather_widget_media_source"+widgetID,
                    Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA.getValue());
        } else if(rbMediaRecent.isChecked()){
            editor.putInt("prefs_weather_widget_media_source"+widgetID,
                    Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT.getValue());
        } else {
            editor.putInt("prefs_weather_widget_media_source"+widgetID,
                    Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_LIKED.getValue());
        }

        editor.putBoolean("prefs_weather_widget_dont_rate_app",
                mDontRateApp);
        editor.putInt("prefs_weather_widget_num_times_executed",
                mNumTimesExecuted);
        editor.putLong("prefs_weather_widget_date_install",
                mDateInstall);
        editor.putString("prefs_access_token", mTokenAccess);

        // commit writes synchronously and returns whether it succeeded; saveConfiguration does not
        // check the result.
        return editor.commit();
    }
}
