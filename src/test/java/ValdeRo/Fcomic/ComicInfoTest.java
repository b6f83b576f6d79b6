/*
 * Drives the comic detail screen through Intents that carry a site-relative URL such as
 * /manhua/1/. The tests then check what the screen shows, which dialogs and Intents it raises, and
 * which files it leaves under the app folders. Pictures are judged by the files named
 * Valdero.Comic plus the URL's hash and by first-pixel colour. Pages are judged by NetPage files,
 * which several tests overwrite to force a given page content. startMain runs first so that the
 * main screen has made the app folders.
 */
package ValdeRo.Fcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ComicInfoTest extends AppTestBase {

	/** Opens comic 1 as a row of the main list does, and waits until its page has loaded. */
	ComicInfo openComic() throws Exception {
		startMain();
		ComicInfo info = open(ComicInfo.class, new Intent().putExtra("url", "/manhua/1/"));
		// Comic 1's cover has a first pixel of 0x280000, so waiting for that colour means the page
		// was parsed and the cover was downloaded and set.
		waitFor(() -> colour(picture(info.icon), 0x280000));
		return info;
	}

	static String text(ComicInfo info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	static boolean cached(String picture) {
		return new File(Valdero.Comic + picture.hashCode()).isFile();
	}

	@Test
	public void loadFillsNameCoverTextsAndChapters() throws Exception {
		ComicInfo info = openComic();
		assertEquals("风之剑客", text(info, R.id.info_name));
		assertTrue(text(info, R.id.info_info).contains("风之剑客的故事,共3话"));
		assertTrue(text(info, R.id.info_msg).contains("状态:完结 共3话"));
		assertEquals(Arrays.asList("第1话", "第2话", "第3话"), rows(info.lall));
		assertTrue(cached(SITE + "/cover/1.png"));
		// The help dialog appears on this first opening. Counting the dialogs before the second
		// opening lets the check look only at dialogs shown afterwards, where no help dialog may
		// appear.
		click(dialog("帮助"), AlertDialog.BUTTON_NEGATIVE);
		int shown = ShadowDialog.getShownDialogs().size();
		open(ComicInfo.class, new Intent().putExtra("url", "/manhua/1/"));
		assertTrue(ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()).stream()
				.noneMatch(d -> "帮助".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
	}

	@Test
	public void failedLoadOffersRetryAndCancel() throws Exception {
		startMain();
		server.stop(0);
		ComicInfo info = open(ComicInfo.class, new Intent().putExtra("url", "/manhua/3/"));
		AlertDialog failed = dialog("加载失败@_©");
		// The site comes back before the negative button is clicked, so that button's retry can
		// load the page.
		server = site.ComicSite.start("stubs/site/comics.txt");
		click(failed, AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> "龙城物语".equals(text(info, R.id.info_name)));

		server.stop(0);
		ComicInfo other = open(ComicInfo.class, new Intent().putExtra("url", "/manhua/4/"));
		waitFor(() -> !other.pd.isShowing());
		// The neutral button on the failure dialog closes the screen.
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(other.isFinishing());

		// The site is still down, and a cached page under NetPage plus the hash of the full URL
		// holds none of the comic's details, so this opening must also end in the failure dialog.
		Valdero.stringtosd("<html>出错了</html>", Valdero.NetPage + (SITE + "/manhua/5/").hashCode());
		open(ComicInfo.class, new Intent().putExtra("url", "/manhua/5/"));
		assertTrue(dialog("加载失败@_©").isShowing());
	}

	@Test
	public void addToShelfSavesComic() throws Exception {
		ComicInfo info = openComic();
		info.add.performClick();
		assertEquals("加入书架成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("风之剑客"), new MyBook().getTitle());
		assertEquals(Arrays.asList(SITE + "/manhua/1/"), new MyBook().getLink());
	}

	@Test
	public void refreshReloadsPageFromSite() throws Exception {
		ComicInfo info = openComic();
		String cached = Valdero.NetPage + info.url.hashCode();
		// Renaming the comic in the cached page proves that the refresh button reads the site
		// again rather than the cache.
		Valdero.stringtosd(Valdero.sdtoString(cached).replace("<h1>风之剑客", "<h1>旧名字"), cached);
		info.ref.performClick();
		waitFor(() -> !info.pd.isShowing());
		assertEquals("风之剑客", text(info, R.id.info_name));
		// Splitting on the status label and counting the pieces checks that the label appears
		// once, so a refresh replaces the text instead of adding to it. For example, a text
		// holding the label twice splits into three pieces, which gives 2.
		assertEquals(1, text(info, R.id.info_msg).split("状态").length - 1);
	}

	@Test
	public void coverTapOpensCachedCoverInViewer() throws Exception {
		ComicInfo info = openComic();
		info.icon.performClick();
		Intent it = next(info);
		assertEquals(ImageWatch.class.getName(), it.getComponent().getClassName());
		// The viewer gets the cover's cached file, not its URL.
		assertEquals(Valdero.Comic + (SITE + "/cover/1.png").hashCode(), it.getStringExtra("path"));
	}

	@Test
	public void chapterTapReadsOnlineOrOffersBackup() throws Exception {
		ComicInfo info = openComic();
		tap(info.lall, 1);
		Intent it = next(info);
		assertEquals(ComicRead.class.getName(), it.getComponent().getClassName());
		assertEquals("/manhua/1/2.html", it.getStringExtra("comicurl"));
		assertEquals("风之剑客", it.getStringExtra("cname"));
		assertEquals("第2话", it.getStringExtra("cchapter"));

		// A .ffmcm file under backup/<comic name>/<chapter title> turns the same tap into a
		// question. The negative button reads that file locally, and the neutral one still reads
		// online.
		File backup = ffmcm(Valdero.backup + "风之剑客/第2话.ffmcm", png(0x0000ff));
		tap(info.lall, 1);
		click(dialog("发现备份"), AlertDialog.BUTTON_NEGATIVE);
		it = next(info);
		assertTrue(it.getBooleanExtra("local", false));
		assertEquals(backup.getAbsolutePath(), it.getStringExtra("path"));
		tap(info.lall, 1);
		click(dialog("发现备份"), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("/manhua/1/2.html", next(info).getStringExtra("comicurl"));
	}

	@Test
	public void chapterLongPressDownloadsItsPages() throws Exception {
		ComicInfo info = openComic();
		// The long press goes straight to the listener at row 0. The report names the comic and
		// the chapter, and all three pages of chapter 1 must then be in the picture cache.
		info.lall.getOnItemLongClickListener().onItemLongClick(info.lall, null, 0, 0);
		AlertDialog done = dialog("下载完成!");
		assertEquals("下载:风之剑客 第1话成功\n", shadowOf(done).getMessage().toString());
		for (int p = 0; p < 3; p++)
			assertTrue(cached(SITE + "/pic/1/1/" + p + ".png"));
	}

	@Test
	public void batchDownloadGetsPickedChaptersAndReportsFailedPage() throws Exception {
		ComicInfo info = openComic();
		info.moredownload.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = (ListView) shadowOf(picker).getView();
		// Taps toggle chapters in the picker: picked rows turn red and the others stay black, as
		// rows 2 and 1 show.
		tap(lv, 0);
		tap(lv, 2);
		assertEquals(0xffff0000, ((TextView) lv.getAdapter().getView(2, null, lv)).getCurrentTextColor());
		assertEquals(0xff000000, ((TextView) lv.getAdapter().getView(1, null, lv)).getCurrentTextColor());
		click(picker, AlertDialog.BUTTON_POSITIVE);
		assertEquals("下载:风之剑客 第1话成功\n下载:风之剑客 第3话成功\n", shadowOf(dialog("下载完成!")).getMessage().toString());
		assertTrue(cached(SITE + "/pic/1/3/1.png"));
		// Chapter 2 was not picked, so none of its pages were fetched.
		assertFalse(cached(SITE + "/pic/1/2/0.png"));

		// The cached chapter-2 page now lists one picture the site serves and one it does not. The
		// report uses the page's chapterTitle and numbers pictures from 0, so the second picture
		// shows as 1.
		Valdero.stringtosd("chapterTitle: '坏章', 'http://m.chuixue.com/pic/1/2/0.png','http://m.chuixue.com/pic/1/2/7.png'",
				Valdero.NetPage + (SITE + "/manhua/1/2.html").hashCode());
		info.moredownload.performClick();
		picker = ShadowAlertDialog.getLatestAlertDialog();
		tap((ListView) shadowOf(picker).getView(), 1);
		click(picker, AlertDialog.BUTTON_POSITIVE);
		assertEquals("坏章\n第1张漫画失败", shadowOf(dialog("下载失败!")).getMessage().toString());
	}
}
