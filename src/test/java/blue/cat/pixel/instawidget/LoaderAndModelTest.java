/*
 * Checks the app's loading and parsing against a photo service that runs for each test. The loader
 * tests build a CallRestFullServiceTask for one API type and read its ServiceResponse. That
 * response holds either the typed parse from getData or an exception with the service's message.
 * The model tests feed hand-written JSON directly to the parse classes, MediaData and
 * InstagramAPI. The ids and names helpers reduce parsed lists to media ids or user names, so a
 * whole list and its order can be checked in one assertion.
 */
package blue.cat.pixel.instawidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import blue.cat.pixel.instawidget.control.CallRestFullServiceTask;
import blue.cat.pixel.instawidget.control.CallRestFullServiceTask.API_TYPE;
import blue.cat.pixel.instawidget.model.CommentsParse;
import blue.cat.pixel.instawidget.model.Constants;
import blue.cat.pixel.instawidget.model.FollowedByParse;
import blue.cat.pixel.instawidget.model.FollowsParse;
import blue.cat.pixel.instawidget.model.LikesParse;
import blue.cat.pixel.instawidget.model.LocationsMediaRecentParse;
import blue.cat.pixel.instawidget.model.LocationsParse;
import blue.cat.pixel.instawidget.model.LocationsSearchParse;
import blue.cat.pixel.instawidget.model.MediaData;
import blue.cat.pixel.instawidget.model.MediaParse;
import blue.cat.pixel.instawidget.model.MediaPopularParse;
import blue.cat.pixel.instawidget.model.MediaSearchParse;
import blue.cat.pixel.instawidget.model.ServiceResponse;
import blue.cat.pixel.instawidget.model.ServiceUnsuccessException;
import blue.cat.pixel.instawidget.model.TagsMediaRecentParse;
import blue.cat.pixel.instawidget.model.TagsParse;
import blue.cat.pixel.instawidget.model.TagsSearchParse;
import blue.cat.pixel.instawidget.model.UsersData;
import blue.cat.pixel.instawidget.model.UsersMediaLikedParse;
import blue.cat.pixel.instawidget.model.UsersMediaRecentParse;
import blue.cat.pixel.instawidget.model.UsersParse;
import blue.cat.pixel.instawidget.model.UsersSearchParse;
import blue.cat.pixel.instawidget.model.UsersSelfFeedParse;
import blue.cat.pixel.instawidget.model.instagram.InstagramAPI;
import photoservice.PhotoServiceStandIn;

/** J12, the loader's nine API types against the stand-in, and J13, the model's parsers. */
@RunWith(RobolectricTestRunner.class)
public class LoaderAndModelTest {

	/**
	 * Started anew before each test and stopped after it, so no test sees the service left running
	 * by another.
	 */
	private PhotoServiceStandIn photoService;

	@Before
	public void startService() throws Exception {
		photoService = PhotoServiceStandIn.start();
	}

	@After
	public void stopService() {
		photoService.stop();
	}

	/**
	 * Calls loadInBackground directly on the test thread, without a loader manager, so the
	 * response is ready when the call returns; params are passed on in the order the API type
	 * expects, such as token then user or media id.
	 */
	private ServiceResponse load(API_TYPE type, Object... params) {
		return new CallRestFullServiceTask(RuntimeEnvironment.getApplication(), type, params).loadInBackground();
	}

	private static List<String> ids(List<? extends MediaData> media) {
		List<String> ids = new ArrayList<String>();
		for (MediaData item : media) {
			ids.add(item.getId());
		}
		return ids;
	}

	private static List<String> names(List<? extends UsersData> users) {
		List<String> names = new ArrayList<String>();
		for (UsersData user : users) {
			names.add(user.getUsername());
		}
		return names;
	}

	@Test
	public void theLoaderLoadsEachApiTypeIntoItsParseClass() {
		String token = photoService.tokenOf("ana");

		// The token is ana's; "1002" is the user whose followers or followings are asked for.
		assertEquals(List.of("ana", "carla"), names(((FollowedByParse) load(API_TYPE.TYPE_FOLLOWED_BY, token, "1002").getData()).getFollowedByData()));
		assertEquals(List.of("ana"), names(((FollowsParse) load(API_TYPE.TYPE_FOLLOWING, token, "1002").getData()).getFollowsData()));
		// The single media parse keeps the like and comment counts and the caller's own like flag;
		// m04 has 3 likes, 23 comments and is liked by ana.
		MediaData media = ((MediaParse) load(API_TYPE.TYPE_MEDIA, token, "m04").getData()).getMediaData();
		assertEquals("m04", media.getId());
		assertEquals(3, media.getLikes().getCount());
		assertEquals(23, media.getComments().getCount());
		assertTrue(media.getUserHasLiked());
		// The expected order is the service's own order, kept as the parser read it.
		assertEquals(List.of("m04", "m01", "m03", "m08", "m02", "m06", "m07", "m05"),
				ids(((MediaPopularParse) load(API_TYPE.TYPE_MEDIA_POPULAR, token).getData()).getMediaPopularData()));
		assertEquals(List.of("m03", "m06"),
				ids(((UsersMediaRecentParse) load(API_TYPE.TYPE_MEDIA_RECENT, token, "1001").getData()).getUsersMediaRecentData()));
		assertEquals(List.of("m01", "m04", "m07", "m08"),
				ids(((UsersMediaLikedParse) load(API_TYPE.TYPE_MEDIA_LIKE, token).getData()).getUsersMediaLikedData()));
		// All 23 comments counted on m04 above come back as parsed entries.
		assertEquals(23, ((CommentsParse) load(API_TYPE.TYPE_COMMENTS, token, "m04").getData()).getCommentsData().size());
		assertEquals(List.of("ana", "carla"), names(((LikesParse) load(API_TYPE.TYPE_LIKE, token, "m01").getData()).getLikesData()));
		assertEquals(List.of("m01", "m02", "m04", "m05", "m07", "m08"),
				ids(((UsersSelfFeedParse) load(API_TYPE.TYPE_USERS_SELF_FEED, token).getData()).getUsersSelfFeedData()));
	}

	@Test
	public void theLoaderHandsBackTheServicesErrorAndNoData() {
		// "unknown" is a token the service does not accept, so the refusal's message ends up in
		// the exception and getData stays null.
		ServiceResponse badToken = load(API_TYPE.TYPE_USERS_SELF_FEED, "unknown");
		assertTrue(badToken.getException() instanceof ServiceUnsuccessException);
		assertEquals("The access_token provided is invalid.", badToken.getException().getMessage());
		assertNull(badToken.getData());

		ServiceResponse badId = load(API_TYPE.TYPE_MEDIA, photoService.tokenOf("ana"), "m99");
		assertEquals("invalid media id", badId.getException().getMessage());
		assertNull(badId.getData());

		// With one null argument it binds to type and params is an empty array, so the task
		// refuses before any call is made.
		assertEquals("Type empty!", load(null).getException().getMessage());
	}

	@Test
	public void listParsersTakeAnArrayOrOneObjectAndSkipWhatIsNotAnObject() throws Exception {
		// Each function wraps one list parser so that every parser gets the same four inputs in
		// the loop below.
		List<Function<JSONObject, List<?>>> parsers = List.of(
				json -> new LikesParse(json).getLikesData(),
				json -> new CommentsParse(json).getCommentsData(),
				json -> new FollowsParse(json).getFollowsData(),
				json -> new FollowedByParse(json).getFollowedByData(),
				json -> new LocationsMediaRecentParse(json).getLocationsMediaRecentData(),
				json -> new LocationsSearchParse(json).getLocationsSearchData(),
				json -> new MediaPopularParse(json).getMediaPopularData(),
				json -> new MediaSearchParse(json).getMediaSearchData(),
				json -> new TagsMediaRecentParse(json).getTagsMediaRecentData(),
				json -> new TagsSearchParse(json).getTagsSearchData(),
				json -> new UsersMediaLikedParse(json).getUsersMediaLikedData(),
				json -> new UsersMediaRecentParse(json).getUsersMediaRecentData(),
				json -> new UsersSearchParse(json).getUsersSearchData(),
				json -> new UsersSelfFeedParse(json).getUsersSelfFeedData());
		for (Function<JSONObject, List<?>> parser : parsers) {
			// The array holds two objects, a number and a string, and only the two objects are
			// kept.
			assertEquals(2, parser.apply(new JSONObject("{\"data\":[{\"id\":\"1\"},7,\"x\",{\"id\":\"2\"}]}")).size());
			// A single object under data, not wrapped in an array, gives a list of one.
			assertEquals(1, parser.apply(new JSONObject("{\"data\":{\"id\":\"1\"}}")).size());
			// A data value that is neither array nor object gives an empty list rather than null.
			assertEquals(0, parser.apply(new JSONObject("{\"data\":\"x\"}")).size());
			// A null JSONObject gives a null list, not an empty one.
			assertNull(parser.apply(null));
		}
	}

	@Test
	public void aMissingMetaIsBuiltFromNullButForMediaSearch() throws Exception {
		// One object carries a name, a username and an id, so location, user and tag parsers can
		// all read it; it has no meta and no pagination.
		JSONObject noMeta = new JSONObject("{\"data\":{\"name\":\"Lisbon\",\"username\":\"ana\",\"id\":\"m1\"}}");

		// MediaSearchParse leaves meta null when it is absent, while the parsers below build a
		// meta whose code is 0.
		assertNull(new MediaSearchParse(noMeta).getMeta());
		assertEquals(0, new MediaParse(noMeta).getMeta().getCode());
		assertEquals(0, new UsersMediaRecentParse(noMeta).getMeta().getCode());
		assertEquals("Lisbon", new LocationsParse(noMeta).getLocationsData().getName());
		assertEquals("ana", new UsersParse(noMeta).getUsersData().getUsername());
		assertEquals("Lisbon", new TagsParse(noMeta).getTagsData().getName());
		assertEquals(200, new CommentsParse(new JSONObject("{\"meta\":{\"code\":200}}")).getMeta().getCode());
		// Missing pagination still yields an object, with a null next URL.
		assertNull(new UsersMediaRecentParse(noMeta).getPagination().getNextUrl());
	}

	@Test
	public void aMediaItemWithoutLocationVideosOrFilterStillHasItsParts() throws Exception {
		// The item has no location, videos or thumbnail, its filter is a JSON null, and
		// user_has_liked is absent.
		MediaData image = new MediaData(new JSONObject("{\"id\":\"m1\",\"type\":\"image\",\"filter\":null,"
				+ "\"created_time\":\"1400000000\",\"user\":{\"username\":\"ana\"},"
				+ "\"images\":{\"low_resolution\":{\"url\":\"http://x/low.png\"}},"
				+ "\"likes\":{\"count\":5,\"data\":[{\"username\":\"bruno\"}]},"
				+ "\"comments\":{\"count\":1,\"data\":[{\"text\":\"hi\",\"from\":{\"username\":\"carla\"}}]}}"));

		// Missing parts come back as empty objects whose fields are null, so these chained getters
		// do not throw.
		assertNull(image.getLocation().getName());
		assertNull(image.getVideos().getStandardResolution().getUrl());
		assertNull(image.getImages().getThumbnail().getUrl());
		assertEquals("http://x/low.png", image.getImages().getLowResolution().getUrl());
		// The JSON null filter is read as the four-letter string "null", not as a Java null.
		assertEquals("null", image.getFilter());
		assertEquals("1400000000", image.getCreatedTime());
		assertEquals(5, image.getLikes().getCount());
		assertEquals("bruno", image.getLikes().getLikesData().get(0).getUsername());
		assertEquals("carla", image.getComments().getCommentsData().get(0).getFrom().getUsername());
		// An absent user_has_liked reads as false.
		assertEquals(false, image.getUserHasLiked());
	}

	@Test
	public void theApiThrowsTheServicesMessageUnlessTheCallerReadsTheMetaItself() throws Exception {
		// A refusal with code 400 and an error message, and no data.
		String refused = "{\"meta\":{\"code\":400,\"error_type\":\"APINotFoundError\",\"error_message\":\"invalid media id\"}}";
		try {
			// getMedia checks the meta and throws with the service's error_message.
			InstagramAPI.getMedia(refused);
			throw new AssertionError("no exception");
		} catch (ServiceUnsuccessException e) {
			assertEquals("invalid media id", e.getMessage());
		}
		// getLikes and getComments do not throw and hand back the parse, leaving the caller to
		// read code 400 from its meta.
		assertEquals(400, InstagramAPI.getLikes(refused).getMeta().getCode());
		assertEquals(400, InstagramAPI.getComments(refused).getMeta().getCode());
	}

	@Test
	public void aStoredSourceValueNamesItsSourceAndAnUnknownOneNone() {
		// getNameValue maps a stored int back to its source: 1 is the self feed and 4 the liked
		// media, while 7 maps to no source and gives null.
		assertEquals(Constants.APP_MEDIA_SOURCE.TYPE_SELF_FEED, Constants.APP_MEDIA_SOURCE.getNameValue(1));
		assertEquals(Constants.APP_MEDIA_SOURCE.TYPE_MEDIA_LIKED, Constants.APP_MEDIA_SOURCE.getNameValue(4));
		assertNull(Constants.APP_MEDIA_SOURCE.getNameValue(7));
	}
}
