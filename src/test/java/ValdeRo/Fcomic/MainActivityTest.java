/*
 * Exercises the main screen from a fresh start. It covers the one-time notice, the app folders,
 * the front-page lists and the shelf, search, both file choosers, refresh, cache clearing, about,
 * the landscape setting and exit. Menu actions are clicked by item number through the activity
 * shadow. The preferences file and MyBook are read back to check what the screen saved.
 */
package ValdeRo.Fcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
	/**
	 * Title of the one-time notice dialog, which notices() matches on.
	 */
	static final String NOTICE = "*@￥©€£^®℃#2015-11-13";

	static SharedPreferences prefs() {
		// The preferences file and the notice flag key share this name.
		return RuntimeEnvironment.getApplication().getSharedPreferences("FComic1.4", 0);
	}

	static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.main_list);
	}

	static long notices() {
		// Counts every notice dialog shown during the test, across all activities started in it.
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> NOTICE.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
	}

	@Test
	public void startShowsNoticeOnceMakesFoldersAndOffersDailyUpdate() throws Exception {
		startMain();
		click(dialog(NOTICE), AlertDialog.BUTTON_NEGATIVE);
		// Dismissing the notice stores the flag that keeps it from showing again. The final count
		// of 1 after a second start checks that.
		assertTrue(prefs().getBoolean("FComic1.4", false));
		for (String dir : new String[] { Valdero.NetPage, Valdero.Comic, Valdero.backup, Valdero.imgpath })
			assertTrue(dir, new File(dir).isDirectory());

		// A cached front page under NetPage plus the hash of MainActivity.main is shown first,
		// before any update, and its single row proves that the cache was used.
		Valdero.stringtosd("<a href=\"/manhua/9/\"><h3>旧首页</h3><p>旧</p></a>", Valdero.NetPage + MainActivity.main.hashCode());
		// A stored last-update time of 1 makes the next start offer the update prompt. Accepting
		// it with the negative button reloads the page from the site.
		prefs().edit().putLong("lasttime", 1).commit();
		MainActivity again = startMain();
		assertEquals(Arrays.asList("旧首页"), rows(list(again)));
		click(dialog("更新提示"), AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> !again.pd.isShowing());
		assertEquals("风之剑客", rows(list(again)).get(0));
		assertEquals(1, notices());
	}

	@Test
	public void frontPageShowsHotFirstAndSwitchesLists() throws Exception {
		MainActivity main = startMain();
		ListView lv = list(main);
		// The hot list comes first and holds 11 rows. The second line of each row gives the status
		// and the latest chapter.
		assertEquals(11, rows(lv).size());
		assertEquals("星海少年", rows(lv).get(1));
		assertEquals("连载 更新至第2话", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.comic_now)).getText().toString().trim());
		main.findViewById(R.id.end).performClick();
		assertEquals(Arrays.asList("风之剑客", "龙城物语", "铁拳传说", "雪国列车长", "火焰学园", "月光剑士", "山海奇谈",
				"棋圣少年", "少年侦探团", "少年剑士", "机甲战记"), rows(lv));
		main.findViewById(R.id.color).performClick();
		assertEquals(Arrays.asList("星海少年", "海上的猫", "青空之下", "夏日物语", "魔法学徒"), rows(lv));
		main.findViewById(R.id.hot).performClick();
		assertEquals("风之剑客", rows(lv).get(0));
	}

	@Test
	public void frontPageFailureDismissesProgressAndShowsError() throws Exception {
		server.stop(0);
		MainActivity main = startMain();
		// With the site down, the progress dialog must still close and the error dialog must show.
		// The hot list then stays empty.
		assertFalse(main.pd.isShowing());
		assertTrue(dialog("*_*,)").isShowing());
		main.findViewById(R.id.hot).performClick();
		assertEquals(0, rows(list(main)).size());
	}

	@Test
	public void rowOfEachListOpensItsComic() throws Exception {
		MainActivity main = startMain();
		// Buttons and expected links pair by index, and row 2 of each list opens its own comic.
		int[] buttons = { R.id.hot, R.id.end, R.id.color };
		String[] links = { "/manhua/3/", "/manhua/4/", "/manhua/8/" };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			tap(list(main), 2);
			Intent it = next(main);
			assertEquals(ComicInfo.class.getName(), it.getComponent().getClassName());
			assertEquals(links[i], it.getStringExtra("url"));
		}
	}

	@Test
	public void myComicsListOpenAndDelete() throws Exception {
		MainActivity main = startMain();
		MyBook book = new MyBook();
		// MyBook is filled directly, and the shelf button then lists the titles in the order they
		// were added.
		book.add("龙城物语", SITE + "/manhua/3/");
		book.add("铁拳传说", SITE + "/manhua/4/");
		main.findViewById(R.id.mycomic).performClick();
		assertEquals(Arrays.asList("龙城物语", "铁拳传说"), rows(list(main)));
		tap(list(main), 1);
		assertEquals("/manhua/4/", next(main).getStringExtra("url"));

		// The long-press listener returns true, consuming the press. Its menu is titled with the
		// comic and has delete first, which removes the comic from both the list and MyBook's
		// stored titles and links.
		assertTrue(list(main).getOnItemLongClickListener().onItemLongClick(list(main), null, 0, 0));
		AlertDialog menu = dialog("龙城物语");
		assertEquals("删除", shadowOf(menu).getItems()[0].toString());
		shadowOf(menu).clickOnItem(0);
		assertEquals(Arrays.asList("铁拳传说"), rows(list(main)));
		assertEquals(Arrays.asList("铁拳传说"), new MyBook().getTitle());
		assertEquals(Arrays.asList(SITE + "/manhua/4/"), new MyBook().getLink());
		list(main).getOnItemLongClickListener().onItemLongClick(list(main), null, 0, 0);
		shadowOf(dialog("铁拳传说")).clickOnItem(0);
		assertEquals(0, rows(list(main)).size());
	}

	@Test
	public void searchButtonsOpenSearchInTheirModes() throws Exception {
		MainActivity main = startMain();
		((EditText) main.findViewById(R.id.main_searchtext)).setText("物语");
		main.findViewById(R.id.main_search).performClick();
		Intent first = next(main);
		// The second search button differs only in the searchmode extra, 2 instead of 1, and both
		// give the same results for this query.
		main.findViewById(R.id.main_searxh2).performClick();
		Intent second = next(main);
		for (Intent it : new Intent[] { first, second }) {
			assertEquals("物语", it.getStringExtra("searchtext"));
			Search s = open(Search.class, it);
			waitFor(() -> !s.pd.isShowing());
			assertEquals(Arrays.asList("龙城物语", "夏日物语"), rows(s.lv));
		}
		assertEquals(1, first.getIntExtra("searchmode", 0));
		assertEquals(2, second.getIntExtra("searchmode", 0));
	}

	@Test
	public void localReadingChooserListsBackupFolder() throws Exception {
		ffmcm(Valdero.backup + "风之剑客/第1话.ffmcm", png(0xff0000));
		// The backup folder gets a comic folder, a .jpg, a .ffmcm and a .txt. The chooser shows
		// the folder first and leaves out the .txt file.
		new File(Valdero.backup + "a.jpg").createNewFile();
		new File(Valdero.backup + "z.ffmcm").createNewFile();
		new File(Valdero.backup + "note.txt").createNewFile();
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(1);
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView lv = (ListView) chooser.findViewById(R.id.fc_list);
		assertEquals(Arrays.asList("风之剑客", "a.jpg", "z.ffmcm"), rows(lv));
		tap(lv, 0);
		assertEquals(Arrays.asList("第1话.ffmcm"), rows(lv));
		chooser.findViewById(R.id.fc_up).performClick();
		assertEquals(Arrays.asList("风之剑客", "a.jpg", "z.ffmcm"), rows(lv));
		tap(lv, 0);
		// The second tap picks the archive, which closes the chooser and starts the reader in
		// local mode with the archive's absolute path.
		tap(lv, 0);
		assertFalse(chooser.isShowing());
		Intent it = next(main);
		assertEquals(ComicRead.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getBooleanExtra("local", false));
		assertEquals(new File(Valdero.backup + "风之剑客/第1话.ffmcm").getAbsolutePath(), it.getStringExtra("path"));
	}

	@Test
	public void savedPicturesChooserOpensImageViewer() throws Exception {
		new File(Valdero.imgpath).mkdirs();
		java.nio.file.Files.write(new File(Valdero.imgpath + "p.png").toPath(), png(0x00ff00));
		// Menu item 2 opens the chooser on the saved-pictures folder, and picking p.png opens the
		// viewer.
		Intent it = pick(startMain(), 2, "p.png");
		assertEquals(ImageWatch.class.getName(), it.getComponent().getClassName());
		assertEquals(new File(Valdero.imgpath + "p.png").getAbsolutePath(), it.getStringExtra("path"));
	}

	@Test
	public void refreshDataReloadsFrontPageFromSite() throws Exception {
		MainActivity main = startMain();
		String cached = Valdero.NetPage + MainActivity.main.hashCode();
		// The cached front page is renamed so that only a fresh fetch by menu item 3 restores the
		// first title.
		Valdero.stringtosd(Valdero.sdtoString(cached).replace("风之剑客", "旧名字"), cached);
		shadowOf(main).clickMenuItem(3);
		waitFor(() -> !main.pd.isShowing());
		assertEquals("风之剑客", rows(list(main)).get(0));
	}

	@Test
	public void clearCacheEmptiesOnlyCheckedFolders() throws Exception {
		MainActivity main = startMain();
		new File(Valdero.LocalCache).mkdirs();
		// Both Comic and LocalCache get a file, and NetPage already holds the front page from
		// startMain.
		for (String dir : new String[] { Valdero.Comic, Valdero.LocalCache })
			new File(dir + "x").createNewFile();
		shadowOf(main).clickMenuItem(4);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout boxes = (LinearLayout) shadowOf(d).getView();
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(2)).setChecked(true);
		// Boxes 0 and 2 are checked and box 1 is not. Afterwards Comic and NetPage are empty while
		// LocalCache keeps its file.
		click(d, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "完了!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, new File(Valdero.Comic).list().length);
		assertEquals(0, new File(Valdero.NetPage).list().length);
		assertTrue(new File(Valdero.LocalCache + "x").exists());
	}

	@Test
	public void aboutShowsAssetTextAndUpdateOpensDownloadPage() throws Exception {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(5);
		AlertDialog about = dialog("关于");
		// The about message is the about.txt asset as it stands, and the neutral button opens a
		// web page through ACTION_VIEW.
		assertEquals(ValdeRoUtils.getAssetsString(main, "about.txt"), shadowOf(about).getMessage().toString());
		assertTrue(shadowOf(about).getMessage().toString().contains("F漫画 1.4"));
		click(about, AlertDialog.BUTTON_NEUTRAL);
		Intent it = next(main);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("pan.baidu.com", it.getData().getHost());
	}

	@Test
	public void landscapeSettingIsSavedAndReaderUsesIt() throws Exception {
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(6);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) shadowOf(d).getView()).setChecked(true);
		// Checking the only box saves setting_ori, and a reader opened afterwards requests
		// landscape.
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs().getBoolean("setting_ori", false));
		Intent it = new Intent().putExtra("comicurl", "/manhua/1/1.html").putExtra("cname", "风之剑客").putExtra("cchapter", "第1话");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open(ComicRead.class, it).getRequestedOrientation());
	}

	@Test
	public void exitKillsTheProcess() throws Exception {
		MainActivity main = startMain();
		// Menu item 7 kills the app's own process.
		shadowOf(main).clickMenuItem(7);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
