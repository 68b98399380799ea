package homescreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.StackView;

import com.android.internal.widget.IRemoteViewsFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * STAND-IN for the home screen (the launcher) that hosts the app's widgets: Robolectric runs the
 * app as a phone would, and this does the launcher's and the user's part through the framework's
 * own calls. It places a widget as its provider's meta-data describes it, opens the configuration
 * activity, follows a link of the sign-in page in the WebView, binds the RemoteViewsService that
 * the widget's StackView names and builds its items' views, and taps one, so that the framework
 * merges the item's fill-in intent into the provider's template and sends it.
 */
public class HomeScreen {

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private static int nextWidgetId = 100;

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Places a widget of that provider and returns its id; the provider is not updated yet. */
	public static int placeWidget(Class<? extends AppWidgetProvider> provider) throws Exception {
		ComponentName component = new ComponentName(context(), provider);
		PackageManager packageManager = context().getPackageManager();
		XmlResourceParser xml = packageManager.getReceiverInfo(component, PackageManager.GET_META_DATA)
				.loadXmlMetaData(packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		while (xml.next() != XmlResourceParser.START_TAG) {
		}
		// Only initialLayout and configure are read from the meta-data here. The framework also
		// reads the sizes, the update period and the preview, which this leaves at their defaults.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = component;
		info.initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
		info.configure = new ComponentName(context().getPackageName(), xml.getAttributeValue(ANDROID, "configure"));
		int widgetId = nextWidgetId++;
		shadowOf(AppWidgetManager.getInstance(context())).addBoundWidget(widgetId, info);
		return widgetId;
	}

	/** Opens the widget's configuration activity, as a launcher does for a widget just placed. */
	public static ActivityController<? extends Activity> configure(int widgetId) throws Exception {
		ComponentName configure = AppWidgetManager.getInstance(context()).getAppWidgetInfo(widgetId).configure;
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(Class.forName(configure.getClassName()).asSubclass(Activity.class), intent)
				.setup();
	}

	/**
	 * Starts the activity that the caller started for a result, lets the user follow the link of
	 * that id on the page its WebView shows, and hands the result back to the caller.
	 */
	public static Activity signIn(Activity caller, String linkId) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		Activity login = Robolectric.buildActivity(
				Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent)
				.setup().get();
		WebView webView = findView(login.getWindow().getDecorView(), WebView.class);
		InputStream page = new URL(shadowOf(webView).getLastLoadedUrl()).openStream();
		Matcher link = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]+)\"")
				.matcher(new String(page.readAllBytes(), StandardCharsets.UTF_8));
		page.close();
		link.find();
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
		waitUntil(login::isFinishing);
		shadowOf(caller).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return login;
	}

	/** The widget's view, as the provider's last update built it, once what was sent has arrived. */
	public static View widgetView(int widgetId) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
	}

	/**
	 * Binds the RemoteViewsService that the widget's StackView names, as the adapter of a real
	 * home screen does, asks the new factory for its data as that adapter does on its worker
	 * thread, and returns the view of each item that the factory gives.
	 */
	public static List<View> showItems(int widgetId) throws Exception {
		StackView stackView = findView(widgetView(widgetId), StackView.class);
		Intent intent = ((RemoteViewsAdapter) stackView.getAdapter()).getRemoteViewsServiceIntent();
		RemoteViewsService service = (RemoteViewsService) Robolectric
				.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
				.create().get();
		IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(service.onBind(intent));
		factory.onDataSetChanged();
		final List<View> items = new ArrayList<View>();
		for (int i = 0; i < factory.getCount(); i++) {
			items.add(factory.getViewAt(i).apply(context(), stackView));
		}
		factory.onDestroy(intent);
		return items;
	}

	/**
	 * Taps an item that showItems gave. The items are shown in a StackView that carries the
	 * template that the provider set on the widget's StackView, and the click on the item is the
	 * framework's own: it merges the item's fill-in intent into that template and sends it.
	 * Returns the activity that this starts.
	 */
	public static Intent tap(int widgetId, final List<View> items, int position) throws Exception {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		StackView stackView = new StackView(context());
		stackView.setTag(findView(widgetView(widgetId), StackView.class).getTag());
		stackView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return items.get(position);
			}
		});
		stackView.setDisplayedChild(position);
		findView(items.get(position), View.class, View::hasOnClickListeners).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Runs the main looper, its clock going on as the real one does, until the condition holds,
	 * for at most ten seconds.
	 */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) {
			throw new IllegalStateException("the app did not get there in ten seconds");
		}
	}

	/** The first view of that class in a view tree. */
	public static <T extends View> T findView(View root, Class<T> type) {
		return findView(root, type, v -> true);
	}

	private static <T extends View> T findView(View root, Class<T> type, Predicate<View> test) {
		if (type.isInstance(root) && test.test(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = findView(((ViewGroup) root).getChildAt(i), type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
