/*
 * Backs the large stack widget's collection with a StackRemoteViewsLargeFactory built from the
 * application context and the adapter intent.
 */
package blue.cat.pixel.instawidget.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class StackWidgetLargeService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsLargeFactory(this.getApplicationContext(), intent);
	}
}
