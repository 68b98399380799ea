package blue.cat.pixel.instawidget.control;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import blue.cat.pixel.instawidget.Utils.FileCache;
import blue.cat.pixel.instawidget.Utils.Utils;

/**
 * Shows images from the web in image views. Each image is fetched off the main thread, from the
 * file cache or else downloaded into it, and set on its view once decoded.
 */
public class ImageLoaderTask {

	private FileCache fileCache;

	public ImageLoaderTask(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * Shows the image at its own size.
	 */
	public void displayImage(String url, ImageView imageView, int width, int height) {
		// A square size of 0 shows the decoded bitmap unscaled.
		new LoadImage(imageView, 0).execute(url);
	}

	/**
	 * Shows the image fitted to the screen's square: as wide as the shorter of width and height.
	 */
	public void displayImageScaled(String url, ImageView imageView, int width, int height) {
		new LoadImage(imageView, Math.min(width, height)).execute(url);
	}

	private class LoadImage extends AsyncTask<String, Void, Bitmap> {
		private ImageView imageView;
		private int squareSize;

		LoadImage(ImageView imageView, int squareSize) {
			this.imageView = imageView;
			this.squareSize = squareSize;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			File f = null;
			try {
				f = fileCache.getFile(urls[0]);
				// Only a missing file is downloaded; a cached one is decoded with no network
				// request.
				if (!f.exists()) {
					HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
					InputStream is = connection.getInputStream();
					OutputStream os = new FileOutputStream(f);
					Utils.CopyStream(is, os);
					os.close();
					is.close();
					connection.disconnect();
				}
				// decodeFile gives null for a file that is not an image, and the view is then left
				// as it is.
				return BitmapFactory.decodeFile(f.getPath());
			} catch (Exception e) {
				// A failed download leaves no partial file in the cache, and no image is shown.
				Log.e("BLUE.CAT.PIXEL.INSTAWIDGET", String.format(Locale.US, "ImageLoaderTask - %s: %s", urls[0], e));
				// f is null only when getFile itself threw, so there is nothing to delete.
				if (f != null) {
					f.delete();
				}
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				if (squareSize > 0) {
					// The height keeps the aspect ratio and is rounded down: a 640 by 800 image at
					// size 480 becomes 480 by 600.
					bitmap = Bitmap.createScaledBitmap(bitmap, squareSize,
							squareSize * bitmap.getHeight() / bitmap.getWidth(), true);
				}
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
