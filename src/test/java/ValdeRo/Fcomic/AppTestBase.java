package ValdeRo.Fcomic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Runs the app against the comic site stand-in, from a clean /sdcard. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String SITE = "http://m.chuixue.com";
	HttpServer server;

	@Before
	public void startSite() throws IOException {
		delete(new File("/sdcard"));
		new File("/sdcard").mkdirs();
		// As on a device, a file that holds no picture decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		server = site.ComicSite.start("stubs/site/comics.txt");
	}

	@After
	public void stopSite() {
		server.stop(0);
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The showing dialog with this title, once it shows. */
	static AlertDialog dialog(String title) throws InterruptedException {
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog
						&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	static Bitmap picture(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	/** Whether a picture's first pixel has this colour, give or take what JPEG changes. */
	static boolean colour(Bitmap picture, int rgb) {
		if (picture == null)
			return false;
		int pixel = picture.getPixel(0, 0);
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) > 8)
				return false;
		return true;
	}

	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static MainActivity startMain() throws InterruptedException {
		MainActivity main = open(MainActivity.class, null);
		waitFor(() -> !main.pd.isShowing());
		return main;
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The text of each row that a list shows (title rows of the main list, or plain rows). */
	static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.comic_name);
			Object item = lv.getAdapter().getItem(i);
			rows.add(t != null ? t.getText().toString().trim()
					: item instanceof Map ? ((Map<?, ?>) item).get("name").toString() : item.toString());
		}
		return rows;
	}

	static void tap(ListView lv, int position) {
		lv.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a file through a menu's chooser, entry by entry, and gives the intent it starts. */
	static Intent pick(MainActivity main, int menu, String... names) {
		shadowOf(main).clickMenuItem(menu);
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.fc_list);
		for (String name : names)
			tap(lv, rows(lv).indexOf(name));
		return next(main);
	}

	static byte[] png(int rgb) throws IOException {
		return site.ComicSite.png(rgb);
	}

	/** Writes a .ffmcm archive: entries 0.png, 1.png, ... with these bytes. */
	static File ffmcm(String path, byte[]... pages) throws IOException {
		File f = new File(path);
		f.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < pages.length; i++) {
			zip.putNextEntry(new ZipEntry(i + ".png"));
			zip.write(pages[i]);
		}
		zip.close();
		return f;
	}
}
