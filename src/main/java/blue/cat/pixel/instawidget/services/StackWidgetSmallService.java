/*
 * Backs the small stack widget's collection with a StackRemoteViewsSmallFactory built from the
 * application context and the adapter intent.
 */
package blue.cat.pixel.instawidget.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class StackWidgetSmallService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsSmallFactory(this.getApplicationContext(), intent);
	}
}
