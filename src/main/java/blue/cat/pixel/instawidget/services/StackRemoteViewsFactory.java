/*
 * Supplies a home-screen stack widget with media from one of four Instagram listings, chosen per
 * widget: self feed, popular media, recent media or liked media. On each refresh, onDataSetChanged
 * reads the widget's source from SessionStore. It then runs one AsyncTask that fetches and parses
 * the listing and a second that downloads an image per item, blocking on both. It stores the parse
 * result, the item count and the bitmap list in fields. The protected getters read single item
 * fields from whichever parse object matches mMediaSource, so they only give data after a refresh
 * has filled that object. Images go through getBitmap, which checks a FileCache file before
 * downloading into it.
 */
package blue.cat.pixel.instawidget.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import blue.cat.pixel.instawidget.R;
import blue.cat.pixel.instawidget.Utils.FileCache;
import blue.cat.pixel.instawidget.Utils.HttpConnection;
import blue.cat.pixel.instawidget.Utils.Utils;
import blue.cat.pixel.instawidget.model.Constants;
import blue.cat.pixel.instawidget.model.MediaPopularData;
import blue.cat.pixel.instawidget.model.MediaPopularParse;
import blue.cat.pixel.instawidget.model.SessionStore;
import blue.cat.pixel.instawidget.model.UsersMediaLikedData;
import blue.cat.pixel.instawidget.model.UsersMediaLikedParse;
import blue.cat.pixel.instawidget.model.UsersMediaRecentData;
import blue.cat.pixel.instawidget.model.UsersMediaRecentParse;
import blue.cat.pixel.instawidget.model.UsersSelfFeedData;
import blue.cat.pixel.instawidget.model.UsersSelfFeedParse;
import blue.cat.pixel.instawidget.model.instagram.InstagramAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Holds the state of the latest refresh: each refresh overwrites the count, the bitmap list and
 * the parse field for the current source. This base class returns null from getViewAt and builds
 * no item views itself.
 */
public abstract class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Log tag shared by every message in this class, including those from the inner tasks.
     */
    private static final String TAG_INSTAWIDGET = "BLUE.CAT.PIXEL.INSTAWIDGET";
    protected Context mContext;
    /**
     * Size of the current source's item list, set during refresh. getCount reports it, and each
     * image task loops from 0 up to it, so it has to be set before those tasks start. An int field
     * starts at 0, so the count is 0 before any refresh.
     */
    protected int mCount;
    /**
     * Key used to look up this widget's media source in SessionStore.
     */
    protected int mAppWidgetId;
    /**
     * Rebuilt on every refresh. The fetch tasks read the access token from it, and the
     * recent-media task also reads the user id, so those tasks can only run after onDataSetChanged
     * has assigned it.
     */
    protected SessionStore mSessionStore;
    /**
     * Picks which of the four parse fields the getters read. Any value other than self feed,
     * popular or recent is handled as liked media, both here and in every getter.
     */
    protected Constants.APP_MEDIA_SOURCE mMediaSource;
    /**
     * One bitmap per item, in the same order as the current parse list. An entry is null when
     * neither the cache nor the download produced an image.
     */
    protected ArrayList<Bitmap> mListBitmap;
    /**
     * Only the parse field that matches mMediaSource is filled on a given refresh.
     */
    protected UsersSelfFeedParse mUsersSelfFeedParse;
    protected MediaPopularParse mMediaPopularParse;
    protected UsersMediaLikedParse mUsersMediaLikedParse;
    protected UsersMediaRecentParse mUsersMediaRecentParse;
    /**
     * Maps image URLs to the local files that getBitmap reads and writes.
     */
    protected FileCache fileCache;

    /**
     * The widget id falls back to INVALID_APPWIDGET_ID when the intent has none. In that case the
     * media-source lookup in onDataSetChanged uses that invalid id.
     */
    public StackRemoteViewsFactory(Context context, Intent intent) {
        // Kept for building SessionStore, reading string resources in getLikes and creating the
        // file cache.
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        fileCache = new FileCache(context);
    }

    /**
     * Loads the source's media and their images. The host calls this on its worker thread before
     * it asks for the count and the items, so the blocking requests below keep off the main thread
     * that runs onCreate.
     */
    @Override
    public void onDataSetChanged() {
        Log.d(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-Begin: ");
        // The store is created and the source is read on each refresh, so a source chosen for this
        // widget since the last refresh takes effect now.
        mSessionStore = new SessionStore(mContext); 
        // A stored value that matches none of the first three sources drops to the final else
        // branch and loads liked media.
        mMediaSource = Constants.APP_MEDIA_SOURCE.getNameValue(mSessionStore.getMediaSourceType(mAppWidgetId));

        // All four branches follow the same two steps: fetch and parse the listing, then download
        // the images. Only the parse type, its list accessor and the image task differ.
        if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) {
            try {
                // execute() queues the task and get() blocks this thread until doInBackground
                // returns, so the parsed result is ready on the next line.
                mUsersSelfFeedParse = new GetSelfFeedTask().execute().get();
                // Has to be assigned before the image task starts, because that task loops up to
                // mCount rather than over its own list. For example, a feed of 20 items leads to
                // 20 getBitmap calls and a 20-entry mListBitmap.
                mCount = mUsersSelfFeedParse.getUsersSelfFeedData().size();
                // The widget always preloads LOW resolution images here. Every bitmap is fetched
                // before onDataSetChanged returns.
                mListBitmap = new GetImagesFromSelfFeedTask(this.mUsersSelfFeedParse, Constants.IMAGE_TYPE.LOW).execute().get();

            } catch (InterruptedException e) {
                // On interruption or a task failure, the exception is logged and swallowed. Any
                // field not yet assigned in this pass keeps its value from the previous refresh.
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-InterruptedException: " + e);
                e.printStackTrace();
            } catch (ExecutionException e) {
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-ExecutionException: " + e);
                e.printStackTrace();
            } catch (Exception e) {
                // Also catches runtime exceptions, such as a NullPointerException from an
                // unexpected parse result, so no Exception escapes to the host.
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-Exception: " + e);
                e.printStackTrace();
            }
        }
        else if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) {
            try {
                // Popular media uses the same two blocking steps as the self feed.
                mMediaPopularParse = new GetMediaPopularTask().execute().get();
                mCount = mMediaPopularParse.getMediaPopularData().size();
                mListBitmap = new GetImagesFromMediaPopularTask(this.mMediaPopularParse, Constants.IMAGE_TYPE.LOW).execute().get();
            } catch (InterruptedException e) {
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-InterruptedException: " + e);
                e.printStackTrace();
            } catch (ExecutionException e) {
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-ExecutionException: " + e);
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-Exception: " + e);
                e.printStackTrace();
            }
        }
        else if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) {
            try {
                // The recent-media request also needs the stored user id, which GetMediaRecentTask
                // reads from mSessionStore.
                mUsersMediaRecentParse = new GetMediaRecentTask().execute().get();
                mCount = mUsersMediaRecentParse.getUsersMediaRecentData().size();
                mListBitmap = new GetImagesFromMediaRecentTask(mUsersMediaRecentParse, Constants.IMAGE_TYPE.LOW).execute().get();
            } catch (InterruptedException e) {
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-InterruptedException: " + e);
                e.printStackTrace();
            } catch (ExecutionException e) {
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-ExecutionException: " + e);
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-Exception: " + e);
                e.printStackTrace();
            }
        }
        else {
            try {
                // Reached for liked media and for any source value the three checks above do not
                // match.
                mUsersMediaLikedParse = new GetMediaLikedTask().execute().get();
                mCount = mUsersMediaLikedParse.getUsersMediaLikedData().size();
                mListBitmap = new GetImagesFromMediaLikedTask(this.mUsersMediaLikedParse, Constants.IMAGE_TYPE.LOW).execute().get();
            } catch (InterruptedException e) {
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-InterruptedException: " + e);
                e.printStackTrace();
            } catch (ExecutionException e) {
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-ExecutionException: " + e);
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG_INSTAWIDGET, "StackRemoteViewsSmallFactory-onCreate-Exception: " + e);
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onDestroy() {
        // Drops the parse objects so that later getter calls would find no data until the next
        // refresh.
        mUsersSelfFeedParse = null;
        mMediaPopularParse = null;
        mUsersMediaLikedParse = null;
        mUsersMediaRecentParse = null;

        // mListBitmap is still null if no refresh has ever finished its image step. Clearing it
        // removes this factory's references to the bitmaps but does not recycle them.
        if (mListBitmap != null) {
            mListBitmap.clear();
        }
    }
    @Override
    public int getCount() {
        // The size set by the latest refresh that got as far as parsing the listing.
        return mCount;
    }
    @Override
    public RemoteViews getViewAt(int i) {
        // This base class builds no view for any position.
        return null;
    }
    @Override
    public RemoteViews getLoadingView() {
        // Returning null tells the host to use its default loading view.
        return null;
    }
    @Override
    public int getViewTypeCount() {
        // Tells the host that every item view uses one layout type.
        return 1;
    }
    @Override
    public long getItemId(int i) {
        // The item id is simply its position in the current list.
        return i;
    }
    @Override
    public boolean hasStableIds() {
        // Because ids are positions, the host treats the item at a given position as the same item
        // across refreshes, even when the media at that position has changed.
        return true;
    }
    /**
     * Does nothing here. The data is loaded in onDataSetChanged, off the main thread.
     */
    @Override
    public void onCreate() {
        
    }

    /**
     * Every per-item getter below picks its list from mMediaSource in the same order used by
     * onDataSetChanged. If a new source is added there, each of these chains has to be extended
     * to match. The index i must lie in 0..mCount-1, or get(i) throws IndexOutOfBoundsException.
     */
    protected String getMediaId(int i) {
        // The nested conditionals follow the same order as onDataSetChanged: self feed, popular,
        // recent, then liked as the fall-through.
        String mediaId = (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getId() : 
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ? mMediaPopularParse.getMediaPopularData().get(i).getId() :
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getId() : 
            mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getId();
        return mediaId;
    }
    protected String getUserName(int i) {
        // Before any refresh, mMediaSource is null, so this chain and every other getter fall
        // through to the liked list.
        String userName = (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getUser().getUsername() :         
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ? mMediaPopularParse.getMediaPopularData().get(i).getUser().getUsername() :         
                (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getUser().getUsername() : 
                mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getUser().getUsername();
        
        return userName;
    }
    protected String getCreateTime(int i) {
        
        // Returned as the raw string from the parse data. Nothing here converts it to a date.
        String createTime = (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getCreatedTime() : 
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ? mMediaPopularParse.getMediaPopularData().get(i).getCreatedTime() : 
                (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getCreatedTime() :
                    mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getCreatedTime();
        return createTime;
    }
    protected boolean isMediaAnVideo( int i ) {
        // The initial false is replaced in every branch below.
        boolean isMediaAnVideo = false; 
        if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) {
            // The check is an exact, case-sensitive match with "video". Any other type string
            // gives false.
            isMediaAnVideo = mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getType().equals("video");
        }
        else if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) {
            isMediaAnVideo = mMediaPopularParse.getMediaPopularData().get(i).getType().equals("video");
        }
        else if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) {
            isMediaAnVideo = mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getType().equals("video");
        }
        else {
            isMediaAnVideo = mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getType().equals("video");
        }
        return isMediaAnVideo;
    }
    protected String getLikes(int i) {
        
        // Joins the like count, a space and the R.string.likes text. For example, a count of 12
        // gives "12 " followed by that resource text.
        String likes = (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? 
            String.valueOf(mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getLikes().getCount())+" "+mContext.getResources().getString(R.string.likes) :
                (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ? 
                        String.valueOf(mMediaPopularParse.getMediaPopularData().get(i).getLikes().getCount())+" "+mContext.getResources().getString(R.string.likes) :
                            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? 
                                    String.valueOf(mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getLikes().getCount())+" "+mContext.getResources().getString(R.string.likes) : 
                                        String.valueOf(mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getLikes().getCount())+" "+mContext.getResources().getString(R.string.likes);
        return likes;
    }
    protected String getImageThumbnail(int i) {
        // Returns the thumbnail URL only. Nothing is downloaded here, unlike in the image tasks.
        String imageThumbnail = (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getImages().getThumbnail().getUrl() :
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ? mMediaPopularParse.getMediaPopularData().get(i).getImages().getThumbnail().getUrl() :
                (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getImages().getThumbnail().getUrl() : 
                mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getImages().getThumbnail().getUrl(); 
        return imageThumbnail;
    }
    protected String getImageLowResolution(int i) {
        // This is the URL that the refresh loads with IMAGE_TYPE.LOW, so entry i of mListBitmap
        // came from this URL, either through its cache file or over the network.
        String imageLowResolution = (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getImages().getLowResolution().getUrl() :
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ? mMediaPopularParse.getMediaPopularData().get(i).getImages().getLowResolution().getUrl() : 
                (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getImages().getLowResolution().getUrl() :
                    mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getImages().getLowResolution().getUrl();
        return imageLowResolution;
    }
    protected String getImageStandard(int i) {
        // Standard-resolution URL. It is loaded only when an image task is given an IMAGE_TYPE
        // other than THUMBNAIL or LOW.
        String imageStandardResolution = (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getImages().getStandardResolution().getUrl() :
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ? mMediaPopularParse.getMediaPopularData().get(i).getImages().getStandardResolution().getUrl() : 
                (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getImages().getStandardResolution().getUrl() :
                    mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getImages().getStandardResolution().getUrl();
        return imageStandardResolution;
    }
    protected String getMediaType(int i) {
        // Raw type string, the same value that isMediaAnVideo and the video getters compare with
        // "video".
        String mediaType = (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getType() :
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ? mMediaPopularParse.getMediaPopularData().get(i).getType() : 
                (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getType() :
                    mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getType();
        return mediaType;
    }
    protected String getUserProfilePicture(int i) {
        // Profile picture URL of the item's user. This class does not download it.
        String userProfilePicture = (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getUser().getProfilePicture() : 
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ?mMediaPopularParse.getMediaPopularData().get(i).getUser().getProfilePicture() : 
                (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getUser().getProfilePicture() :
                    mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getUser().getProfilePicture(); 
        return userProfilePicture;
    }
    /**
     * An item with no location still has a location object, whose name is null.
     */
    protected String getMediaLocation(int i) {
        // Returns that null name unchanged, so any caller that shows the location has to handle
        // null.
        String location =  (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getLocation().getName() :
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ? mMediaPopularParse.getMediaPopularData().get(i).getLocation().getName() :        
                (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getLocation().getName() :
                    mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getLocation().getName();
        return location;
    }
    protected String getMediaFilter(int i) {
        // Filter name as parsed, returned without change.
        String filter =  (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getFilter() :
            (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) ? mMediaPopularParse.getMediaPopularData().get(i).getFilter() :        
                (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getFilter() : 
                    mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getFilter();
        return filter;
    }
    protected String getVideoLowResolution(int i) {
        String videoLowResolution = "";
        if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) {
            // The videos object is read only when the type is exactly "video". For example, a
            // photo at index 3 gives "", while a video gives its low-resolution URL.
            videoLowResolution = mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getType().equals("video") ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getVideos().getLowResolution().getUrl() : "";
        }
        else if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) {
            videoLowResolution = mMediaPopularParse.getMediaPopularData().get(i).getType().equals("video") ? mMediaPopularParse.getMediaPopularData().get(i).getVideos().getLowResolution().getUrl() : "";
        }
        else if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) {
            videoLowResolution = mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getType().equals("video") ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getVideos().getLowResolution().getUrl() : "";
        }
        else {
            videoLowResolution = mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getType().equals("video") ? mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getVideos().getLowResolution().getUrl() : "";
        }
        return videoLowResolution;
    }
    protected String getVideoStandard(int i) {
        String videoStandardResolution = "";
        if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED) {
            // Same rule as getVideoLowResolution: an empty string for non-video items and the
            // standard-resolution video URL otherwise.
            videoStandardResolution = mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getType().equals("video") ? mUsersSelfFeedParse.getUsersSelfFeedData().get(i).getVideos().getStandardResolution().getUrl() : "";
        }
        else if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_POPULAR_MEDIA) {
            videoStandardResolution = mMediaPopularParse.getMediaPopularData().get(i).getType().equals("video") ? mMediaPopularParse.getMediaPopularData().get(i).getVideos().getStandardResolution().getUrl() : "";
        }
        else if (mMediaSource == Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_RECENT) {
            videoStandardResolution = mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getType().equals("video") ? mUsersMediaRecentParse.getUsersMediaRecentData().get(i).getVideos().getStandardResolution().getUrl() : "";
        }
        else {
            videoStandardResolution = mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getType().equals("video") ? mUsersMediaLikedParse.getUsersMediaLikedData().get(i).getVideos().getStandardResolution().getUrl() : "";
        }
        return videoStandardResolution;
    }
    
    /**
     * Fetches and parses the self-feed listing with one GET. The result starts as a freshly built
     * parse object, so when the request or parsing throws, the caller gets that object instead of
     * null.
     */
    protected class GetSelfFeedTask extends AsyncTask<Void, Void, UsersSelfFeedParse> {
        private UsersSelfFeedParse mSelfFeed;
        @Override
        protected UsersSelfFeedParse doInBackground(Void... voids) {
            // The token is read when the task runs, so mSessionStore has to be assigned before
            // this task is executed.
            final String uri = InstagramAPI.getUsersSelfFeedUri(mSessionStore.getInstagramAccessToken()).toString();
            mSelfFeed = new UsersSelfFeedParse();
            try {
                // Blocking request, run on the AsyncTask worker thread.
                String response = HttpConnection.makeHttpConnection(HttpConnection.HTTP_URI_REQ_TYPE.TYPE_GET, uri);
                mSelfFeed = InstagramAPI.getUsersSelfFeed(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mSelfFeed;
        }
    }
    /**
     * Downloads one bitmap per self-feed item at the requested size. The downloads run in list
     * order and one at a time, so the total wait is the sum of the single waits.
     */
    protected class GetImagesFromSelfFeedTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {
        private ArrayList<Bitmap> list;
        private UsersSelfFeedParse selfFeed;
        private Constants.IMAGE_TYPE imageType;

        GetImagesFromSelfFeedTask(UsersSelfFeedParse selfFeed, Constants.IMAGE_TYPE imageType) {
            this.selfFeed = selfFeed;
            this.imageType = imageType;
        }
        @Override
        protected ArrayList<Bitmap> doInBackground(Void... voids) {
            list = new ArrayList<Bitmap>();
            // The bound is the outer mCount, not this feed's list size. The two match because
            // onDataSetChanged sets mCount from this same list just before it starts the task.
            for ( int i = 0; i < mCount; i++ ) {
                
                // THUMBNAIL and LOW pick those URLs. Every other IMAGE_TYPE value falls through to
                // standard resolution.
                if (imageType == Constants.IMAGE_TYPE.THUMBNAIL) {
                    String imageUrl = this.selfFeed.getUsersSelfFeedData().get(i).getImages().getThumbnail().getUrl();
                    Bitmap bm = getBitmap(imageUrl);
                    // A null bitmap from a failed load is still added, which keeps list index i
                    // aligned with item i.
                    list.add(bm);
                }
                else if (imageType == Constants.IMAGE_TYPE.LOW) {
                    String imageUrl = this.selfFeed.getUsersSelfFeedData().get(i).getImages().getLowResolution().getUrl();
                    Bitmap bm = getBitmap(imageUrl);
                    list.add(bm);
                }
                else {
                    String imageUrl = this.selfFeed.getUsersSelfFeedData().get(i).getImages().getStandardResolution().getUrl();
                    Bitmap bm = getBitmap(imageUrl);
                    list.add(bm);
                }
            }
            return list;
        }
    }
    
    /**
     * Fetches and parses popular media with one GET. On failure it returns the freshly built parse
     * object rather than null.
     */
    protected class GetMediaPopularTask extends AsyncTask<Void, Void, MediaPopularParse> {
        private MediaPopularParse mMediaPopularParse;
        @Override
        protected MediaPopularParse doInBackground(Void... voids) {
            final String uri = InstagramAPI.getMediaPopularUri(mSessionStore.getInstagramAccessToken()).toString();
            mMediaPopularParse = new MediaPopularParse();
            try {
                String response = HttpConnection.makeHttpConnection(HttpConnection.HTTP_URI_REQ_TYPE.TYPE_GET, uri);
                mMediaPopularParse = InstagramAPI.getMediaPopular(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mMediaPopularParse;
        }
    }
    /**
     * Popular-media image loader. It uses the same size choice and mCount bound as the self-feed
     * loader, and it also adds null entries.
     */
    protected class GetImagesFromMediaPopularTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {
        private ArrayList<Bitmap> list;
        private MediaPopularParse mediaPopular;
        private Constants.IMAGE_TYPE imageType;

        GetImagesFromMediaPopularTask(MediaPopularParse mediaPopular, Constants.IMAGE_TYPE imageType) {
            this.mediaPopular = mediaPopular;
            this.imageType = imageType;
        }
        @Override
        protected ArrayList<Bitmap> doInBackground(Void... voids) {
            list = new ArrayList<Bitmap>();
            // The bound relies on mCount having just been set from this same popular list.
            for ( int i = 0; i < mCount; i++ ) {

                if (imageType == Constants.IMAGE_TYPE.THUMBNAIL) {
                    list.add(getBitmap(this.mediaPopular.getMediaPopularData().get(i).getImages().getThumbnail().getUrl()));
                }
                else if (imageType == Constants.IMAGE_TYPE.LOW) {
                    list.add(getBitmap(this.mediaPopular.getMediaPopularData().get(i).getImages().getLowResolution().getUrl()));
                }
                else {
                    list.add(getBitmap(this.mediaPopular.getMediaPopularData().get(i).getImages().getStandardResolution().getUrl()));
                }
            }
            return list;
        }
    }

    /**
     * Fetches and parses liked media with one GET. On failure it returns the freshly built parse
     * object rather than null.
     */
    protected class GetMediaLikedTask extends AsyncTask<Void, Void, UsersMediaLikedParse> {
        private UsersMediaLikedParse mUsersMediaLikedParse;
        @Override
        protected UsersMediaLikedParse doInBackground(Void... voids) {
            final String uri = InstagramAPI.getMediaLikedUri(mSessionStore.getInstagramAccessToken()).toString();
            mUsersMediaLikedParse = new UsersMediaLikedParse();
            try {
                String response = HttpConnection.makeHttpConnection(HttpConnection.HTTP_URI_REQ_TYPE.TYPE_GET, uri);
                mUsersMediaLikedParse = InstagramAPI.getUsersMediaLiked(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mUsersMediaLikedParse;
        }
    }
    /**
     * Liked-media image loader. It uses the same size choice, loop bound and null handling as the
     * other loaders.
     */
    protected class GetImagesFromMediaLikedTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {
        private ArrayList<Bitmap> list;
        private UsersMediaLikedParse mediaLiked;
        private Constants.IMAGE_TYPE imageType;

        GetImagesFromMediaLikedTask(UsersMediaLikedParse mediaLiked, Constants.IMAGE_TYPE imageType) {
            this.mediaLiked = mediaLiked;
            this.imageType = imageType;
        }
        @Override
        protected ArrayList<Bitmap> doInBackground(Void... voids) {
            list = new ArrayList<Bitmap>();
            // The bound relies on mCount having just been set from this same liked list.
            for ( int i = 0; i < mCount; i++ ) {
                if (imageType == Constants.IMAGE_TYPE.THUMBNAIL) {
                    String imageUrl = this.mediaLiked.getUsersMediaLikedData().get(i).getImages().getThumbnail().getUrl();
                    Bitmap bm = getBitmap(imageUrl);
                    list.add(bm);
                }
                else if (imageType == Constants.IMAGE_TYPE.LOW) {
                    String imageUrl = this.mediaLiked.getUsersMediaLikedData().get(i).getImages().getLowResolution().getUrl();
                    Bitmap bm = getBitmap(imageUrl);
                    list.add(bm);
                }
                else {
                    String imageUrl = this.mediaLiked.getUsersMediaLikedData().get(i).getImages().getStandardResolution().getUrl();
                    Bitmap bm = getBitmap(imageUrl);
                    list.add(bm);
                }
            }
            return list;
        }
    }

    /**
     * Fetches and parses the user's recent media. Unlike the other fetch tasks, its request needs
     * both the token and the stored user id.
     */
    protected class GetMediaRecentTask extends AsyncTask<Void, Void, UsersMediaRecentParse> {
        private UsersMediaRecentParse mUsersMediaRecentParse;
        @Override
        protected UsersMediaRecentParse doInBackground(Void... voids) {
            // Both values are read from mSessionStore when the task runs, so that field has to be
            // assigned first.
            final String uri = InstagramAPI.getMediaRecentUri(mSessionStore.getInstagramAccessToken(), mSessionStore.getInstagramUserId()).toString();
            mUsersMediaRecentParse = new UsersMediaRecentParse();
            try {
                String response = HttpConnection.makeHttpConnection(HttpConnection.HTTP_URI_REQ_TYPE.TYPE_GET, uri);
                // Writes the whole response body to the debug log before parsing it.
                Log.d(TAG_INSTAWIDGET, String.format( Locale.US  , "StackRemoteViewsFactory.GetMediaRecentTask.doInBackground - resp: %s", response));                
                mUsersMediaRecentParse = InstagramAPI.getUsersMediaRecent(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mUsersMediaRecentParse;
        }
    }
    /**
     * Recent-media image loader. It uses the same size choice, loop bound and null handling as the
     * other loaders.
     */
    protected class GetImagesFromMediaRecentTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {
        private ArrayList<Bitmap> list;
        private UsersMediaRecentParse mediaRecent;
        private Constants.IMAGE_TYPE imageType;

        GetImagesFromMediaRecentTask(UsersMediaRecentParse mediaRecent, Constants.IMAGE_TYPE imageType) {
            this.mediaRecent = mediaRecent;
            this.imageType = imageType;
        }
        @Override
        protected ArrayList<Bitmap> doInBackground(Void... voids) {
            list = new ArrayList<Bitmap>();
            // The bound relies on mCount having just been set from this same recent list.
            for ( int i = 0; i < mCount; i++ ) {

                if (imageType == Constants.IMAGE_TYPE.THUMBNAIL) {
                    list.add(getBitmap(this.mediaRecent.getUsersMediaRecentData().get(i).getImages().getThumbnail().getUrl()));
                }
                else if (imageType == Constants.IMAGE_TYPE.LOW) {
                    list.add(getBitmap(this.mediaRecent.getUsersMediaRecentData().get(i).getImages().getLowResolution().getUrl()));
                }
                else {
                    list.add(getBitmap(this.mediaRecent.getUsersMediaRecentData().get(i).getImages().getStandardResolution().getUrl()));
                }
            }
            return list;
        }
    }

    /**
     * Returns the bitmap for url by reading its cache file first, and downloads into that file
     * only when the file is missing or does not decode. Returns null when the URL is malformed,
     * the connection fails or the downloaded bytes cannot be decoded.
     */
    protected Bitmap getBitmap(String url) {
        // The cache decides which local file stands for this URL. The same file is read here and
        // written by the download below.
        File f = fileCache.getFile(url);

        // from file cache
        Bitmap bm = decodeFile(f);
        // decodeFile returns null both for a missing file and for one that does not decode, so
        // either case leads to a fresh download that overwrites the file.
        if (bm != null) {
            return bm;
        }
        
        // from web
        InputStream is = null;
        HttpURLConnection httpConnection = null;
        try {
        	try {
	        	URL imageUrl = new URL(url);
	        	httpConnection = (HttpURLConnection) imageUrl.openConnection();
	        	// Each limit is 30000 ms, so one image can wait up to 30 s to connect and up to
	        	// another 30 s on each blocked read.
	        	httpConnection.setConnectTimeout(30000);
	        	httpConnection.setReadTimeout(30000);
	        	// Lets HttpURLConnection follow redirect responses itself, so the image comes from
	        	// the final location.
	        	httpConnection.setInstanceFollowRedirects(true);
	        	
	            is = httpConnection.getInputStream();
	            // The response is streamed into the cache file and then decoded from that file, so
	            // the next call for the same URL is served from disk.
	            OutputStream os = new FileOutputStream(f);
	            Utils.CopyStream(is, os);
	            os.close();
	            bm = decodeFile(f);
	            // Even with this return, the finally block below still runs, closing the input
	            // stream and disconnecting.
	            return bm;
	        } 
        	catch (Exception ex) {
                Log.e(TAG_INSTAWIDGET, String.format( Locale.US  , "StackRemoteViewsFactory.getBitmap() - %s", ex.getMessage()));
                // Any failure during connecting, copying or decoding gives null, which the image
                // tasks store as that item's entry.
                return null;
            }
        }
        finally {
	        // Runs on every exit, including the returns above. A return inside finally replaces
	        // whatever the try returned, so an IOException while closing makes the method return
	        // null even after a successful decode.
	        try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				Log.e(TAG_INSTAWIDGET, String.format( Locale.US  , "StackRemoteViewsFactory.getBitmap() - %s", e.getMessage()));
				return null;
			}
        	// Releases the connection once the stream is closed. It is skipped when opening the
        	// connection never succeeded.
        	if (httpConnection != null)
        		httpConnection.disconnect();
		}
    }
    
    /**
     * Decodes the file at f into a full-size bitmap. Returns null when the file does not exist,
     * cannot be read or does not hold a decodable image.
     */
    private Bitmap decodeFile(File f) {
        Bitmap bm;
        
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            FileInputStream stream2 = new FileInputStream(f);
            // BitmapFactory returns null instead of throwing when the bytes are not an image, and
            // getBitmap treats that null as a cache miss.
            bm = BitmapFactory.decodeStream(stream2);
            stream2.close();

            return bm;
        } 
        catch (FileNotFoundException ex) {
            // A missing file is the usual cache miss, so it is logged as a warning, not an error.
            Log.w( TAG_INSTAWIDGET, String.format( Locale.US  , "StackRemoteViewsFactory.decodeFile(File: %s) - %s", f.toString(), ex.getMessage().toString()));                                
            bm = null;
        }        
        catch (IOException ex) {
            // Any other read or close failure is logged as an error. The method still returns
            // null, so getBitmap goes on to download.
            Log.e( TAG_INSTAWIDGET, String.format( Locale.US  , "StackRemoteViewsFactory.decodeFile(File: %s) - %s", f.toString(), ex.getMessage().toString()));                                
            bm = null;
        }        
        return bm;
    }
}
