/*
 * Runs the widget jobs end to end through HomeScreen, which plays the launcher and the user: it
 * places widgets, opens their configuration, signs in, builds the stack items and taps one. Each
 * test starts the photo service and reaches the app's SharedPreferences through SessionStore. A
 * test either stores a token there directly or goes through sign-in, and it must do so before
 * configuring. Saving the configuration stores the chosen source under a key ending in the widget
 * id and triggers the provider's update, whose items the tests then read.
 */
package blue.cat.pixel.instawidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.StackView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import blue.cat.pixel.instawidget.model.SessionStore;
import blue.cat.pixel.instawidget.services.StackRemoteViewsLargeFactory;
import blue.cat.pixel.instawidget.services.StackWidgetLargeProvider;
import blue.cat.pixel.instawidget.services.StackWidgetSmallProvider;
import homescreen.HomeScreen;
import photoservice.PhotoServiceStandIn;

/** J1 to J5: configure, sign in, the large and small widgets, and a tap to the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	/**
	 * Started before each test and stopped after it, so each test's tokens and data come from a
	 * running service.
	 */
	private PhotoServiceStandIn photoService;
	/**
	 * The same preferences the app reads, so a test can put a token or read back a saved source.
	 */
	private SharedPreferences prefs;

	@Before
	public void startService() throws Exception {
		photoService = PhotoServiceStandIn.start();
		prefs = new SessionStore(RuntimeEnvironment.getApplication()).getSharedPreferences();
	}

	@After
	public void stopService() {
		photoService.stop();
	}

	/** Places a widget, checks the source's button (0 for none) and saves. */
	static Activity configure(Class<? extends AppWidgetProvider> provider, int source, int[] widgetId) throws Exception {
		// The int array is an out-parameter: it gives the caller the new widget's id as well as
		// the returned activity.
		widgetId[0] = HomeScreen.placeWidget(provider);
		Activity configuration = HomeScreen.configure(widgetId[0]).get();
		// With 0 no button is clicked, so the configuration's default choice is saved; the test
		// below shows that default stored as 4.
		if (source != 0) {
			configuration.findViewById(source).performClick();
		}
		configuration.findViewById(R.id.button_save).performClick();
		return configuration;
	}

	/** What each item of the widget shows: user name, likes and a play mark on videos. */
	static List<String> items(int widgetId) throws Exception {
		List<String> shown = new ArrayList<String>();
		for (View item : HomeScreen.showItems(widgetId)) {
			// Large and small items use different view ids, so the layout is told apart by whether
			// the large image view exists.
			boolean large = item.findViewById(R.id.imageView_widget_large) != null;
			TextView user = (TextView) item.findViewById(
					large ? R.id.textView_username_over_large_image : R.id.textView_username_over_small_image);
			TextView likes = (TextView) item.findViewById(
					large ? R.id.textView_likes_over_large_image : R.id.textView_likes_over_small_image);
			ImageView image = (ImageView) item.findViewById(large ? R.id.imageView_widget_large : R.id.imageView_widget_small);
			ImageView play = (ImageView) item.findViewById(
					large ? R.id.imageView_widget_large_play : R.id.imageView_widget_small_play);
			// Every item, large or small, must have its picture set.
			assertNotNull(image.getDrawable());
			// A video item reads like "carla 1 likes play", and an image item has no " play"
			// suffix.
			shown.add(user.getText() + " " + likes.getText() + (play.getDrawable() != null ? " play" : ""));
		}
		return shown;
	}

	@Test
	public void configurationKeepsEachWidgetsSourceAndGivesItsFirstUpdate() throws Exception {
		// Puts the token straight into the preferences, so configuration finds a session and does
		// not open sign-in.
		prefs.edit().putString("prefs_access_token", photoService.tokenOf("ana")).commit();
		int[] large = new int[1];
		int[] small = new int[1];

		Activity first = configure(StackWidgetLargeProvider.class, R.id.radio_popular_media, large);
		Activity second = configure(StackWidgetSmallProvider.class, 0, small);

		// With a token present, configuring starts no activity for a result.
		assertNull(shadowOf(first).getNextStartedActivityForResult());
		// The popular radio button is stored as 2, and the small widget, saved with no click, gets
		// 4; the key ends in the widget id, so each widget keeps its own source.
		assertEquals(2, prefs.getInt("prefs_weather_widget_media_source" + large[0], 0));
		assertEquals(4, prefs.getInt("prefs_weather_widget_media_source" + small[0], 0));
		assertTrue(first.isFinishing() && second.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		// The result intent hands the configured widget's id back, as a launcher expects.
		assertEquals(large[0], shadowOf(first).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The save's broadcast ran each provider's update, with its own layout.
		assertNotNull(HomeScreen.widgetView(large[0]).findViewById(R.id.stack_view_large));
		assertNotNull(HomeScreen.widgetView(small[0]).findViewById(R.id.stack_view_small));
	}

	@Test
	public void signInOnTheServicePageSavesTheSession() throws Exception {
		int widgetId = HomeScreen.placeWidget(StackWidgetLargeProvider.class);
		Activity configuration = HomeScreen.configure(widgetId).get();

		// Follows the page's "allow" link; the sign-in activity finishes and its result reaches
		// the configuration before save.
		Activity login = HomeScreen.signIn(configuration, "allow");
		configuration.findViewById(R.id.button_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		SessionStore session = new SessionStore(configuration);
		assertEquals("token-ana", session.getInstagramAccessToken());
		assertEquals("1001", session.getInstagramUserId());
		assertEquals("ana", session.getInstagramUserName());
		assertEquals("Ana Lima", session.getInstagramFullName());
		assertTrue(session.getInstagramProfilePicture().endsWith("/img/1001/16.png"));
	}

	@Test
	public void deniedSignInSavesAnEmptyToken() throws Exception {
		int widgetId = HomeScreen.placeWidget(StackWidgetLargeProvider.class);
		Activity configuration = HomeScreen.configure(widgetId).get();

		Activity login = HomeScreen.signIn(configuration, "deny");
		configuration.findViewById(R.id.button_save).performClick();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		// A denied sign-in stores an empty string as the token, not null, and stores no user id.
		assertEquals("", prefs.getString("prefs_access_token", null));
		assertNull(prefs.getString("prefs_user_id", null));
	}

	@Test
	public void widgetsShowEachSourceInTheServicesOrder() throws Exception {
		// Saves a full session, leaving the last two fields null.
		new SessionStore(RuntimeEnvironment.getApplication()).saveInstagramSession(photoService.tokenOf("ana"), "1001",
				"ana", "Ana Lima", null, null);
		int[] widgetId = new int[1];

		// widgetId is reused: each configure places a new widget and overwrites widgetId[0].
		configure(StackWidgetLargeProvider.class, R.id.radio_self_feed, widgetId);
		// Six items in self-feed order; the loader test's self feed for ana also has six media.
		assertEquals(Arrays.asList("bruno 2 likes", "carla 1 likes play", "bruno 3 likes", "carla 0 likes",
				"bruno 1 likes play", "carla 2 likes"), items(widgetId[0]));
		// Eight popular items, matching the eight media of the popular list.
		configure(StackWidgetSmallProvider.class, R.id.radio_popular_media, widgetId);
		assertEquals(Arrays.asList("bruno 3 likes", "bruno 2 likes", "ana 2 likes", "carla 2 likes",
				"carla 1 likes play", "ana 1 likes play", "bruno 1 likes play", "carla 0 likes"), items(widgetId[0]));
		configure(StackWidgetSmallProvider.class, R.id.radio_media_recent, widgetId);
		// The recent media of ana, user 1001, are two items.
		assertEquals(Arrays.asList("ana 2 likes", "ana 1 likes play"), items(widgetId[0]));
		// No click saves source 4, which getNameValue maps to liked media; ana's liked list has
		// four media, hence four items.
		configure(StackWidgetLargeProvider.class, 0, widgetId);
		assertEquals(Arrays.asList("bruno 2 likes", "bruno 3 likes", "bruno 1 likes play", "carla 2 likes"),
				items(widgetId[0]));
	}

	@Test
	public void theFactoryLoadsItsSourceWhenTheHostAsksForTheDataNotWhenCreated() throws Exception {
		prefs.edit().putString("prefs_access_token", photoService.tokenOf("ana")).commit();
		int[] widgetId = new int[1];
		configure(StackWidgetLargeProvider.class, R.id.radio_self_feed, widgetId);
		// The factory is built directly for the configured widget, with its id in the intent as
		// the service would pass it.
		StackRemoteViewsLargeFactory factory = new StackRemoteViewsLargeFactory(RuntimeEnvironment.getApplication(),
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId[0]));

		// onCreate runs on the main thread, which must not wait on the network.
		factory.onCreate();
		// After onCreate the factory holds nothing yet; loading waits for onDataSetChanged, which
		// a host calls off the main thread.
		assertEquals(0, factory.getCount());
		factory.onDataSetChanged();
		// Six, the self-feed count shown above.
		assertEquals(6, factory.getCount());
	}

	@Test
	public void anUnknownTokenLeavesTheWidgetEmptyShowingItsEmptyView() throws Exception {
		// A token the service refuses: the feed load fails, so the factory has no items.
		prefs.edit().putString("prefs_access_token", "unknown").commit();
		int[] widgetId = new int[1];

		configure(StackWidgetLargeProvider.class, R.id.radio_self_feed, widgetId);

		assertTrue(HomeScreen.showItems(widgetId[0]).isEmpty());
		StackView stackView = HomeScreen.findView(HomeScreen.widgetView(widgetId[0]), StackView.class);
		// The StackView's empty view is the large loading progress bar, and it stays visible when
		// there are no items.
		assertEquals(R.id.progressbar_loading_from_instagram_large, stackView.getEmptyView().getId());
		assertEquals(View.VISIBLE, stackView.getEmptyView().getVisibility());
	}

	@Test
	public void tappingAnItemOpensTheDetailScreenWithItsFields() throws Exception {
		prefs.edit().putString("prefs_access_token", photoService.tokenOf("ana")).commit();
		int[] widgetId = new int[1];
		configure(StackWidgetSmallProvider.class, R.id.radio_self_feed, widgetId);

		// Position 1 is the second self-feed item, m02, which is a video.
		Intent detail = HomeScreen.tap(widgetId[0], HomeScreen.showItems(widgetId[0]), 1);

		assertEquals(MediaDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m02", detail.getStringExtra("blue.cat.pixel.instawidget.extra_media_id"));
		assertEquals("video", detail.getStringExtra("blue.cat.pixel.instawidget.extra_media_type"));
		assertEquals("carla", detail.getStringExtra("blue.cat.pixel.instawidget.extra_user_name"));
		assertTrue(detail.getStringExtra("blue.cat.pixel.instawidget.extra_video_standard").endsWith("/standard.mp4"));
		assertTrue(detail.getStringExtra("blue.cat.pixel.instawidget.extra_image_standard").endsWith("/m02/64.png"));
		// An item without a location sends no location extra.
		assertNull(detail.getStringExtra("blue.cat.pixel.instawidget.extra_media_location"));
		// The JSON null filter arrives as the string "null".
		assertEquals("null", detail.getStringExtra("blue.cat.pixel.instawidget.extra_media_filter"));
	}
}
