package blue.cat.pixel.instawidget.Utils;

import java.io.File;

import android.content.Context;

/**
 * Downloaded images, kept in the app's cache folder, one file per address.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
	}

	/**
	 * The file for that address, named from the address's hash; it may not exist yet.
	 */
	public File getFile(String url) {
		// The name is the hash in decimal and may begin with a minus sign.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
