/*
 * Drives both detail screens end to end against a photo service started for each test, with ana's
 * token stored in the session preferences. Each test configures a large own-feed widget, taps one
 * of its items to get the intent, builds the screen from that intent and waits for its background
 * loads. Waiting follows the chain of tasks: the like button appears once the media has loaded,
 * and a marker task queued after the comments task signals when that task has finished. Some tests
 * swap the stored token or stop the service to show how refused or missing replies look on screen.
 */
package blue.cat.pixel.instawidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import blue.cat.pixel.instawidget.Utils.HttpConnection;
import blue.cat.pixel.instawidget.model.LikesData;
import blue.cat.pixel.instawidget.model.SessionStore;
import blue.cat.pixel.instawidget.model.instagram.InstagramAPI;
import blue.cat.pixel.instawidget.services.StackWidgetLargeProvider;
import homescreen.HomeScreen;
import photoservice.PhotoServiceStandIn;

/** J6 to J11: the detail screens, opened from a widget's item, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

	// The own feed's items for ana: m01 is an image with a location and a filter that she liked,
	// m02 a video with neither, m04 an image with 23 comments.
	private static final int IMAGE = 0;
	private static final int VIDEO = 1;
	private static final int COMMENTED = 2;

	private PhotoServiceStandIn photoService;
	private SharedPreferences prefs;

	@Before
	public void startService() throws Exception {
		photoService = PhotoServiceStandIn.start();
		// The screens read the token from these preferences under prefs_access_token, so writing
		// it here signs ana in without the login screen.
		prefs = new SessionStore(RuntimeEnvironment.getApplication()).getSharedPreferences();
		prefs.edit().putString("prefs_access_token", photoService.tokenOf("ana")).commit();
	}

	@After
	public void stopService() {
		photoService.stop();
	}

	/** The intent that a tap on that item of an own-feed widget starts. */
	private Intent tapOwnFeedItem(int position) throws Exception {
		// One-element array used as an out parameter: configure fills in the new widget's id.
		int[] widgetId = new int[1];
		WidgetJobsTest.configure(StackWidgetLargeProvider.class, R.id.radio_self_feed, widgetId);
		// showItems lists the widget's items, and tap returns the intent that tapping the item at
		// that position would fire.
		return HomeScreen.tap(widgetId[0], HomeScreen.showItems(widgetId[0]), position);
	}

	private <T extends Activity> T build(Class<T> screen, Intent intent) {
		// setClass points the tapped intent at the screen under test, so one tap can open either
		// detail screen; setup runs the lifecycle through resume.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup()
				.get();
	}

	/** Opens the item's detail screen and waits until its comments have loaded. */
	private <T extends Activity> T open(Class<T> screen, int position) throws Exception {
		T activity = build(screen, tapOwnFeedItem(position));
		waitForComments(activity);
		return activity;
	}

	private static void waitForComments(Activity activity) throws InterruptedException {
		// The like button shows once the media has loaded, which starts the comments' task.
		HomeScreen.waitUntil(() -> activity.findViewById(R.id.button_set_like).getVisibility() == View.VISIBLE);
		// The comments task is already queued by then, so draining the queue lets it finish.
		waitForTasks();
	}

	/** Waits until the background tasks started so far, which run one after another, are done. */
	private static void waitForTasks() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// AsyncTask.execute queues on one serial executor, so this empty task runs only after
		// every task queued before it. Its onPostExecute runs on the main thread after those tasks
		// have delivered their results.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... voids) {
				return null;
			}

			protected void onPostExecute(Void result) {
				done.set(true);
			}
		}.execute();
		HomeScreen.waitUntil(done::get);
	}

	/** Lets the drawer slide, as the frames a screen draws do, until it is open or closed. */
	private static void waitForDrawer(DrawerLayout drawer, boolean open) throws InterruptedException {
		HomeScreen.waitUntil(() -> {
			// computeScroll moves the drawer's slide forward one step, as a drawn frame would.
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.RIGHT) == open;
		});
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static int drawable(ImageView view) {
		// Compares the resource id the drawable was created from, not its pixels.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The text of each row in a likes or comments list. */
	private static List<String> rows(Activity activity, int id) {
		List<String> rows = new ArrayList<String>();
		LinearLayout list = (LinearLayout) activity.findViewById(id);
		for (int i = 0; i < list.getChildCount(); i++) {
			// The text of the TextView that HomeScreen.findView picks in each row; in the likes
			// list the first row is the count line, such as "2 likes".
			rows.add(HomeScreen.findView(list.getChildAt(i), TextView.class).getText().toString());
		}
		return rows;
	}

	private List<String> likersOnTheService(String mediaId) throws Exception {
		List<String> likers = new ArrayList<String>();
		// Asks the service directly with ana's token, so the result is what the service stores,
		// not what the screen shows; getLikes does not check the meta code.
		for (LikesData liker : InstagramAPI.getLikes(HttpConnection.makeHttpConnection(HttpConnection.HTTP_URI_REQ_TYPE.TYPE_GET,
				InstagramAPI.getLikeUri(photoService.tokenOf("ana"), mediaId).toString())).getLikesData()) {
			likers.add(liker.getUsername());
		}
		return likers;
	}

	@Test
	public void theDetailScreenShowsTheItemThenItsLikesAndComments() throws Exception {
		MediaDetailActivity screen = open(MediaDetailActivity.class, IMAGE);

		assertEquals("bruno", text(screen, R.id.textView_insta_user_name));
		assertEquals("Lisbon", text(screen, R.id.textView_insta_location));
		assertEquals(View.VISIBLE, visibility(screen, R.id.imageView_insta_location));
		assertEquals("5m", text(screen, R.id.textView_insta_create_time));
		assertEquals("Valencia", text(screen, R.id.textView_insta_filter));
		assertEquals(View.VISIBLE, visibility(screen, R.id.ll_insta_filter));
		assertEquals(View.GONE, visibility(screen, R.id.button_play_pause));
		assertEquals(View.VISIBLE, visibility(screen, R.id.button_set_like));
		assertEquals(R.drawable.buttons_like_states,
				shadowOf(screen.findViewById(R.id.button_set_like).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.insta_i_like_on, drawable((ImageView) screen.findViewById(R.id.imageView_insta_like)));
		// The count row comes first, then one row per liker.
		assertEquals(List.of("2 likes", "ana", "carla"), rows(screen, R.id.ll_insta_likes_details));
		List<String> comments = rows(screen, R.id.ll_insta_comments_details);
		assertEquals(2, comments.size());
		assertTrue(comments.get(0).contains("ana") && comments.get(0).contains("Lovely light"));
		// The image is fitted to the screen's square, the shorter side.
		ImageView image = (ImageView) screen.findViewById(R.id.imageView_insta_image);
		HomeScreen.waitUntil(() -> image.getDrawable() != null);
		// The image loader scales the bitmap to the shorter display side: on a 480 by 800 display,
		// a 640 by 640 image becomes 480 wide, and its height becomes 480 * 640 / 640 = 480.
		int square = Math.min(screen.getResources().getDisplayMetrics().widthPixels,
				screen.getResources().getDisplayMetrics().heightPixels);
		assertEquals(square, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aVideoWithoutLocationOrFilterHidesThoseRows() throws Exception {
		MediaDetailActivity screen = open(MediaDetailActivity.class, VIDEO);

		assertEquals("carla", text(screen, R.id.textView_insta_user_name));
		assertEquals("2h", text(screen, R.id.textView_insta_create_time));
		assertEquals(View.GONE, visibility(screen, R.id.textView_insta_location));
		assertEquals(View.GONE, visibility(screen, R.id.imageView_insta_location));
		assertEquals(View.GONE, visibility(screen, R.id.ll_insta_filter));
		assertEquals(View.VISIBLE, visibility(screen, R.id.button_play_pause));
		// The video view stays hidden until play is tapped.
		assertEquals(View.GONE, visibility(screen, R.id.videoView_insta_video));
		assertEquals(R.drawable.buttons_not_like_states,
				shadowOf(screen.findViewById(R.id.button_set_like).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.insta_i_like_off, drawable((ImageView) screen.findViewById(R.id.imageView_insta_like)));
	}

	@Test
	public void theTimeAgoIsTheLargestWholeUnit() {
		long now = System.currentTimeMillis() / 1000;
		// Ages in seconds, because created_time is seconds since the epoch; 400 days shows as 1y,
		// 65 days as 2mo and 3 days as 3d.
		long[] ages = { 400 * 86400L, 65 * 86400L, 3 * 86400L, 5 * 3600L, 7 * 60L, 20L };
		// The pattern "2\\ds" accepts 20s or a bit more, in case the screen's clock has moved on
		// since now was read.
		String[] shown = { "1y", "2mo", "3d", "5h", "7m", "2\\ds" };
		for (int i = 0; i < ages.length; i++) {
			Intent intent = new Intent().putExtra("blue.cat.pixel.instawidget.extra_media_type", "image")
					.putExtra("blue.cat.pixel.instawidget.extra_media_create_time", String.valueOf(now - ages[i]));
			String timeAgo = text(build(MediaDetailActivity.class, intent), R.id.textView_insta_create_time);
			assertTrue(timeAgo, timeAgo.matches(shown[i]));
		}
		Intent noTime = new Intent().putExtra("blue.cat.pixel.instawidget.extra_media_type", "image")
				.putExtra("blue.cat.pixel.instawidget.extra_media_create_time", "not a time");
		// A time that is not a number leaves the row empty, and building the screen does not fail.
		assertEquals("", text(build(MediaDetailActivity.class, noTime), R.id.textView_insta_create_time));
	}

	@Test
	public void likeAndUnlikeChangeTheScreenOnlyWhenTheServiceAgrees() throws Exception {
		MediaDetailActivity screen = open(MediaDetailActivity.class, VIDEO);
		View like = screen.findViewById(R.id.button_set_like);
		ImageView liked = (ImageView) screen.findViewById(R.id.imageView_insta_like);

		// ana has not liked m02 at first, so this click likes it.
		like.performClick();
		waitForTasks();
		assertEquals(R.drawable.insta_i_like_on, drawable(liked));
		assertEquals(R.drawable.buttons_like_states, shadowOf(like.getBackground()).getCreatedFromResId());
		// The service lists ana after bruno, who had already liked the item.
		assertEquals(List.of("bruno", "ana"), likersOnTheService("m02"));

		like.performClick();
		waitForTasks();
		assertEquals(R.drawable.insta_i_like_off, drawable(liked));
		assertEquals(List.of("bruno"), likersOnTheService("m02"));

		// With a token the service refuses, the screen keeps showing the item as unliked and the
		// service's likers stay the same.
		prefs.edit().putString("prefs_access_token", "unknown").commit();
		like.performClick();
		waitForTasks();
		assertEquals(R.drawable.insta_i_like_off, drawable(liked));
		assertEquals(List.of("bruno"), likersOnTheService("m02"));
		// With the service out of reach there is no reply at all.
		String base = System.getProperty(InstagramAPI.BASE_URL_PROPERTY);
		photoService.stop();
		// The base address is saved before stop and set back after it, so the next call still goes
		// to the stopped service's address and gets no reply.
		System.setProperty(InstagramAPI.BASE_URL_PROPERTY, base);
		like.performClick();
		waitForTasks();
		assertEquals(R.drawable.insta_i_like_off, drawable(liked));
	}

	@Test
	public void moreCommentsAddsTenATapUntilAllAreShown() throws Exception {
		MediaDetailActivity screen = open(MediaDetailActivity.class, COMMENTED);
		View more = screen.findViewById(R.id.button_insta_add_comments);
		// The 23 comments show ten per tap: 10, then 20, then the last 3 make 23 and the button
		// hides.
		assertEquals(10, rows(screen, R.id.ll_insta_comments_details).size());

		more.performClick();
		assertEquals(20, rows(screen, R.id.ll_insta_comments_details).size());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		List<String> comments = rows(screen, R.id.ll_insta_comments_details);
		assertEquals(23, comments.size());
		assertTrue(comments.get(22).contains("Comment 23 on the harbour"));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void moreCommentsDoesNothingWhenTheCommentsFailedToLoad() throws Exception {
		Intent intent = tapOwnFeedItem(COMMENTED);
		// The media is asked for with the token of the moment the screen is created; the comments,
		// once it has started and the media has loaded, with one the service refuses.
		ActivityController<MediaDetailActivity> controller = Robolectric
				.buildActivity(MediaDetailActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), MediaDetailActivity.class))
				.create();
		prefs.edit().putString("prefs_access_token", "unknown").commit();
		// The remaining lifecycle steps run after the token swap, so only the later comments call
		// uses the refused token.
		MediaDetailActivity screen = controller.start().postCreate(null).resume().visible().get();
		waitForComments(screen);

		screen.findViewById(R.id.button_insta_add_comments).performClick();

		// With no comments loaded, the tap adds no rows.
		assertEquals(0, rows(screen, R.id.ll_insta_comments_details).size());
	}

	@Test
	public void playStartsTheVideoAndPauseKeepsItsPosition() throws Exception {
		MediaDetailActivity screen = open(MediaDetailActivity.class, VIDEO);
		VideoView video = (VideoView) screen.findViewById(R.id.videoView_insta_video);
		View play = screen.findViewById(R.id.button_play_pause);
		// On a screen whose square is 480 or less, the low resolution video plays.
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/m02/low.mp4"));

		play.performClick();
		assertEquals(View.GONE, visibility(screen, R.id.imageView_insta_image));
		assertEquals(View.VISIBLE, video.getVisibility());
		assertTrue(video.isPlaying());

		// Pause records the position; seekTo(0) followed by onPrepared, as when the video is
		// prepared again, shows that the screen seeks back to the recorded 1500 ms.
		video.seekTo(1500);
		play.performClick();
		assertFalse(video.isPlaying());
		video.seekTo(0);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(1500, video.getCurrentPosition());
	}

	@Test
	public void refreshLoadsTheScreenAgainFromTheFirstComment() throws Exception {
		MediaDetailActivity screen = open(MediaDetailActivity.class, COMMENTED);
		screen.findViewById(R.id.button_insta_add_comments).performClick();
		assertEquals(20, rows(screen, R.id.ll_insta_comments_details).size());

		// Menu item 0 reloads the media and comments, so the list drops back to the first ten.
		shadowOf(screen).clickMenuItem(0);
		waitForComments(screen);

		assertEquals(10, rows(screen, R.id.ll_insta_comments_details).size());
		assertEquals("bruno", text(screen, R.id.textView_insta_user_name));
	}

	@Test
	public void theDrawerScreenShowsTheItemAndItsDrawerSetsTheTitle() throws Exception {
		MediaDetailActivity2 screen = open(MediaDetailActivity2.class, IMAGE);
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
		ListView list = (ListView) screen.findViewById(R.id.navigation_drawer);

		assertEquals("bruno", text(screen, R.id.textView_insta_user_name));
		assertEquals(List.of("2 likes", "ana", "carla"), rows(screen, R.id.ll_insta_likes_details));
		assertEquals(2, rows(screen, R.id.ll_insta_comments_details).size());
		// The drawer lists eight entries, and the title starts at the first one.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Mercury", screen.getTitle().toString());

		shadowOf(screen).clickMenuItem(android.R.id.home);
		waitForDrawer(drawer, true);
		// Tapping position 2 sets the title to that entry and closes the drawer.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals("Earth", screen.getTitle().toString());
		waitForDrawer(drawer, false);

		// The home button toggles the drawer: the first tap opens it and the next closes it.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		waitForDrawer(drawer, true);
		shadowOf(screen).clickMenuItem(android.R.id.home);
		waitForDrawer(drawer, false);
	}

	@Test
	public void aMediaLoadThatFailsKeepsTheItemsFieldsAndLogsTheError() throws Exception {
		Intent intent = tapOwnFeedItem(IMAGE);
		// The token is swapped before the screen is built, so the media call itself is refused.
		prefs.edit().putString("prefs_access_token", "unknown").commit();

		MediaDetailActivity screen = build(MediaDetailActivity.class, intent);
		// The load's error is logged under the app's tag, ending in the service's message.
		HomeScreen.waitUntil(() -> ShadowLog.getLogsForTag("BLUE.CAT.PIXEL.INSTAWIDGET").stream()
				.anyMatch(log -> log.type == Log.ERROR && log.msg.endsWith("Exception - The access_token provided is invalid.")));

		// These fields are shown from the tapped intent, so they remain after the failed load; the
		// like button appears only after a load succeeds.
		assertEquals("bruno", text(screen, R.id.textView_insta_user_name));
		assertEquals("Lisbon", text(screen, R.id.textView_insta_location));
		assertEquals(View.GONE, visibility(screen, R.id.button_set_like));
	}
}
