package ValdeRo.Fcomic;

import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: brings up the comic site stand-in, builds MainActivity through onCreate as Android
 * would, lets the front page load and prints the rows the main screen shows.
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		HttpServer server = site.ComicSite.start("stubs/site/comics.txt");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = (ListView) main.findViewById(R.id.main_list);
			AppTestBase.waitFor(() -> list.getAdapter() != null);
			System.out.println("F漫画 main screen, list 热血:");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				android.view.View row = list.getAdapter().getView(i, null, list);
				System.out.println("  " + ((TextView) row.findViewById(R.id.comic_name)).getText().toString().trim() + " | "
						+ ((TextView) row.findViewById(R.id.comic_now)).getText().toString().trim());
			}
		} finally {
			server.stop(0);
		}
	}
}
