/*
 * Opens a saved picture in the image viewer through the main screen's chooser. It then drives the
 * viewer's TouchView with built touch events to check dragging and pinch zoom, and uses its menu
 * to check sharing the file.
 */
package ValdeRo.Fcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ImageWatchTest extends AppTestBase {

	static MotionEvent touch(int action, float... xy) {
		// xy holds x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on in order. For
		// example, touch(ACTION_POINTER_DOWN, 100, 100, 120, 120) gives two pointers.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pictureShowsDragsZoomsAndShares() throws Exception {
		MainActivity main = startMain();
		File picture = new File(Valdero.imgpath + "p.png");
		Files.write(picture.toPath(), png(0x3366cc));
		ImageWatch watch = open(ImageWatch.class, pick(main, 2, "p.png"));
		TouchView view = (TouchView) watch.findViewById(R.id.imagewatch);
		assertTrue(colour(picture(view), 0x3366cc));

		int left = view.getLeft();
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 60));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 70, 70));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 70, 70));
		// Two moves of 10 px each after the press shift the view's left edge by 10 in total.
		assertEquals(left + 10, view.getLeft());

		int width = view.getWidth();
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 120, 120));
		// The fingers move from about 28 px apart to about 57 px apart, so the view must grow.
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 90, 130, 130));
		assertTrue(view.getWidth() > width);

		// Menu item 1 shares the file: it starts a chooser wrapping a send Intent whose stream is
		// the file's Uri.
		shadowOf(watch).clickMenuItem(1);
		Intent chooser = next(watch);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
