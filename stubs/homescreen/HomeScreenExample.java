/*
 * Drives the app through Robolectric by way of the HomeScreen helper and prints what each step
 * yields; the service is stopped in a finally block, so the base-URL property is cleared even when
 * a step throws.
 */
package homescreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import blue.cat.pixel.instawidget.R;
import blue.cat.pixel.instawidget.services.StackWidgetLargeProvider;
import blue.cat.pixel.instawidget.services.StackWidgetSmallProvider;
import photoservice.PhotoServiceStandIn;

/**
 * THE START, not a test: the app in its host, against the photo service's stand-in. The home
 * screen places a large and a small widget and configures each (signing in on the first), shows
 * what their items show, and taps the first item of the large one; then the detail screen that
 * opens is printed once its loads finish. It asserts nothing: all the work is the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample {

	@Test
	public void run() throws Exception {
		PhotoServiceStandIn photoService = PhotoServiceStandIn.start();
		try {
			int large = placeAndConfigure(StackWidgetLargeProvider.class, R.id.radio_self_feed, "own feed");
			int small = placeAndConfigure(StackWidgetSmallProvider.class, R.id.radio_popular_media, "popular");
			List<View> largeItems = printItems("Large", large);
			printItems("Small", small);

			Intent detail = HomeScreen.tap(large, largeItems, 0);
			Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
					.loadClass(detail.getComponent().getClassName()).asSubclass(Activity.class), detail).setup().get();
			HomeScreen.waitUntil(() -> ((LinearLayout) screen.findViewById(R.id.ll_insta_comments_details)).getChildCount() > 0);
			System.out.println("Tapped the first item of the large widget: " + detail.getComponent().getShortClassName());
			System.out.println("  user: " + text(screen, R.id.textView_insta_user_name) + ", "
					+ text(screen, R.id.textView_insta_create_time) + " ago");
			System.out.println("  location: " + text(screen, R.id.textView_insta_location) + ", filter: "
					+ text(screen, R.id.textView_insta_filter));
			ImageView liked = (ImageView) screen.findViewById(R.id.imageView_insta_like);
			System.out.println("  liked by you: "
					+ (shadowOf(liked.getDrawable()).getCreatedFromResId() == R.drawable.insta_i_like_on));
			System.out.println("  likes: " + rows(screen.findViewById(R.id.ll_insta_likes_details)));
			System.out.println("  comments: " + rows(screen.findViewById(R.id.ll_insta_comments_details)));
		} finally {
			photoService.stop();
		}
	}

	private static int placeAndConfigure(Class<? extends android.appwidget.AppWidgetProvider> provider, int source,
			String sourceName) throws Exception {
		int widgetId = HomeScreen.placeWidget(provider);
		Activity configuration = HomeScreen.configure(widgetId).get();
		if (shadowOf(configuration).peekNextStartedActivityForResult() != null) {
			Activity login = HomeScreen.signIn(configuration, "allow");
			System.out.println("Signed in on the service's page: " + shadowOf(login).getResultIntent().getExtras());
		}
		configuration.findViewById(source).performClick();
		configuration.findViewById(R.id.button_save).performClick();
		System.out.println("Placed widget " + widgetId + " (" + provider.getSimpleName() + "), source " + sourceName
				+ ", configuration result OK: " + (shadowOf(configuration).getResultCode() == Activity.RESULT_OK));
		return widgetId;
	}

	private static List<View> printItems(String name, int widgetId) throws Exception {
		List<View> items = HomeScreen.showItems(widgetId);
		System.out.println(name + " widget " + widgetId + " shows " + items.size() + " items:");
		for (View item : items) {
			ViewGroup frame = (ViewGroup) item;
			System.out.println("  " + ((TextView) frame.getChildAt(2)).getText() + " | "
					+ ((TextView) frame.getChildAt(3)).getText()
					+ (((ImageView) frame.getChildAt(1)).getDrawable() != null ? " | play mark" : ""));
		}
		return items;
	}

	private static String text(Activity screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		return view.isShown() ? view.getText().toString() : "(hidden)";
	}

	/** Each row's texts: a liker's name, or a comment's author and text. */
	private static String rows(View list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < ((LinearLayout) list).getChildCount(); i++) {
			View row = ((LinearLayout) list).getChildAt(i);
			TextView text = HomeScreen.findView(row, TextView.class);
			rows.append(i == 0 ? "" : "; ").append(text.getText().toString().replace('\n', ' ').trim());
		}
		return rows.toString();
	}
}
