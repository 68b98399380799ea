package blue.cat.pixel.instawidget.control;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import blue.cat.pixel.instawidget.Utils.HttpConnection;
import blue.cat.pixel.instawidget.model.CommentsParse;
import blue.cat.pixel.instawidget.model.FollowedByParse;
import blue.cat.pixel.instawidget.model.FollowsParse;
import blue.cat.pixel.instawidget.model.LikesParse;
import blue.cat.pixel.instawidget.model.MediaParse;
import blue.cat.pixel.instawidget.model.MediaPopularParse;
import blue.cat.pixel.instawidget.model.ServiceResponse;
import blue.cat.pixel.instawidget.model.UsersMediaLikedParse;
import blue.cat.pixel.instawidget.model.UsersMediaRecentParse;
import blue.cat.pixel.instawidget.model.UsersSelfFeedParse;
import blue.cat.pixel.instawidget.model.instagram.InstagramAPI;

/**
 * The Class CallRestFullServiceTask.
 */
public class CallRestFullServiceTask extends
		AsyncTaskLoader<ServiceResponse> {

	private String mUri = null;
	private ServiceResponse mResp = null;
	private API_TYPE mType = null;
	private Object[] mParams = null;

	/**
	 * Instantiates a new call rest full service task.
	 * 
	 * @param context
	 *            the context
	 * @param type
	 *            the type
	 * @param params
	 *            the params
	 */
	public CallRestFullServiceTask(final Context context, final API_TYPE type,
			final Object[] params) {
		super(context);

		this.mType = type;
		this.mParams = params;
		Log.d("BLUE.CAT.PIXEL.INSTAWIDGET",
				"CallRestFullServiceTask.loadInBackground() - XXXX");
	}

	/**
	 * Do request on background.
	 * 
	 * @return the service response
	 */
	@Override
	public ServiceResponse loadInBackground() {
		ServiceResponse resp = new ServiceResponse();
		Log.d("BLUE.CAT.PIXEL.INSTAWIDGET",
				"CallRestFullServiceTask.loadInBackground() - XXXX 1");

		try {
			// check if some fields are null
			if (this.mType == null) {
				throw new Exception("Type empty!");
			}
			Log.d("BLUE.CAT.PIXEL.INSTAWIDGET",
					"CallRestFullServiceTask.loadInBackground() - XXXX 2");
			String tempAccessToken = null;
			String tempUserId = null;
			String tempMediaId = null;
			
			// Generate the http uri based on the type
			switch (this.mType) {
			case TYPE_FOLLOWED_BY:
				// Index 0 is always the access token; the array must be non-null and hold Strings,
				// or the cast or index throws and is reported through the response.
				tempAccessToken = (String) this.mParams[0];
				// Two-parameter types need index 1 too: a user id for follower, following and
				// recent-media requests, a media id for media, comments and like requests.
				tempUserId = (String) this.mParams[1];
				this.mUri = InstagramAPI.getFollowedByUri(tempAccessToken,
						tempUserId).toString();
				break;
			case TYPE_FOLLOWING:
				tempAccessToken = (String) this.mParams[0];
				tempUserId = (String) this.mParams[1];
				this.mUri = InstagramAPI.getFollowingUri(tempAccessToken,
						tempUserId).toString();
				break;
			case TYPE_MEDIA:
				tempAccessToken = (String) this.mParams[0];
				tempMediaId = (String) this.mParams[1];
				this.mUri = InstagramAPI.getMediaUri(tempAccessToken,
						tempMediaId).toString();
				break;
			case TYPE_MEDIA_POPULAR:
				tempAccessToken = (String) this.mParams[0];
				this.mUri = InstagramAPI.getMediaPopularUri(tempAccessToken)
						.toString();
				break;
			case TYPE_MEDIA_RECENT:
				tempAccessToken = (String) this.mParams[0];
				tempUserId = (String) this.mParams[1];
				this.mUri = InstagramAPI.getMediaRecentUri(tempAccessToken,
						tempUserId).toString();
				break;
			case TYPE_MEDIA_LIKE:
				tempAccessToken = (String) this.mParams[0];
				this.mUri = InstagramAPI.getMediaLikedUri(tempAccessToken)
						.toString();
				break;
			case TYPE_COMMENTS:
				tempAccessToken = (String) this.mParams[0];
				tempMediaId = (String) this.mParams[1];
				this.mUri = InstagramAPI.getCommentsUri(tempAccessToken,
						tempMediaId).toString();
				break;
			case TYPE_LIKE:
				tempAccessToken = (String) this.mParams[0];
				tempMediaId = (String) this.mParams[1];
				this.mUri = InstagramAPI.getLikeUri(tempAccessToken,
						tempMediaId).toString();
				break;
			case TYPE_USERS_SELF_FEED:
				tempAccessToken = (String) this.mParams[0];
				this.mUri = InstagramAPI.getUsersSelfFeedUri(tempAccessToken).toString();
				break;
			default:
				throw new Exception("Wrong request API type.");
			}
			
			Log.d("BLUE.CAT.PIXEL.INSTAWIDGET",
					"CallRestFullServiceTask.loadInBackground() - XXXX 3");

			// Create a http connection and make the http + service call
			String serverResp = HttpConnection.makeHttpConnection(
					HttpConnection.HTTP_URI_REQ_TYPE.TYPE_GET, this.mUri);

			// An empty body is an error here, so no parser ever receives an empty string.
			if (serverResp == null || serverResp.equals("")) {
				throw new Exception("Response empty!");
			}

			// Each case must match the one that built mUri above; adding an API_TYPE means adding
			// it to both switches.
			switch (this.mType) {
			case TYPE_FOLLOWED_BY:
				FollowedByParse followedByParse = InstagramAPI
						.getFollowedBy(serverResp);
				resp.setData(followedByParse);
				break;
			case TYPE_FOLLOWING:
				FollowsParse followingParse = InstagramAPI.getFollowing(serverResp);
				resp.setData(followingParse);
				break;
			case TYPE_MEDIA:
				Log.d("BLUE.CAT.PIXEL.INSTAWIDGET",
						"CallRestFullServiceTask.loadInBackground() - Antes do parse");
				MediaParse mediaParse = InstagramAPI.getMedia(serverResp);
				Log.d("BLUE.CAT.PIXEL.INSTAWIDGET",
						"CallRestFullServiceTask.loadInBackground() - Depois do parse");
				resp.setData(mediaParse);
				Log.d("BLUE.CAT.PIXEL.INSTAWIDGET",
						"CallRestFullServiceTask.loadInBackground() - Depois do set data");
				break;
			case TYPE_MEDIA_POPULAR:
				MediaPopularParse mediaPopularParse = InstagramAPI.getMediaPopular(serverResp);
				resp.setData(mediaPopularParse);
				break;
			case TYPE_MEDIA_RECENT:
				UsersMediaRecentParse usersMediaRecentParse = InstagramAPI.getUsersMediaRecent(serverResp);
				resp.setData(usersMediaRecentParse);
				break;
			case TYPE_MEDIA_LIKE:
				UsersMediaLikedParse usersMediaLikedParse = InstagramAPI.getUsersMediaLiked(serverResp);
				resp.setData(usersMediaLikedParse);
				break;
			case TYPE_COMMENTS:
				CommentsParse commentsParse = InstagramAPI.getComments(serverResp);
				resp.setData(commentsParse);
				break;
			case TYPE_LIKE:
				LikesParse likesParse = InstagramAPI.getLikes(serverResp);
				resp.setData(likesParse);
				break;
			case TYPE_USERS_SELF_FEED:
				UsersSelfFeedParse usersSelfFeed = InstagramAPI.getUsersSelfFeed(serverResp);
				resp.setData(usersSelfFeed);
				break;
			default:
				throw new Exception("Wrong request API type.");
			}
		} catch (Exception e) {
			// No exception leaves this method; callers must check the exception on the returned
			// response, since the data stays unset on failure.
			resp.setException(e);
		}

		return resp;
	}

	public enum API_TYPE {
		TYPE_FOLLOWED_BY, TYPE_FOLLOWING, TYPE_MEDIA, TYPE_MEDIA_POPULAR, TYPE_MEDIA_RECENT, TYPE_MEDIA_LIKE, TYPE_COMMENTS, TYPE_LIKE, TYPE_USERS_SELF_FEED
	}

	/**
	 * Publish results.
	 * 
	 * @param data
	 *            the data
	 */
	@Override
	public void deliverResult(ServiceResponse data) {
		// After a reset the result is released, yet it is still stored below and delivered if the
		// loader has started.
		if (isReset()) {
			// An async query came in while the loader is stopped
			if (data != null) {
				onReleaseResources(data);
			}
		}
		this.mResp = data;

		if (isStarted()) {
			// If the Loader is in a started state, deliver the results to the
			// client. The superclass method does this for us.
			super.deliverResult(data);
		}
	}

	/**
	 * Starts an asynchronous load of the data. When the result is
	 * ready the callbacks will be called on the UI thread. If a previous load
	 * has been completed the result is passed to the callbacks immediately.
	 * 
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStartLoading() {
		// A cached result is shown at once, before any reload.
		if (this.mResp != null) {
			deliverResult(this.mResp);
		}

		// Reloads only when content changed or nothing is cached, so a restarted loader keeps its
		// old result otherwise.
		if (takeContentChanged() || this.mResp == null) {
			// If something has been changed or we have no data,
			// we need to load it.
			forceLoad();
		}
	}

	/**
	 * If AsyncTaskLoader is currently loading the data then it will be
	 * cancelled.
	 * 
	 * Must be called from the UI thread
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Called if the task was canceled before it had a chance to run. Clean up
	 * the data that we might otherwise leak
	 */
	@Override
	public void onCanceled(ServiceResponse data) {
		// A cancelled load's result is never delivered, so it is released here.
		super.onCanceled(data);
		onReleaseResources(data);
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'mResp'.
		if (this.mResp != null) {
			// Clearing the cache makes the next onStartLoading run a fresh request.
			onReleaseResources(this.mResp);
			this.mResp = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(ServiceResponse data) {
		// Nothing to release for a ServiceResponse.
	}
}
