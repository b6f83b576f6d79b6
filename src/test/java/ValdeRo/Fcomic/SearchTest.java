/*
 * Drives the search screen against a local comic-site server and checks which titles each search
 * and each result page shows. search starts the main screen and opens Search with a text and mode
 * 1. button types new text and clicks one of the two search buttons. Both end in waitLoaded, so
 * the assertions run only after loading has finished. The expected lists depend on the data file
 * the server was started with.
 */
package ValdeRo.Fcomic;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	/** Opens the search screen as the main screen's first search button does. */
	Search search(String text) throws Exception {
		startMain();
		return waitLoaded(open(Search.class, new Intent().putExtra("searchtext", text).putExtra("searchmode", 1)));
	}

	static Search waitLoaded(Search s) throws Exception {
		// Every check waits here first; without it, rows could read the list before the load has
		// finished.
		waitFor(() -> !s.pd.isShowing());
		return s;
	}

	static Search button(Search s, int id, String typed) throws Exception {
		((EditText) s.findViewById(R.id.search_text)).setText(typed);
		// The text is set before the click, so the search uses the typed text rather than the text
		// the screen was opened with.
		s.findViewById(id).performClick();
		return waitLoaded(s);
	}

	@Test
	public void resultsPageOnOpenAndReportNone() throws Exception {
		Search s = search("少年");
		assertEquals(Arrays.asList("星海少年", "棋圣少年", "少年侦探团"), rows(s.lv));
		// down moves to the next result page; this text has four matches, so the second page holds
		// only the fourth.
		s.down.performClick();
		waitLoaded(s);
		assertEquals(Arrays.asList("少年剑士"), rows(s.lv));
		tap(s.lv, 0);
		Intent it = next(s);
		assertEquals(ComicInfo.class.getName(), it.getComponent().getClassName());
		assertEquals("/manhua/13/", it.getStringExtra("url"));
		// A text with no match must empty the list and show a toast.
		button(s, R.id.search_search1, "无此漫画");
		assertEquals(0, rows(s.lv).size());
		assertEquals("没有搜索到*_©_®®", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eitherButtonSearchesTypedText() throws Exception {
		Search s = search("少年");
		assertEquals(Arrays.asList("龙城物语", "夏日物语"), rows(button(s, R.id.search_search2, "物语").lv));
		assertEquals(Arrays.asList("海上的猫"), rows(button(s, R.id.search_search1, "猫").lv));
		assertEquals(Arrays.asList("风之剑客", "月光剑士", "少年剑士"), rows(button(s, R.id.search_search2, "剑").lv));
	}

	@Test
	public void newSearchStartsOnFirstPageAndPagesTypedText() throws Exception {
		Search s = search("剑");
		s.down.performClick();
		// This text has three matches, so its second page is empty. The next search must then
		// start again from page one, and down must page through the newly typed text.
		assertEquals(0, rows(waitLoaded(s).lv).size());
		assertEquals(Arrays.asList("星海少年", "棋圣少年", "少年侦探团"), rows(button(s, R.id.search_search1, "少年").lv));
		s.down.performClick();
		assertEquals(Arrays.asList("少年剑士"), rows(waitLoaded(s).lv));
	}

	@Test
	public void failedSearchOffersRetry() throws Exception {
		startMain();
		// Stopping the server makes the first load fail, so the failure dialog appears.
		server.stop(0);
		Search s = waitLoaded(open(Search.class, new Intent().putExtra("searchtext", "物语").putExtra("searchmode", 2)));
		AlertDialog failed = dialog("加载失败@_©");
		// The server is started again on the same data before the retry, and the field is
		// reassigned so that later uses of server refer to the running one.
		server = site.ComicSite.start("stubs/site/comics.txt");
		// In this dialog, the negative button retries the same search, which now succeeds.
		click(failed, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("龙城物语", "夏日物语"), rows(waitLoaded(s).lv));
	}
}
