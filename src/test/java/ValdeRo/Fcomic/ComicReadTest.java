/*
 * Drives the chapter reader in its two modes. Online mode takes a comicurl plus the comic and
 * chapter names. Local mode takes a .ffmcm archive, either picked through the main screen's
 * chooser or passed as path with local set. Pages are checked through the page label, written as
 * current/total and counted from 0, and through the first-pixel colour of touchView's picture. The
 * popup list and the option menu give the save, rotate, download and backup actions.
 */
package ValdeRo.Fcomic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ComicReadTest extends AppTestBase {

	/** Opens chapter n of comic 1 as the comic screen does, and waits for page 0. */
	ComicRead read(int n, String chapter) throws Exception {
		startMain();
		ComicRead reader = open(ComicRead.class, new Intent().putExtra("comicurl", "/manhua/1/" + n + ".html")
				.putExtra("cname", "风之剑客").putExtra("cchapter", chapter));
		// Expected colours here are red 0x28, green chapter×60 and blue page×50. For chapter 1
		// page 0 that is 0x280000 | 60<<8 = 0x283c00, and page 2 is 0x283c64.
		waitFor(() -> colour(shown(reader), 0x280000 | n * 60 << 8));
		return reader;
	}

	static Bitmap shown(ComicRead reader) {
		return picture(reader.touchView);
	}

	static String label(ComicRead reader) {
		return ((TextView) reader.findViewById(R.id.read_page)).getText().toString();
	}

	/** The pop button's item, as the reader lists them: 0 jump, 1 save, 2 rotate, 3 download all. */
	static void pop(ComicRead reader, int item) {
		reader.popbutton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void onlineReadingShowsAndTurnsPages() throws Exception {
		ComicRead reader = read(1, "第1话");
		assertEquals("0/3", label(reader));
		DisplayMetrics dm = reader.getResources().getDisplayMetrics();
		// At xhdpi the previous-page button is capped at a sixth of the screen width.
		assertEquals(dm.widthPixels / 6, reader.up.getMaxWidth());
		reader.down.performClick();
		waitFor(() -> colour(shown(reader), 0x283c32));
		assertEquals("1/3", label(reader));
		reader.up.performClick();
		assertEquals("0/3", label(reader));
		// Tapping the page label opens a list, and item 2 jumps straight to the third page.
		reader.findViewById(R.id.read_page).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> colour(shown(reader), 0x283c64));
		assertEquals("2/3", label(reader));
	}

	@Test
	public void pictureAskedAgainComesFromImageCache() throws Exception {
		ComicRead reader = read(1, "第1话");
		Bitmap first = shown(reader);
		reader.down.performClick();
		waitFor(() -> colour(shown(reader), 0x283c32));
		// With the site down and page 0's file deleted, going back can only succeed from memory,
		// and assertSame demands the very Bitmap that was shown first.
		server.stop(0);
		new File(Valdero.Comic + reader.imageurl.get(0).hashCode()).delete();
		reader.up.performClick();
		assertSame(first, shown(reader));
	}

	@Test
	public void localReadingUnpacksArchiveAndShowsPages() throws Exception {
		ffmcm(Valdero.backup + "风之剑客/第1话.ffmcm", png(0xff0000), png(0x00ff00));
		ComicRead reader = open(ComicRead.class, pick(startMain(), 1, "风之剑客", "第1话.ffmcm"));
		AlertDialog loaded = dialog("加载完成!");
		// The reader's touch view already takes touches while the load dialog is open.
		assertTrue(reader.touchView.onTouchEvent(ImageWatchTest.touch(MotionEvent.ACTION_DOWN, 5, 5)));
		click(loaded, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0/2", label(reader));
		assertTrue(colour(shown(reader), 0xff0000));
		reader.down.performClick();
		assertEquals("1/2", label(reader));
		assertTrue(colour(shown(reader), 0x00ff00));
		// The archive is unpacked under LocalCache into a folder named after the archive, with one
		// file per entry.
		assertTrue(new File(Valdero.LocalCache + "第1话.ffmcm/1.png").isFile());
		// In local mode the download item leaves the reader on the same page.
		pop(reader, 3);
		assertEquals("1/2", label(reader));
	}

	@Test
	public void chapterPageWithoutPicturesShowsLoadError() throws Exception {
		startMain();
		// A cached chapter page that names a title but lists no pictures is reported as a network
		// failure.
		Valdero.stringtosd("chapterTitle: '空章'", Valdero.NetPage + (SITE + "/manhua/1/2.html").hashCode());
		open(ComicRead.class, new Intent().putExtra("comicurl", "/manhua/1/2.html"));
		assertEquals("请检查你的网络*_*", shadowOf(dialog("加载失败@_©")).getMessage().toString());
	}

	@Test
	public void damagedArchiveShowsError() throws Exception {
		new File(Valdero.backup).mkdirs();
		Files.write(new File(Valdero.backup + "坏.ffmcm").toPath(), "not a zip".getBytes());
		ComicRead reader = open(ComicRead.class, pick(startMain(), 1, "坏.ffmcm"));
		assertEquals("可能文件受损*_*", shadowOf(dialog("加载失败@_©")).getMessage().toString());
		// A file that is not a zip leaves the page list unset.
		assertTrue(reader.imageurl == null);
	}

	@Test
	public void savePictureWritesNamedPngOrToastsFailure() throws Exception {
		ComicRead reader = read(1, "第1话");
		pop(reader, 1);
		AlertDialog ask = dialog("保存图片");
		EditText name = (EditText) ((LinearLayout) shadowOf(ask).getView()).getChildAt(0);
		// The suggested name joins the comic and chapter with an underscore and appends the page
		// index.
		assertEquals("风之剑客_第1话0", name.getText().toString());
		name.setText("我的图");
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(Valdero.imgpath + "我的图.png").length() > 0);

		// This chapter's only picture never arrives, yet the label reads 0/1, and saving before
		// any picture is shown fails with a toast.
		Valdero.stringtosd("chapterTitle: '坏章', 'http://m.chuixue.com/pic/1/2/9.png'",
				Valdero.NetPage + (SITE + "/manhua/1/2.html").hashCode());
		ComicRead empty = open(ComicRead.class, new Intent().putExtra("comicurl", "/manhua/1/2.html"));
		waitFor(() -> "0/1".equals(label(empty)));
		pop(empty, 1);
		click(dialog("保存图片"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("保存失败！！图片可能还没加载完€_€", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotateAsksForOtherOrientation() throws Exception {
		ComicRead reader = read(1, "第1话");
		pop(reader, 2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
	}

	@Test
	public void downloadAllGetsCurrentChapter() throws Exception {
		ComicRead reader = read(2, "第2话");
		shadowOf(reader).clickMenuItem(1);
		assertEquals("下载:风之剑客 第2话成功\n", shadowOf(dialog("下载完成!")).getMessage().toString());
		// Every page URL of the chapter must have its file in the picture cache.
		for (String url : reader.imageurl)
			assertTrue(new File(Valdero.Comic + url.hashCode()).isFile());
	}

	@Test
	public void backupZipsCachedPagesForLocalReading() throws Exception {
		ComicRead reader = read(1, "第1话");
		pop(reader, 3);
		click(dialog("下载完成!"), AlertDialog.BUTTON_NEGATIVE);
		File archive = new File(Valdero.backup + "风之剑客/第1话.ffmcm");
		// A folder at the archive's path makes the backup fail. Once that folder is removed, the
		// backup writes entries 0.png, 1.png and 2.png in page order with the cached bytes, and
		// the archive then opens as a three-page local chapter.
		archive.mkdirs();
		shadowOf(reader).clickMenuItem(2);
		click(dialog("备份错误@_©"), AlertDialog.BUTTON_NEGATIVE);
		archive.delete();
		shadowOf(reader).clickMenuItem(2);
		assertEquals("备份完了!", shadowOf(dialog(">_<")).getMessage().toString());
		try (ZipFile zip = new ZipFile(archive)) {
			List<String> names = new ArrayList<String>();
			zip.stream().forEach(e -> names.add(e.getName()));
			assertEquals(List.of("0.png", "1.png", "2.png"), names);
			for (int p = 0; p < 3; p++)
				assertArrayEquals(Files.readAllBytes(new File(Valdero.Comic + reader.imageurl.get(p).hashCode()).toPath()),
						zip.getInputStream(zip.getEntry(p + ".png")).readAllBytes());
		}
		ComicRead local = open(ComicRead.class, new Intent().putExtra("local", true).putExtra("path", archive.getPath()));
		click(dialog("加载完成!"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0/3", label(local));
	}
}
