/*
 * Runs the large stack widget. onUpdate gives each widget id a layout whose stack is fed by
 * StackWidgetLargeService and whose item taps broadcast back to this provider. onReceive turns
 * that tap broadcast into an intent for MediaDetailActivity carrying the media extras. For
 * ACTION_FIRST_UPDATE, onReceive runs onUpdate on the ids the intent carries. Every intent,
 * handled here or not, is then passed to the base class, which dispatches the standard widget
 * broadcasts to the callbacks.
 */
package blue.cat.pixel.instawidget.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import blue.cat.pixel.instawidget.MediaDetailActivity;
import blue.cat.pixel.instawidget.R;

public class StackWidgetLargeProvider extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The mediadetail action comes from the item template set in onUpdate, filled in per item
		// by StackRemoteViewsLargeFactory. Each string extra is copied under the same key, and a
		// key the fill-in lacks arrives as null.
		if (intent.getAction().equals("blue.cat.pixel.instawidget.mediadetail")) {
			String mediaId = intent.getStringExtra("blue.cat.pixel.instawidget.extra_media_id");
			String mediaType = intent.getStringExtra("blue.cat.pixel.instawidget.extra_media_type");
			String imageThumbnail = intent.getStringExtra("blue.cat.pixel.instawidget.extra_image_thumbnail");
			String imageLowResolution = intent.getStringExtra("blue.cat.pixel.instawidget.extra_image_low_resolution");
			String imageStandard = intent.getStringExtra("blue.cat.pixel.instawidget.extra_image_standard");
			String videoLowResolution = intent.getStringExtra("blue.cat.pixel.instawidget.extra_video_low_resolution");
			String videoStandard = intent.getStringExtra("blue.cat.pixel.instawidget.extra_video_standard");
			String userName = intent.getStringExtra("blue.cat.pixel.instawidget.extra_user_name");
			String userProfilePic = intent.getStringExtra("blue.cat.pixel.instawidget.extra_user_profile_pic");
			String mediaLocation = intent.getStringExtra("blue.cat.pixel.instawidget.extra_media_location");
			String mediaFilter = intent.getStringExtra("blue.cat.pixel.instawidget.extra_media_filter");
			String createTime = intent.getStringExtra("blue.cat.pixel.instawidget.extra_media_create_time");

			Intent intentDetail = new Intent(context, MediaDetailActivity.class);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_media_id", mediaId);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_media_type", mediaType);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_image_thumbnail", imageThumbnail);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_image_low_resolution", imageLowResolution);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_image_standard", imageStandard);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_video_low_resolution", videoLowResolution);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_video_standard", videoStandard);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_user_name", userName);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_user_profile_pic", userProfilePic);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_media_location", mediaLocation);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_media_filter", mediaFilter);
			intentDetail.putExtra("blue.cat.pixel.instawidget.extra_media_create_time", createTime);
			// The receiver's context is not an activity, so the activity has to be started in a
			// new task.
			intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentDetail);
		} else if (intent.getAction().equals("blue.cat.pixel.instawidget.ACTION_FIRST_UPDATE")) {
			// Sent by ConfigurationActivity on save, with this provider's widget ids.
			onUpdate(context, AppWidgetManager.getInstance(context),
					intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		}
		// The base class still sees every intent; this is how system update, enable, disable and
		// delete broadcasts reach onUpdate and the other callbacks.
		super.onReceive(context, intent);
	}

	/**
	 * NewApi is suppressed because the SDK check below chooses the setRemoteAdapter overload the
	 * running version provides.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {
			Intent intent = new Intent(context, StackWidgetLargeService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Extras are ignored when the system compares intents, so the widget id is folded into
			// the data URI. Without it, all large widgets would share one adapter and factory.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout_large);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				rv.setRemoteAdapter(appWidgetIds[i], R.id.stack_view_large, intent);
			else
				rv.setRemoteAdapter(R.id.stack_view_large, intent);
			// The progress bar stands in for the stack while the adapter has no items.
			rv.setEmptyView(R.id.stack_view_large, R.id.progressbar_loading_from_instagram_large);
			// Taps on stack items broadcast this template back to this provider, merged with that
			// item's fill-in extras.
			Intent detailIntent = new Intent(context, StackWidgetLargeProvider.class);
			detailIntent.setAction("blue.cat.pixel.instawidget.mediadetail");
			detailIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			// Request code 0, with the same component and action, gives every widget the same
			// PendingIntent. FLAG_UPDATE_CURRENT therefore replaces its widget id extra with the
			// last one set.
			PendingIntent detailPendingIntent = PendingIntent.getBroadcast(context, 0, detailIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.stack_view_large, detailPendingIntent);
			// Replaces the widget's whole view for this id with rv.
			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
