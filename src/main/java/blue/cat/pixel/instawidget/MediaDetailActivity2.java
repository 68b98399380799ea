/*
 * Shows one media item in full detail inside a navigation-drawer layout: the poster's picture and
 * name, location, filter, relative age, the image or a playable video, and below it the likes and
 * a paged list of comments. Intent extras supply the media fields, so fillScreen can draw the
 * static part at once while a loader fetches the full media record. When that record arrives,
 * fillScreenOtherFields adds the like state and likers and starts a background task for the
 * comments. Comments are shown ten at a time, with nextComment as the cursor shared between that
 * task and the add-comments button. Like and unlike run as background requests that flip the
 * stored like flag and icons only on a status code of 200.
 */
package blue.cat.pixel.instawidget;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import blue.cat.pixel.instawidget.Utils.HttpConnection;
import blue.cat.pixel.instawidget.control.CallRestFullServiceTask;
import blue.cat.pixel.instawidget.control.ImageLoaderTask;
import blue.cat.pixel.instawidget.model.CommentsParse;
import blue.cat.pixel.instawidget.model.LikesData;
import blue.cat.pixel.instawidget.model.LikesParse;
import blue.cat.pixel.instawidget.model.MediaParse;
import blue.cat.pixel.instawidget.model.ServiceResponse;
import blue.cat.pixel.instawidget.model.SessionStore;
import blue.cat.pixel.instawidget.model.instagram.InstagramAPI;

import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Years;

/**
 * Serves as its own loader callback for the media request, as the prepared listener for the video
 * view, and as the click listener for the play, like, send and add-comments buttons, which onClick
 * tells apart by view id.
 */
public class MediaDetailActivity2 extends FragmentActivity implements LoaderManager.LoaderCallbacks<ServiceResponse>, MediaPlayer.OnPreparedListener, View.OnClickListener {

	private String[] mPlanetTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListLeft;
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	private SessionStore mSessionStore;

	private ImageView mImageView;
	private VideoView mVideoView;
	/**
	 * Squares larger than 306 pixels get the standard image URL; smaller or equal ones get the
	 * low-resolution URL.
	 */
	private static final int LIM_IMAGE_SQUARE_SIZE = 306;
	/**
	 * Same kind of cutoff for video: only squares above 480 pixels stream the standard video.
	 */
	private static final int LIM_VIDEO_SQUARE_SIZE = 480;
	private MediaController mMediaController;
	private ImageLoaderTask imageLoader;

	private String mMediaId;
	private String mMediaType;
	private String mImageLowResolution;
	private String mImageStandard;
	private String mVideoLowResolution;
	private String mVideoStandard;
	private String mUserName;
	private String mUserProfilePic;
	private String mMediaLocation;
	private String mMediaFilter;
	private String mCreateTime;
	/**
	 * Smaller of the screen's width and height, in pixels. For example, 720 by 1280 gives 720,
	 * which is above both cutoffs, while 240 by 320 gives 240, which picks both low-resolution
	 * sources.
	 */
	private int mSquareSize;

	private MediaParse mMediaParse;
	private CommentsParse mCommentsParse;

	private Button mButtonPlayPause;
	private Button mButtonLike;
	private ImageView mIvLiked;
	private Button mButtonSendComment;

	private boolean isPause;
	/**
	 * Playback position in milliseconds, saved on pause and applied by onPrepared; it is reset to
	 * 0 when playback starts or the screen is refreshed.
	 */
	private int mVideoPausePosition;

	private LinearLayout llCommentsDetails;
	/**
	 * Wrap-content params with a 5 pixel left margin, created in fillScreenOtherFields and reused
	 * for every comment row, so rows can only be built after that method has run.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private Button btnAddComments;

	/**
	 * Index of the next comment to render from mCommentsParse; -1 marks a failed comments request
	 * and blocks further paging.
	 */
	private int nextComment;

	/**
	 * Written to the saved state under the key "level".
	 */
	private int mStackLevel = 1;

	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instagram_drawer_layout);

		mTitle = mDrawerTitle = getTitle();
		mPlanetTitles = getResources().getStringArray(R.array.planets_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerListLeft = (ListView) findViewById(R.id.navigation_drawer);

		// set up the drawer's list view with items and click listener
		mDrawerListLeft.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mPlanetTitles));
		mDrawerListLeft.setOnItemClickListener(new DrawerLeftItemClickListener());

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_launcher, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				if ((item != null) && (item.getItemId() == android.R.id.home)) {
					if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
					} else {
						mDrawerLayout.openDrawer(Gravity.RIGHT);
					}
				}

				return false;
			}

		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only a fresh start selects the first drawer entry and sets the title from it.
		if (savedInstanceState == null) {
			selectLeftItem(0);
		}

		// Reads the screen size with the old width and height getters below API 13, or with
		// getSize on newer versions, then keeps the smaller side as the square edge used to choose
		// media resolutions.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			size.set(display.getWidth(), display.getHeight());
		} else {
			getWindowManager().getDefaultDisplay().getSize(size);
		}
		int width = size.x;
		int height = size.y;

		if (width < height) {
			mSquareSize = width;
		} else {
			mSquareSize = height;
		}
		// Every media field comes from the launching intent. The extras bundle and the media type
		// must be present, since they are dereferenced here and in fillScreen without a null
		// check.
		Bundle extras = getIntent().getExtras();
		mMediaId = extras.getString("blue.cat.pixel.instawidget.extra_media_id");
		mMediaType = extras.getString("blue.cat.pixel.instawidget.extra_media_type");
		mImageLowResolution = extras.getString("blue.cat.pixel.instawidget.extra_image_low_resolution");
		mImageStandard = extras.getString("blue.cat.pixel.instawidget.extra_image_standard");
		mVideoLowResolution = extras.getString("blue.cat.pixel.instawidget.extra_video_low_resolution");
		mVideoStandard = extras.getString("blue.cat.pixel.instawidget.extra_video_standard");
		mUserName = extras.getString("blue.cat.pixel.instawidget.extra_user_name");
		mUserProfilePic = extras.getString("blue.cat.pixel.instawidget.extra_user_profile_pic");
		mMediaLocation = extras.getString("blue.cat.pixel.instawidget.extra_media_location");
		mMediaFilter = extras.getString("blue.cat.pixel.instawidget.extra_media_filter");
		mCreateTime = extras.getString("blue.cat.pixel.instawidget.extra_media_create_time");

		mSessionStore = new SessionStore(getBaseContext());

		// Restarting loader 0 discards any earlier result, so the full media record is always
		// requested anew with the stored access token.
		getSupportLoaderManager().restartLoader(0, null, this);

		// The image loader must exist before fillScreen, which calls it at once for the profile
		// picture and the media image.
		imageLoader = new ImageLoaderTask(getBaseContext());

		fillScreen();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("level", mStackLevel);
	}

	/*---Menu---*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Menu.add with only a title gives the item the id Menu.NONE, which is what
		// onOptionsItemSelected tests to detect Refresh.
		menu.add("Refresh").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh swaps in the detail layout, zeroes the comment cursor and the saved video
		// position, reloads the media record and redraws the static fields on the new views.
		if (item.getItemId() == Menu.NONE) {
			setContentView(R.layout.instagram_media_detail);

			nextComment = 0;
			isPause = false;
			mVideoPausePosition = 0;

			getSupportLoaderManager().restartLoader(0, null, this);

			fillScreen();
		}

		// Other items go to the drawer toggle. Its overridden handler opens or closes the
		// right-hand drawer for the home item but returns false, so control still reaches the
		// superclass.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/* The click listner for ListView in the navigation drawer */
	private class DrawerLeftItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			selectLeftItem(position);
		}
	}

	/**
	 * Sets the activity title to the chosen drawer entry and closes the left drawer; position must
	 * be a valid index into mPlanetTitles.
	 */
	private void selectLeftItem(int position) {

		setTitle(mPlanetTitles[position]);

		mDrawerLayout.closeDrawer(mDrawerListLeft);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after the state is restored makes the drawer indicator match whether the drawer
		// is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Binds the fields known from the intent to the current layout's views and picks the image and
	 * video sources by mSquareSize. It also stores the button references that onClick relies on,
	 * which is why it runs again after every setContentView. The video view stays hidden until the
	 * play button is pressed.
	 */
	@SuppressLint("NewApi")
    private void fillScreen() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			size.set(display.getWidth(), display.getHeight());
		} else {
			getWindowManager().getDefaultDisplay().getSize(size);
		}
		int width = size.x;
		int height = size.y;

		ImageView ivUser = (ImageView) findViewById(R.id.imageView_insta_user);
		ivUser.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ivUser.setAdjustViewBounds(true);
		// The loader receives the full screen width and height here and for every other picture on
		// this screen.
		imageLoader.displayImage(mUserProfilePic, ivUser, width, height);

		TextView tvUser = (TextView) findViewById(R.id.textView_insta_user_name);
		tvUser.setText(this.mUserName);

		mButtonPlayPause = (Button) findViewById(R.id.button_play_pause);
		mButtonPlayPause.setOnClickListener(this);

		mButtonLike = (Button) findViewById(R.id.button_set_like);
		mButtonLike.setOnClickListener(this);

		mButtonSendComment = (Button) findViewById(R.id.button_send_comment);
		mButtonSendComment.setOnClickListener(this);

		TextView tvLocation = (TextView) findViewById(R.id.textView_insta_location);
		ImageView ivLocation = (ImageView) findViewById(R.id.imageView_insta_location);

		// The location row is hidden when the location is null or empty.
		if ((mMediaLocation != null) && !mMediaLocation.equals("")) {

			tvLocation.setText(mMediaLocation);
			tvLocation.setVisibility(View.VISIBLE);
			ivLocation.setVisibility(View.VISIBLE);

		} else {
			tvLocation.setVisibility(View.GONE);
			ivLocation.setVisibility(View.GONE);
		}

		TextView tvCreateTime = (TextView) findViewById(R.id.textView_insta_create_time);

		tvCreateTime.setText(getCreateTimeFormatted());

		// The controller is created hidden and gone, so playback is driven only through the
		// play/pause button.
		mMediaController = new MediaController(this);
		mMediaController.hide();
		mMediaController.setVisibility(View.GONE);

		mVideoView = (VideoView) findViewById(R.id.videoView_insta_video);
		mImageView = (ImageView) findViewById(R.id.imageView_insta_image);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		if (mSquareSize > LIM_IMAGE_SQUARE_SIZE) {
			imageLoader.displayImageScaled(mImageStandard, mImageView, width, height);
		} else {
			imageLoader.displayImageScaled(mImageLowResolution, mImageView, width, height);
		}

		// For images, the video view and the play button are removed. Any other type is treated as
		// video, though the still image stays visible until playback begins.
		if (mMediaType.equals("image")) {

			mVideoView.setVisibility(View.GONE);
			mButtonPlayPause.setVisibility(View.GONE);

		} else {

			mButtonPlayPause.setVisibility(View.VISIBLE);

			// The video square is 20 pixels smaller than mSquareSize, for example 700 by 700 on a
			// 720 pixel screen, with 5 pixel margins and padding.
			LinearLayout.LayoutParams vidViewLayoutParam = new LinearLayout.LayoutParams((mSquareSize - 20), (mSquareSize - 20));
			vidViewLayoutParam.setMargins(5, 5, 5, 5);

			mVideoView.setLayoutParams(vidViewLayoutParam);
			mVideoView.setMediaController(mMediaController);
			mVideoView.requestFocus();
			mVideoView.setPadding(5, 5, 5, 5);
			mVideoView.setOnPreparedListener(this);
			mVideoView.setVisibility(View.GONE);
			mVideoView.setClickable(false);

			if (mSquareSize > LIM_VIDEO_SQUARE_SIZE) {
				mVideoView.setVideoURI(Uri.parse(mVideoStandard));

			} else {
				mVideoView.setVideoURI(Uri.parse(mVideoLowResolution));

			}
		}

		ImageView ivFilter = (ImageView) findViewById(R.id.imageView_insta_filter);
		ivFilter.setImageResource(R.drawable.insta_filter);

		LinearLayout llFilter = (LinearLayout) findViewById(R.id.ll_insta_filter);

		TextView tvFilter = (TextView) findViewById(R.id.textView_insta_filter);

		// The filter row is hidden for a null filter or for the literal text "null".
		if ((this.mMediaFilter != null) && !this.mMediaFilter.equals("null")) {

			tvFilter.setText(mMediaFilter);

		} else {
			llFilter.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs once the media record has loaded, so mMediaParse must already be set. It sets the like
	 * button and heart icon from the user's like flag, lists the like count and each liker, then
	 * starts GetComments. llCommentsDetails and layoutParams are assigned before the task starts
	 * because its onPostExecute adds rows to that container with those params.
	 */
	@SuppressLint("NewApi")
    private void fillScreenOtherFields() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			size.set(display.getWidth(), display.getHeight());
		} else {
			getWindowManager().getDefaultDisplay().getSize(size);
		}
		int width = size.x;
		int height = size.y;

		Log.d("BLUE.CAT.PIXEL.INSTAWIDGET", "MediaDetailActivity.fillScreenOtherFields() - " + this.mMediaParse);

		if (this.mMediaParse.getMediaData().getUserHasLiked()) {
			mButtonLike.setBackgroundResource(R.drawable.buttons_like_states);
		} else {
			mButtonLike.setBackgroundResource(R.drawable.buttons_not_like_states);
		}

		mButtonLike.setVisibility(View.VISIBLE);

		mIvLiked = (ImageView) findViewById(R.id.imageView_insta_like);

		if (this.mMediaParse.getMediaData().getUserHasLiked()) {
			mIvLiked.setImageResource(R.drawable.insta_i_like_on);
		} else {
			mIvLiked.setImageResource(R.drawable.insta_i_like_off);
		}

		LinearLayout llLikedDetails = (LinearLayout) findViewById(R.id.ll_insta_likes_details);

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 0, 0);
		llLikedDetails.setLayoutParams(layoutParams);

		TextView tvLikedCount = newTextView(16);
		tvLikedCount.setText(mMediaParse.getMediaData().getLikes().getCount() + " " + getResources().getString(R.string.likes));
		llLikedDetails.addView(tvLikedCount);

		// Builds one horizontal row per liker: a 32 pixel avatar followed by the username.
		for (LikesData like : mMediaParse.getMediaData().getLikes().getLikesData()) {

			LinearLayout llLikedDetail = new LinearLayout(getApplicationContext());
			llLikedDetail.setOrientation(LinearLayout.HORIZONTAL);

			ImageView ivUserLiked = newUserImageView(32);
			imageLoader.displayImage(like.getProfilePicture(), ivUserLiked, width, height);

			TextView tvUserLiked = newTextView(16);
			tvUserLiked.setText(like.getUsername());

			llLikedDetail.addView(ivUserLiked);
			llLikedDetail.addView(tvUserLiked);

			llLikedDetails.addView(llLikedDetail);
		}

		llCommentsDetails = (LinearLayout) findViewById(R.id.ll_insta_comments_details);
		llCommentsDetails.setLayoutParams(layoutParams);

		// Comments are fetched by a separate request rather than taken from the media record; the
		// first page is drawn in GetComments.onPostExecute.
		new GetComments().execute(mMediaId);

		ImageView ivComments = (ImageView) findViewById(R.id.imageView_insta_comments);
		ivComments.setImageResource(R.drawable.insta_comments_on);

		// The comments icon shows only when the media record carries at least one comment.
		if ((mMediaParse.getMediaData().getComments() != null) && (mMediaParse.getMediaData().getComments().getCommentsData() != null)
				&& (mMediaParse.getMediaData().getComments().getCommentsData().size() > 0))
			ivComments.setVisibility(View.VISIBLE);
		else
			ivComments.setVisibility(View.GONE);

		btnAddComments = (Button) findViewById(R.id.button_insta_add_comments);

		// With no comments, or a comment count of 0, the add-comments button is hidden;
		// GetComments later sets its visibility again from the fetched list.
		if ((mMediaParse.getMediaData().getComments() == null) || (mMediaParse.getMediaData().getComments().getCount() == 0)) {
			btnAddComments.setVisibility(View.GONE);
		}

		btnAddComments.setOnClickListener(this);
	}

	/**
	 * Turns mCreateTime, given in Unix seconds, into a short age. It uses the largest whole unit
	 * above zero, trying years, months, days, hours and minutes in that order and falling back to
	 * seconds. For a post made 90 minutes ago, years, months and days are 0 and hours is 1, so the
	 * result is "1" plus the hour abbreviation. A null or non-numeric value, or one not above
	 * zero, yields an empty string.
	 */
	private String getCreateTimeFormatted() {
		String result = "";
		long dateTs;

		try {
			dateTs = Long.parseLong(mCreateTime);

			if (dateTs > 0) {

				// Multiplying the seconds by 1000 as a long gives the millisecond value that Date
				// expects.
				Date dtc = new Date((dateTs * 1000L));
				Date dtn = new Date(System.currentTimeMillis());

				DateTime now = new DateTime(dtn);
				DateTime createTime = new DateTime(dtc);

				int y = Years.yearsBetween(createTime, now).getYears();
				int mm = Months.monthsBetween(createTime, now).getMonths();
				int d = Days.daysBetween(createTime, now).getDays();
				int h = Hours.hoursBetween(createTime, now).getHours();
				int m = Minutes.minutesBetween(createTime, now).getMinutes();
				int s = Seconds.secondsBetween(createTime, now).getSeconds();

				if (y > 0) {
					result = String.valueOf(y) + getResources().getString(R.string.abreviation_year);
				} else {
					if (mm > 0) {
						result = String.valueOf(mm) + getResources().getString(R.string.abreviation_month);
					} else {
						if (d > 0) {
							result = String.valueOf(d) + getResources().getString(R.string.abreviation_day);
						} else {
							if (h > 0) {
								result = String.valueOf(h) + getResources().getString(R.string.abreviation_hour);
							} else {
								if (m > 0) {
									result = String.valueOf(m) + getResources().getString(R.string.abreviation_minute);
								} else {
									result = String.valueOf(s) + getResources().getString(R.string.abreviation_second);
								}
							}
						}
					}
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Plain text view; a bare number passed to setTextSize is taken as scaled pixels.
	 */
	private TextView newTextView(int size) {
		TextView tv = new TextView(this);
		tv.setTextSize(size);
		return tv;
	}

	/**
	 * Bold variant, used for commenter names.
	 */
	private TextView newUserTextView(int size) {
		TextView tv = new TextView(this);
		tv.setTextSize(size);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		return tv;
	}

	/**
	 * Square image view of size by size pixels, used for avatars, with margins of 5 on the left
	 * and right and 2 on top.
	 */
	private ImageView newUserImageView(int size) {

		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setAdjustViewBounds(true);

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(size, size);
		ll.setMargins(5, 2, 5, 0);
		iv.setLayoutParams(ll);
		return iv;
	}

	/* LoaderManager.LoaderCallbacks */
	@Override
	public Loader<ServiceResponse> onCreateLoader(int id, Bundle args) {
		// Builds the loader for the full media record, passing the stored access token and the
		// media id.
		return new CallRestFullServiceTask(this, CallRestFullServiceTask.API_TYPE.TYPE_MEDIA, new Object[] { this.mSessionStore.getInstagramAccessToken(), mMediaId });
	}

	@Override
	public void onLoadFinished(Loader<ServiceResponse> loader, ServiceResponse data) {
		// A null response, or one carrying an exception, is only logged, so the like and comment
		// sections stay unfilled.
		if (data != null) {
			if (data.getException() == null) {
				this.mMediaParse = (MediaParse) data.getData();
				fillScreenOtherFields();
			} else {
				Log.e("BLUE.CAT.PIXEL.INSTAWIDGET", String.format(Locale.US, "MediaDetailsActivity.onLoadFinished() - Exception - %s", data.getException().getMessage()));
			}
		} else {
			Log.e("BLUE.CAT.PIXEL.INSTAWIDGET", "MediaDetailsActivity.onLoadFinished() - Data null");
		}
	}

	@Override
	public void onLoaderReset(Loader<ServiceResponse> loader) {
		// The media record is dropped together with the loader's data.
		this.mMediaParse = null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Resumes from the position stored on pause. The value is 0 after a start, so a fresh
		// preparation plays from the beginning.
		mVideoView.seekTo(mVideoPausePosition);
	}

	@SuppressLint("NewApi")
    @Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_play_pause:
			// The first press swaps the still image for the video view. Each later press toggles
			// between pause, which records the current position, and start.
			mImageView.setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				mVideoPausePosition = mVideoView.getCurrentPosition();
				isPause = true;
			} else {
				mVideoView.start();
				mVideoPausePosition = 0;
				isPause = false;
			}
			break;

		case R.id.button_set_like:

			// Chooses between DELETE and POST from the locally kept like flag, which the tasks
			// update only on success.
			if (mMediaParse.getMediaData().getUserHasLiked()) {
				new DeleteLike().execute(mMediaId);
			} else {
				new PostLike().execute(mMediaId);
			}

			break;

		case R.id.button_insta_add_comments:

			// nextComment is -1 when loading the comments failed
			if ((mCommentsParse != null) && (nextComment >= 0)) {

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
					size.set(display.getWidth(), display.getHeight());
				} else {
					getWindowManager().getDefaultDisplay().getSize(size);
				}
				int width = size.x;
				int height = size.y;

				// The loop always runs ten times; the bounds check makes the extra passes do
				// nothing once the list is used up.
				for (int i = 0; i < 10; i++) {

					if (nextComment < mCommentsParse.getCommentsData().size()) {

						LinearLayout llCommentsDetail = new LinearLayout(getApplicationContext());
						llCommentsDetail.setOrientation(LinearLayout.HORIZONTAL);
						llCommentsDetail.setLayoutParams(layoutParams);

						ImageView ivUserComments = newUserImageView(32);
						imageLoader.displayImage(mCommentsParse.getCommentsData().get(nextComment).getFrom().getProfilePicture(), ivUserComments, width, height);

						TextView tvUserComments = newUserTextView(16);
						tvUserComments.setText(mCommentsParse.getCommentsData().get(nextComment).getFrom().getUsername());

						TextView tvTextComments = newTextView(16);
						tvTextComments.setText(mCommentsParse.getCommentsData().get(nextComment).getText());
						tvTextComments.setPadding(5, 0, 0, 0);

						llCommentsDetail.addView(ivUserComments);
						llCommentsDetail.addView(tvUserComments);
						llCommentsDetail.addView(tvTextComments);

						llCommentsDetails.addView(llCommentsDetail);

						nextComment++;
					}
				}

				if (nextComment >= mCommentsParse.getCommentsData().size()) {
					btnAddComments.setVisibility(View.GONE);
				}
			}

			break;

		}
	}

	/**
	 * Sends a POST to the media's like URI off the main thread. On status 200 it sets the like
	 * flag and switches the button and heart to the liked look.
	 */
	private class PostLike extends AsyncTask<String, Void, LikesParse> {

		private LikesParse likesParse;

		@Override
		protected LikesParse doInBackground(String... params) {

			String uri = InstagramAPI.getLikeUri(mSessionStore.getInstagramAccessToken(), params[0]).toString();

			likesParse = new LikesParse();

			// Any failure is printed and the LikesParse created above is returned, so
			// onPostExecute changes nothing unless that object's meta holds code 200.
			try {
				String response = HttpConnection.makeHttpConnection(HttpConnection.HTTP_URI_REQ_TYPE.TYPE_POST, uri);

				// Transform string Json to object
				likesParse = InstagramAPI.getLikes(response);

			} catch (Exception e) {
				e.printStackTrace();

			}

			return likesParse;

		}

		@Override
		protected void onPostExecute(LikesParse result) {
			// Reads the field set by doInBackground, which is the same object as result.
			if (likesParse.getMeta() != null && likesParse.getMeta().getCode() == 200) {

				mMediaParse.getMediaData().setUserHasLiked(true);
				mButtonLike.setBackgroundResource(R.drawable.buttons_like_states);
				mIvLiked.setImageResource(R.drawable.insta_i_like_on);

			}
		}
	}

	/**
	 * Mirror of PostLike using DELETE. On status 200 it clears the like flag and restores the
	 * not-liked look.
	 */
	private class DeleteLike extends AsyncTask<String, Void, LikesParse> {

		private LikesParse likesParse;

		@Override
		protected LikesParse doInBackground(String... params) {

			String uri = InstagramAPI.getLikeUri(mSessionStore.getInstagramAccessToken(), params[0]).toString();

			likesParse = new LikesParse();

			try {

				String response = HttpConnection.makeHttpConnection(HttpConnection.HTTP_URI_REQ_TYPE.TYPE_DELETE, uri);

				// Transform string Json to object
				likesParse = InstagramAPI.getLikes(response);

			} catch (Exception e) {
				e.printStackTrace();

			}

			return likesParse;

		}

		@Override
		protected void onPostExecute(LikesParse result) {

			if (likesParse.getMeta() != null && likesParse.getMeta().getCode() == 200) {

				mMediaParse.getMediaData().setUserHasLiked(false);
				mButtonLike.setBackgroundResource(R.drawable.buttons_not_like_states);
				mIvLiked.setImageResource(R.drawable.insta_i_like_off);

			}
		}
	}

	/**
	 * Fetches the comment list with GET, then on the UI thread draws the first page of up to ten
	 * rows. It keeps the list in mCommentsParse for the add-comments button.
	 */
	private class GetComments extends AsyncTask<String, Void, CommentsParse> {
		private CommentsParse commentsParse;

		@Override
		protected CommentsParse doInBackground(String... params) {
			String uri = InstagramAPI.getCommentsUri(mSessionStore.getInstagramAccessToken(), params[0]).toString();

			commentsParse = new CommentsParse();

			try {

				String response = HttpConnection.makeHttpConnection(HttpConnection.HTTP_URI_REQ_TYPE.TYPE_GET, uri);

				// Transform string Json to object
				commentsParse = InstagramAPI.getComments(response);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return commentsParse;
		}

		@SuppressLint("NewApi")
        @Override
		protected void onPostExecute(CommentsParse result) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				size.set(display.getWidth(), display.getHeight());
			} else {
				getWindowManager().getDefaultDisplay().getSize(size);
			}
			int width = size.x;
			int height = size.y;

			// On status 200, rows are added from nextComment onward; otherwise nextComment becomes
			// -1, so the add-comments button does nothing.
			if (commentsParse.getMeta() != null && commentsParse.getMeta().getCode() == 200) {

				mCommentsParse = commentsParse;

				for (int i = 0; i < 10; i++) {

					if (nextComment < commentsParse.getCommentsData().size()) {

						LinearLayout llCommentsDetail = new LinearLayout(getApplicationContext());
						llCommentsDetail.setOrientation(LinearLayout.HORIZONTAL);
						llCommentsDetail.setLayoutParams(layoutParams);

						ImageView ivUserComments = newUserImageView(32);
						imageLoader.displayImage(commentsParse.getCommentsData().get(nextComment).getFrom().getProfilePicture(), ivUserComments, width, height);

						TextView tvUserComments = newUserTextView(16);
						tvUserComments.setText(commentsParse.getCommentsData().get(nextComment).getFrom().getUsername());

						TextView tvTextComments = newTextView(16);
						tvTextComments.setText(commentsParse.getCommentsData().get(nextComment).getText());
						tvTextComments.setPadding(5, 0, 0, 0);

						llCommentsDetail.addView(ivUserComments);
						llCommentsDetail.addView(tvUserComments);
						llCommentsDetail.addView(tvTextComments);

						llCommentsDetails.addView(llCommentsDetail);

						nextComment++;
					}

				}

				// The button is shown first and hidden again when the first page already holds
				// every comment; for example, a list of 7 leaves nextComment at 7, which equals
				// the size.
				btnAddComments.setVisibility(View.VISIBLE);
				if (nextComment >= commentsParse.getCommentsData().size()) {
					btnAddComments.setVisibility(View.GONE);
				}

			} else {
				nextComment = -1;
			}
		}
	}
}
