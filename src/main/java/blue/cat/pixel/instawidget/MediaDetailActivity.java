/*
 * Shows one media item in detail. The item's basic fields come from intent extras, and fillScreen
 * draws the header, location, age, filter and the image or video from them. A loader fetches the
 * full media record, and onLoadFinished passes it to fillScreenOtherFields, which fills the like
 * state and likers and starts GetComments. GetComments renders the first ten comments, and each
 * tap on the add-comments button appends up to ten more, tracked by nextComment. fillScreen must
 * run before fillScreenOtherFields, which uses mButtonLike, and GetComments relies on layoutParams
 * and llCommentsDetails that fillScreenOtherFields sets. The like button runs PostLike or
 * DeleteLike and flips the icons on an HTTP 200 reply.
 */
package blue.cat.pixel.instawidget;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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

public class MediaDetailActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<ServiceResponse>,
		MediaPlayer.OnPreparedListener, View.OnClickListener {

	/**
	 * Threshold in pixels for the shorter screen side. Above it the standard image URL is loaded,
	 * otherwise the low-resolution one; for example a shorter side of 720 is greater than 306, so
	 * the standard image is used.
	 */
	private static final int LIM_IMAGE_SQUARE_SIZE = 306;
	/**
	 * Same rule for video, with a strict comparison: a shorter side of exactly 480 picks the
	 * low-resolution video, while 720 picks the standard one.
	 */
	private static final int LIM_VIDEO_SQUARE_SIZE = 480;

	private ImageLoaderTask imageLoader;
	private SessionStore mSessionStore;
	private String mMediaId;
	private String mMediaType;
	private MediaController mMediaController;
	private VideoView mVideoView;
	private ImageView mImageView;
	private Button mButtonPlayPause;
	private Button mButtonLike;
	private Button mButtonSendComment;
	private ImageView mIvLiked;
	private String mImageLowResolution;
	private String mImageStandard;
	private String mVideoLowResolution;
	private String mVideoStandard;
	/**
	 * Playback position in milliseconds, stored when the video is paused and applied by onPrepared
	 * through seekTo. It is reset to 0 when playback starts and on refresh.
	 */
	private int mVideoPausePosition;
	private LinearLayout llCommentsDetails;
	/**
	 * Index of the next comment to render from mCommentsParse, advanced by the ten-row batches.
	 * GetComments sets it to -1 when the fetch fails, and that value makes the add-comments
	 * handler do nothing.
	 */
	private int nextComment;
	private Button btnAddComments;
	private CommentsParse mCommentsParse;
	/**
	 * Wrap-content params with a 5px left margin, built in fillScreenOtherFields and shared by the
	 * likes container, the comments container and every comment row.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Saved under the key "level" by onSaveInstanceState.
	 */
	private int mStackLevel = 1;
	/**
	 * Shorter screen side in pixels, computed once in onCreate. It picks the image and video
	 * resolution and sizes the video view.
	 */
	private int mSquareSize;
	/**
	 * Full media record delivered by the loader. It is null until the first load finishes and
	 * again after onLoaderReset, and the like handling reads it.
	 */
	private MediaParse mMediaParse;
	private boolean isPause;
	private String mUserName;
	private String mUserProfilePic;
	private String mMediaLocation;
	private String mMediaFilter;
	/**
	 * Creation time as a string of Unix seconds, parsed by getCreateTimeFormatted.
	 */
	private String mCreateTime;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instagram_media_detail);

		// Screen size is read in two ways: below HONEYCOMB_MR2 through the older getWidth and
		// getHeight, otherwise through getSize. The same block is repeated wherever the size is
		// needed.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int width = 0;
		int height = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
			height = display.getHeight();
			size.set(width, height);
		} else {
			WindowManager w = getWindowManager();
			w.getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		}
		// Keeps the shorter side; for a 1080x1920 screen this is 1080.
		mSquareSize = width < height ? width : height;
		
		// Every media field comes from intent extras, and a missing key yields null. The location
		// and filter checks handle null, but mMediaType must be present because fillScreen calls
		// equals on it.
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
		// Loader id 0 builds a CallRestFullServiceTask, and its result reaches onLoadFinished on
		// the main thread after onCreate returns, so fillScreen below has already bound the views
		// it updates.
		getSupportLoaderManager().restartLoader(0, null, this);
		// Created before fillScreen, which uses it; refresh reuses this same instance.
		imageLoader = new ImageLoaderTask(getBaseContext());
		fillScreen();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only this value is saved; the media fields are read again from the intent when the
		// activity is recreated.
		savedInstanceState.putInt("level", mStackLevel);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the constant that onOptionsItemSelected matches for refresh.
		MenuItem miRefresh = menu.add(0, 0, 0, "Refresh");
		miRefresh.setIcon(R.drawable.ic_refresh).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int menuItemIdRefresh = 0;
		switch (item.getItemId()) {
		case menuItemIdRefresh:
			// Re-inflating the layout drops the like and comment rows added earlier. The counters
			// are reset so comments start again from index 0 and the video from its beginning,
			// then the loader restart refills the record-based fields.
			setContentView(R.layout.instagram_media_detail);
			nextComment = 0;
			isPause = false;
			mVideoPausePosition = 0;
			getSupportLoaderManager().restartLoader(0, null, this);
			fillScreen();
			break;
		default:
			break;
		}
		// The super result is returned for every item, including refresh.
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	private void fillScreen() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int width = 0;
		int height = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
			height = display.getHeight();
			size.set(width, height);
		} else {
			WindowManager w = getWindowManager();
			w.getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		}
		// User Info
		ImageView ivUser = (ImageView) findViewById(R.id.imageView_insta_user);
		ivUser.setScaleType(ScaleType.CENTER_INSIDE);
		ivUser.setAdjustViewBounds(true);
		// The screen size is passed as the bound for the profile picture.
		imageLoader.displayImage(mUserProfilePic, ivUser, width, height);

		TextView tvUser = (TextView) findViewById(R.id.textView_insta_user_name);
		tvUser.setText(mUserName);

		mButtonPlayPause = (Button) findViewById(R.id.button_play_pause);
		mButtonPlayPause.setOnClickListener(this);
		
		mButtonLike = (Button) findViewById(R.id.button_set_like);
		mButtonLike.setOnClickListener(this);

		mButtonSendComment = (Button) findViewById(R.id.button_send_comment);
		mButtonSendComment.setOnClickListener(this);
		
		TextView tvLocation = (TextView) findViewById(R.id.textView_insta_location);
		ImageView ivLocation = (ImageView) findViewById(R.id.imageView_insta_location);
		// Both the location text and its icon are hidden for null or empty text.
		if (mMediaLocation == null || mMediaLocation.equals("")) {
			tvLocation.setVisibility(View.GONE);
			ivLocation.setVisibility(View.GONE);
		} else {
			tvLocation.setText(mMediaLocation);
			tvLocation.setVisibility(View.VISIBLE);
			ivLocation.setVisibility(View.VISIBLE);
		}

		TextView tvCreateTime = (TextView) findViewById(R.id.textView_insta_create_time);
		// Shows a short relative age, or an empty string when the time is missing, unparsable or
		// not positive.
		tvCreateTime.setText(getCreateTimeFormatted());
		
		// The controller is attached to the video view but kept hidden, so playback is driven by
		// the play/pause button.
		mMediaController = new MediaController(this);
		mMediaController.hide();
		mMediaController.setVisibility(View.GONE);

		mVideoView = (VideoView) findViewById(R.id.videoView_insta_video);

		mImageView = (ImageView) findViewById(R.id.imageView_insta_image);
		mImageView.setScaleType(ScaleType.CENTER_INSIDE);

		// The image is loaded for videos too and stays visible as a preview until the first play
		// press hides it.
		if (mSquareSize > LIM_IMAGE_SQUARE_SIZE) {
			imageLoader.displayImageScaled(mImageStandard,
					mImageView, width, height);	
		} else {
			imageLoader.displayImageScaled(mImageLowResolution,
					mImageView, width, height);
		}

		// Any type other than "image" is handled as a video.
		if (mMediaType.equals("image")) {
			mVideoView.setVisibility(View.GONE);
			mButtonPlayPause.setVisibility(View.GONE);
		} else {
			mButtonPlayPause.setVisibility(View.VISIBLE);

			// Square video view 20px smaller than the shorter side, plus 5px margins; a shorter
			// side of 1080 gives 1060x1060.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					mSquareSize - 20, mSquareSize - 20);
			layoutParams.setMargins(5, 5, 5, 5);
			mVideoView.setLayoutParams(layoutParams);

			mVideoView.setMediaController(mMediaController);
			mVideoView.requestFocus();
			mVideoView.setPadding(5, 5, 5, 5);

			// onPrepared seeks to mVideoPausePosition once the source is ready.
			mVideoView.setOnPreparedListener(this);

			// The video view stays hidden and the image stays shown until play is pressed.
			mVideoView.setVisibility(View.GONE);
			mVideoView.setClickable(false);

			if (mSquareSize > LIM_VIDEO_SQUARE_SIZE) {
				mVideoView.setVideoURI(Uri.parse(mVideoStandard));
			} else {
				mVideoView.setVideoURI(Uri.parse(mVideoLowResolution));
			}
		}
		
		// Filter
		ImageView ivFilter = (ImageView) findViewById(R.id.imageView_insta_filter);
		ivFilter.setImageResource(R.drawable.insta_filter);

		LinearLayout llFilter = (LinearLayout) findViewById(R.id.ll_insta_filter);

		TextView tvFilter = (TextView) findViewById(R.id.textView_insta_filter);
		// The filter row is hidden when the value is null or the literal text "null".
		if (mMediaFilter == null || mMediaFilter.equals("null")) {
			llFilter.setVisibility(View.GONE);
		} else {
			tvFilter.setText(mMediaFilter);
		}
	}
	
	@SuppressLint("NewApi")
	private void fillScreenOtherFields() {
		// The screen size here only bounds the likers' profile pictures.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		int width = 0;
		int height = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
			height = display.getHeight();
			size.set(width, height);
		} else {
			WindowManager w = getWindowManager();
			w.getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		}
		Log.d("BLUE.CAT.PIXEL.INSTAWIDGET", 
				"MediaDetailActivity.fillScreenOtherFields() - " + mMediaParse);
		// Like
		if (mMediaParse.getMediaData().getUserHasLiked()) {
			mButtonLike.setBackgroundResource(R.drawable.buttons_like_states);
		} else {
			mButtonLike.setBackgroundResource(R.drawable.buttons_not_like_states);
		}
		// Shown once the like state is known, so a click on it finds mMediaParse loaded.
		mButtonLike.setVisibility(View.VISIBLE);
		
		mIvLiked = (ImageView) findViewById(R.id.imageView_insta_like);
		if (mMediaParse.getMediaData().getUserHasLiked()) {
			mIvLiked.setImageResource(R.drawable.insta_i_like_on);
		} else {
			mIvLiked.setImageResource(R.drawable.insta_i_like_off);
		}

		LinearLayout llLikesDetails = (LinearLayout) findViewById(R.id.ll_insta_likes_details);
		// Kept in a field because the comments container and every comment row reuse it.
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 0, 0);
		llLikesDetails.setLayoutParams(layoutParams);

		// The dimension in pixels divided by density gives a dp number, which setTextSize reads as
		// sp; 42px at density 3 gives 14.
		TextView tvLikes = newTextView((int)(getResources().getDimension(R.dimen.comment_text_size) / getResources().getDisplayMetrics().density));
		// Header line holding the like count followed by the localized likes word.
		tvLikes.setText(String.valueOf(mMediaParse.getMediaData().getLikes()
				.getCount())
				+ " " + getResources().getString(R.string.likes));
		llLikesDetails.addView(tvLikes);

		// Adds one horizontal row per liker in the record, each with an avatar and a username.
		for (LikesData likesData : mMediaParse.getMediaData().getLikes()
				.getLikesData()) {
			LinearLayout llLikesDetail = new LinearLayout(
					getApplicationContext());
			llLikesDetail.setOrientation(LinearLayout.HORIZONTAL);

			ImageView ivUserLikes = newUserImageView((int)(getResources().getDimension(R.dimen.comment_user_image_size) / getResources().getDisplayMetrics().density));
			imageLoader.displayImage(likesData.getProfilePicture(), ivUserLikes, width, height);

			TextView tvUserLikes = newTextView((int)(getResources().getDimension(R.dimen.comment_text_size) / getResources().getDisplayMetrics().density));
			tvUserLikes.setText(likesData.getUsername());

			llLikesDetail.addView(ivUserLikes);
			llLikesDetail.addView(tvUserLikes);

			llLikesDetails.addView(llLikesDetail);
		}

		// Comments
		llCommentsDetails = (LinearLayout) findViewById(R.id.ll_insta_comments_details);
		llCommentsDetails.setLayoutParams(layoutParams);

		// llCommentsDetails is assigned just above because GetComments.onPostExecute adds its rows
		// to it; the comments are fetched separately by media id.
		new GetComments().execute(mMediaId);

		ImageView ivComments = (ImageView) findViewById(R.id.imageView_insta_comments);
		ivComments.setImageResource(R.drawable.insta_comments_on);
		// The comments icon shows only when the record's embedded comment list exists and is
		// non-empty.
		if (mMediaParse.getMediaData().getComments() != null
				&& mMediaParse.getMediaData().getComments()
						.getCommentsData() != null
				&& mMediaParse.getMediaData().getComments()
						.getCommentsData().size() > 0) {
			ivComments.setVisibility(View.VISIBLE);
		} else {
			ivComments.setVisibility(View.GONE);
		}

		btnAddComments = (Button) findViewById(R.id.button_insta_add_comments);
		// Hidden when the record has no comments; GetComments later shows or hides it again based
		// on the fetched list.
		if (mMediaParse.getMediaData().getComments() == null
				|| mMediaParse.getMediaData().getComments()
						.getCount() == 0) {
			btnAddComments.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the button is hidden, so a later setVisibility from
		// GetComments is enough to make it work.
		btnAddComments.setOnClickListener(this);
	}
	
	/**
	 * Each Joda count is the number of whole units between creation and now, and the largest
	 * non-zero unit wins. For an item made 90 minutes ago, years, months and days are 0 and hours
	 * is 1, so the result is "1" plus the hour abbreviation. Under a minute it falls through to
	 * seconds, which can be 0. A null or non-numeric mCreateTime throws NumberFormatException,
	 * which is caught and yields "".
	 */
	private String getCreateTimeFormatted(){
		String createTime = "";
		try {
			long tsCreateTime = Long.parseLong(mCreateTime);
			if (tsCreateTime > 0){

				// Seconds are multiplied by 1000 because Date takes milliseconds.
				Date dtc = new Date(tsCreateTime * 1000);
				Date dtn = new Date(System.currentTimeMillis());

				DateTime dtNow = new DateTime(dtn);
				DateTime dtCreateTime = new DateTime(dtc);

				int years = Years.yearsBetween(dtCreateTime, dtNow).getYears();
				int months = Months.monthsBetween(dtCreateTime, dtNow).getMonths();
				int days = Days.daysBetween(dtCreateTime, dtNow).getDays();
				int hours = Hours.hoursBetween(dtCreateTime, dtNow).getHours();
				int minutes = Minutes.minutesBetween(dtCreateTime, dtNow).getMinutes();
				int seconds = Seconds.secondsBetween(dtCreateTime, dtNow).getSeconds();

				createTime = years > 0 ? String.valueOf(years) + getResources().getString(R.string.abreviation_year)
						: months > 0 ? String.valueOf(months) + getResources().getString(R.string.abreviation_month)
								: days > 0 ? String.valueOf(days) + getResources().getString(R.string.abreviation_day)
										: hours > 0 ? String.valueOf(hours) + getResources().getString(R.string.abreviation_hour)
												: minutes > 0 ? String.valueOf(minutes) + getResources().getString(R.string.abreviation_minute) 
														: String.valueOf(seconds) + getResources().getString(R.string.abreviation_second);

			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return createTime;
	}

	private TextView newTextView(int textSize) {
		TextView tv = new TextView(this);

		// setTextSize with a single float interprets the size as sp.
		tv.setTextSize(textSize);

		return tv;
	}

	/**
	 * Bold variant of newTextView.
	 */
	private TextView newUserTextView(int textSize) {
		TextView tv = new TextView(this);

		tv.setTextSize(textSize);

		tv.setTypeface(Typeface.DEFAULT_BOLD);

		return tv;
	}

	private ImageView newUserImageView(int imageSize) {
		ImageView iv = new ImageView(this);

		iv.setScaleType(ScaleType.CENTER_INSIDE);
		iv.setAdjustViewBounds(true);
		// Square of imageSize pixels, with margins of 5 left and right and 2 on top.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				imageSize, imageSize);
		ll.setMargins(5, 2, 5, 0);
		iv.setLayoutParams(ll);

		return iv;
	}

	@Override
	public Loader<ServiceResponse> onCreateLoader(int id, Bundle bundle) {
		// Ignores the id and bundle. The token is read each time the loader is created, so a
		// refresh uses the current session token.
		return new CallRestFullServiceTask(
				MediaDetailActivity.this,
				CallRestFullServiceTask.API_TYPE.TYPE_MEDIA,
				new Object[] { mSessionStore.getInstagramAccessToken(), mMediaId });
	}

	@Override
	public void onLoadFinished(Loader<ServiceResponse> loader, ServiceResponse serviceResponse) {

		// Only a successful response fills the like and comment sections; on an exception or null
		// data the screen keeps just the fields taken from extras.
		if (serviceResponse != null) {
			if(serviceResponse.getException() == null){
				mMediaParse = (MediaParse) serviceResponse.getData();
				fillScreenOtherFields();
			} else {
			Log.e("BLUE.CAT.PIXEL.INSTAWIDGET",
			String.format(Locale.US, "MediaDetailsActivity.onLoadFinished() - Exception - %s",
			serviceResponse.getException().getMessage()));
			}
		} else {
			Log.e("BLUE.CAT.PIXEL.INSTAWIDGET",
			"MediaDetailsActivity.onLoadFinished() - Data null");
		}
	}

	@Override
	public void onLoaderReset(Loader<ServiceResponse> loader) {
		// Clears the record so no stale data is used after the loader is reset.
		mMediaParse = null;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Resumes at the stored pause position, or at 0 after a start or a refresh.
		mVideoView.seekTo(mVideoPausePosition);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_play_pause:
			// The first press swaps the preview image for the video view.
			mImageView.setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);
			// Pausing records the position so a later prepare can seek back to it; starting clears
			// it.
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
			// The loaded like state decides between a DELETE and a POST on the like URI.
			if (mMediaParse.getMediaData().getUserHasLiked()) {
				new DeleteLike().execute(mMediaId);
			} else {
				new PostLike().execute(mMediaId);
			}
			break;
		case R.id.button_insta_add_comments:
			// Runs only after a successful comment fetch has stored mCommentsParse; a failed fetch
			// sets nextComment to -1.
			if (mCommentsParse != null && nextComment >= 0) {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				int width = 0;
				int height = 0;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
					width = display.getWidth();
					height = display.getHeight();
					size.set(width, height);
				} else {
					WindowManager w = getWindowManager();
					w.getDefaultDisplay().getSize(size);
					width = size.x;
					height = size.y;
				}
				// Appends up to ten more rows. With 25 comments, GetComments shows 0–9, then taps
				// show 10–19 and 20–24, and the button hides after the last batch.
				for (int i = 0; i < 10; i++) {
					if (nextComment < mCommentsParse.getCommentsData().size()) {
						LinearLayout llCommentsDetail = new LinearLayout(
								getApplicationContext());
						llCommentsDetail.setOrientation(LinearLayout.HORIZONTAL);
						llCommentsDetail.setLayoutParams(layoutParams);

						ImageView ivUserComments = newUserImageView((int)(getResources().getDimension(R.dimen.comment_user_image_size) / getResources().getDisplayMetrics().density));
						imageLoader.displayImage(mCommentsParse.getCommentsData()
												.get(nextComment).getFrom()
												.getProfilePicture(),
												ivUserComments, width, height);

						TextView tvTextComments = newTextView((int)(getResources().getDimension(R.dimen.comment_text_size) / getResources().getDisplayMetrics().density));
						// Bold username, a spacer and then the comment text, rendered through
						// Html.fromHtml.
						tvTextComments.setText(Html.fromHtml("<b>"
								+ mCommentsParse.getCommentsData()
										.get(nextComment).getFrom()
										.getUsername() + "</b><pre>   </pre>"
								+ mCommentsParse.getCommentsData()
										.get(nextComment).getText()));
						tvTextComments.setPadding(5, 0, 0, 0);

						llCommentsDetail.addView(ivUserComments);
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
		default:
			break;
		}
	}

	/**
	 * doInBackground runs off the main thread and onPostExecute on it. An exception leaves the
	 * freshly made LikesParse as the result, and the views change only on a meta code of 200.
	 */
	private class PostLike extends AsyncTask<String, Void, LikesParse> {

		private LikesParse likesParse;

		@Override
		protected LikesParse doInBackground(String... params) {
			String uri = InstagramAPI.getLikeUri(
					mSessionStore.getInstagramAccessToken(), params[0])
					.toString();
			likesParse = new LikesParse();
			try {
				String resp = HttpConnection.makeHttpConnection(
						HttpConnection.HTTP_URI_REQ_TYPE.TYPE_POST,
						uri);
				likesParse = InstagramAPI.getLikes(resp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return likesParse;
		}

		@Override
		protected void onPostExecute(LikesParse result) {
			// On success both the cached state and the two like views switch to liked, so the next
			// click sends a DELETE.
			if (likesParse.getMeta() != null && likesParse.getMeta().getCode() == 200) {
				mMediaParse.getMediaData().setUserHasLiked(true);
				mButtonLike.setBackgroundResource(R.drawable.buttons_like_states);
				mIvLiked.setImageResource(R.drawable.insta_i_like_on);
			}
		}
	}
	
	/**
	 * Mirror of PostLike that sends DELETE to the same like URI and switches the state to not
	 * liked on a 200 reply.
	 */
	private class DeleteLike extends AsyncTask<String, Void, LikesParse> {

		private LikesParse likesParse;

		@Override
		protected LikesParse doInBackground(String... params) {
			String uri = InstagramAPI.getLikeUri(
					mSessionStore.getInstagramAccessToken(), params[0])
					.toString();
			likesParse = new LikesParse();
			try {
				String resp = HttpConnection.makeHttpConnection(
						HttpConnection.HTTP_URI_REQ_TYPE.TYPE_DELETE,
						uri);
				likesParse = InstagramAPI.getLikes(resp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return likesParse;
		}

		@Override
		protected void onPostExecute(LikesParse result) {
			// On success both the cached state and the views switch to not liked, so the next
			// click sends a POST.
			if (likesParse.getMeta() != null && likesParse.getMeta().getCode() == 200) {
				mMediaParse.getMediaData().setUserHasLiked(false);
				mButtonLike.setBackgroundResource(R.drawable.buttons_not_like_states);
				mIvLiked.setImageResource(R.drawable.insta_i_like_off);
			}
		}
	}

	/**
	 * Fetches the comment list with GET and renders the first batch of rows. The result is stored
	 * in mCommentsParse so the add-comments button can continue from nextComment.
	 */
	private class GetComments extends AsyncTask<String, Void, CommentsParse> {

		private CommentsParse commentsParse;

		@Override
		protected CommentsParse doInBackground(String... params) {
			String uri = InstagramAPI.getCommentsUri(
					mSessionStore.getInstagramAccessToken(), params[0])
					.toString();
			commentsParse = new CommentsParse();
			try {
				String resp = HttpConnection.makeHttpConnection(
						HttpConnection.HTTP_URI_REQ_TYPE.TYPE_GET,
						uri);
				commentsParse = InstagramAPI.getComments(resp);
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
			int width = 0;
			int height = 0;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				width = display.getWidth();
				height = display.getHeight();
				size.set(width, height);
			} else {
				WindowManager w = getWindowManager();
				w.getDefaultDisplay().getSize(size);
				width = size.x;
				height = size.y;
			}
			// Only a 200 reply is rendered and stored.
			if (commentsParse.getMeta() != null && commentsParse.getMeta().getCode() == 200) {
				mCommentsParse = commentsParse;
				// Same ten-row batch as the add-comments handler, but the avatars here go through
				// displayImageScaled.
				for (int i = 0; i < 10; i++) {
					if (nextComment < commentsParse.getCommentsData().size()) {
						LinearLayout llCommentsDetail = new LinearLayout(
								getApplicationContext());
						llCommentsDetail.setOrientation(LinearLayout.HORIZONTAL);
						llCommentsDetail.setLayoutParams(layoutParams);

						ImageView ivUserComments = newUserImageView((int)(getResources().getDimension(R.dimen.comment_user_image_size) / getResources().getDisplayMetrics().density));
						imageLoader.displayImageScaled(commentsParse
												.getCommentsData()
												.get(nextComment).getFrom()
												.getProfilePicture(),
												ivUserComments, width, height);

						TextView tvTextComments = newTextView((int)(getResources().getDimension(R.dimen.comment_text_size) / getResources().getDisplayMetrics().density));
						tvTextComments.setText(Html.fromHtml("<b>"
								+ mCommentsParse.getCommentsData()
										.get(nextComment).getFrom()
										.getUsername() + "</b><pre>   </pre>"
								+ mCommentsParse.getCommentsData()
										.get(nextComment).getText()));
						tvTextComments.setPadding(5, 0, 0, 0);

						llCommentsDetail.addView(ivUserComments);
						llCommentsDetail.addView(tvTextComments);

						llCommentsDetails.addView(llCommentsDetail);

						nextComment++;
					}
				}
				// The button is shown and then hidden again if every comment already fits; with 7
				// comments nextComment ends at 7 and the button hides.
				btnAddComments.setVisibility(View.VISIBLE);
				if (nextComment >= commentsParse.getCommentsData().size()) {
					btnAddComments.setVisibility(View.GONE);
				}
			} else {
				// Marks the fetch as failed, so the add-comments handler skips rendering.
				nextComment = -1;
			}
		}
	}
}
