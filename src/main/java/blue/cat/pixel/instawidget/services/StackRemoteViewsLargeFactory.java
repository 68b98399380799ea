/*
 * Turns each position of the large stack widget into one item view, using the data and getters
 * that StackRemoteViewsFactory holds. Each item shows a bitmap with the user name and likes, adds
 * a play icon for videos, and carries a fill-in intent with the media's fields. Tapping the image
 * sends those fields through the template set by StackWidgetLargeProvider, whose onReceive opens
 * the detail screen.
 */
package blue.cat.pixel.instawidget.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import blue.cat.pixel.instawidget.R;

public class StackRemoteViewsLargeFactory extends StackRemoteViewsFactory {

	public StackRemoteViewsLargeFactory(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// A new RemoteViews is built from widget_large_item on every call. The position indexes
		// mListBitmap and every getter, so it must lie within their range.
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_large_item);
		rv.setImageViewBitmap(R.id.imageView_widget_large, mListBitmap.get(position));
		rv.setTextViewText(R.id.textView_username_over_large_image, getUserName(position));
		rv.setTextViewText(R.id.textView_likes_over_large_image, getLikes(position));

		// Only video items get the play overlay set; other items keep whatever the layout defines
		// for that view.
		if (isMediaAnVideo(position)) {
			rv.setImageViewResource(R.id.imageView_widget_large_play, R.drawable.video);
		}
		Bundle extras = new Bundle();
		extras.putInt("blue.cat.pixel.instawidget.extra_position", position);
		extras.putString("blue.cat.pixel.instawidget.extra_media_id", getMediaId(position));
		extras.putString("blue.cat.pixel.instawidget.extra_media_type", getMediaType(position));
		extras.putString("blue.cat.pixel.instawidget.extra_image_thumbnail", getImageThumbnail(position));
		extras.putString("blue.cat.pixel.instawidget.extra_image_low_resolution", getImageLowResolution(position));
		extras.putString("blue.cat.pixel.instawidget.extra_image_standard", getImageStandard(position));
		extras.putString("blue.cat.pixel.instawidget.extra_video_low_resolution", getVideoLowResolution(position));
		extras.putString("blue.cat.pixel.instawidget.extra_video_standard", getVideoStandard(position));
		extras.putString("blue.cat.pixel.instawidget.extra_user_name", getUserName(position));
		extras.putString("blue.cat.pixel.instawidget.extra_user_profile_pic", getUserProfilePicture(position));
		extras.putString("blue.cat.pixel.instawidget.extra_media_location", getMediaLocation(position));
		extras.putString("blue.cat.pixel.instawidget.extra_media_filter", getMediaFilter(position));
		extras.putString("blue.cat.pixel.instawidget.extra_media_create_time", getCreateTime(position));
		// These keys must match the ones StackWidgetLargeProvider.onReceive reads. When the image
		// is tapped, the system merges this fill-in into the provider's pending intent template.
		Intent fillInIntent = new Intent();
		fillInIntent.putExtras(extras);
		rv.setOnClickFillInIntent(R.id.imageView_widget_large, fillInIntent);

		return rv;
	}
}
