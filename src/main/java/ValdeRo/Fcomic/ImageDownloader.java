package ValdeRo.Fcomic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Puts a picture into an ImageView: from ImageCache when the URL was decoded before, otherwise the
 * view shows R.drawable.loading while a worker stores the picture through Valdero.downloadimage
 * (as Valdero.Comic + url.hashCode()) and decodes that file; the UI thread then sets it. The view
 * keeps the URL it last asked for as its tag, so a late picture does not replace a newer one. A
 * failed fetch leaves the loading picture in place.
 */
public class ImageDownloader {
	ImageCache cache = new ImageCache();
	Handler loadedh = new LoadedHandler();

	// The callers hand in their screen; the pictures need none of it.
	ImageDownloader(Context context) {
	}

	void download(String url, ImageView view) {
		cache.resetPurgeTimer();
		view.setTag(url);
		Bitmap bitmap = cache.getBitmapFromCache(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageResource(R.drawable.loading);
		new Thread(new ImageLoadTask(url, view)).start();
	}

	class ImageLoadTask implements Runnable {
		final String url;
		final ImageView view;
		Bitmap bitmap;

		ImageLoadTask(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}

		public void run() {
			if (Valdero.downloadimage(url)) {
				bitmap = BitmapFactory.decodeFile(Valdero.Comic + url.hashCode());
			}
			loadedh.sendMessage(loadedh.obtainMessage(1, this));
		}
	}

	class LoadedHandler extends Handler {
		public void handleMessage(Message msg) {
			ImageLoadTask task = (ImageLoadTask) msg.obj;
			if (task.bitmap != null) {
				cache.addBitmapToCache(task.url, task.bitmap);
				if (task.url.equals(task.view.getTag())) {
					task.view.setImageBitmap(task.bitmap);
				}
			}
			super.handleMessage(msg);
		}
	}
}
