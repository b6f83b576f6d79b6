/*
 * Shows one comic's details page and its chapter list. onCreate joins MainActivity.main with the
 * "url" extra, and loadpage shows a progress dialog and starts ComicInfoLoader on a new thread.
 * That thread fetches the HTML with Valdero.download, and loadcomicinfo parses it into the
 * activity's fields. The thread then posts message 1 or 2 to LoadPageHandler, which on the main
 * thread dismisses the dialog and either fills the views through uplist or offers a retry. Chapter
 * taps open ComicRead, and long presses or the multi-select dialog pass chapter links to
 * DownLoadComic; these listeners read fields that only a finished load fills.
 */
package ValdeRo.Fcomic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LogCatBroadcaster;

public class ComicInfo extends Activity {
	String url, urlExtra;
	Button add, moredownload, ref;
	Intent intent;
	List<String> chapterLink;
	List<String> chapterName;
	ListView lall;
	String name, iconlink, info, msg = "", lastread, htmldate;
	TextView tname, tinfo, tmsg;
	ImageView icon;
	Context context;
	SharedPreferences sp;
	Boolean first = false;
	Boolean isloaded = false;
	ProgressDialog pd;
	/**
	 * Both handlers are created while the activity is being built on the main thread, so their
	 * messages are handled there, the only thread that may touch the views.
	 */
	Handler loadPageH = new LoadPageHandler();
	Handler infoHandler = new ComicInfoHandler();

	int lastclick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView inflates the layout, or the views keep the
		// default theme.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
			 this.setTheme(android.R.style.Theme_Light);
		 	}
		// requestWindowFeature has to come before setContentView, since Android refuses window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comicinfo);
		context = this;
		intent = this.getIntent();
		urlExtra = intent.getStringExtra("url");

		url = MainActivity.main + urlExtra;

		// loadpage runs before init, yet uplist still finds its views, because handler messages
		// are only processed after onCreate returns and init has run.
		loadpage();

		init();
	}

	private void loadpage() {
		if (url != null) {
			// Each call makes a new dialog and replaces pd, so a retry's handler message dismisses
			// the dialog shown for that retry.
			pd = ProgressDialog.show(context, "请稍后...", "加载章节数据...");
			ComicInfoLoader e = new ComicInfoLoader();
			Thread t = new Thread(e);
			t.start();
		}
	}

	class ComicInfoLoader implements Runnable {
		public void run() {
			// loadcomicinfo returns false when Valdero.download gives null or the page lacks the
			// comic's name, cover or intro. That case becomes message 2, which shows the retry
			// dialog.
			if (!loadcomicinfo(Valdero.download(url))) {
				loadPageH.sendEmptyMessage(2);
			}else {
				loadPageH.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Fills name, iconlink, info, msg, chapterName and chapterLink from the page HTML. msg starts
	 * empty on each load; the other fields are only filled when their pattern matches, so a missing
	 * part leaves the earlier value in place.
	 */
	Boolean loadcomicinfo(String html) {
		if (html != null) {
			Matcher m = Pattern.compile(MyPattern.H1).matcher(html);
			if (m.find()) {
				// The first four characters of the H1 match are dropped to get the comic's name.
				name = m.group().substring(4);
			}

			m = Pattern.compile("<img src=\"http[^\"]{1,}").matcher(html);
			if (m.find()) {
				iconlink = m.group().substring(10);
			}

			m = Pattern.compile(MyPattern.P).matcher(html);
			if (m.find()) {
				info = m.group();
			}

			m = Pattern.compile(MyPattern.dl).matcher(html);
			msg = "";
			while (m.find()) {
				// Every dl match is kept and joined with "l>" and a newline appended, so msg holds
				// all of them in page order.
				msg = msg + (m.group() + "l>\n");
			}

			// The chapter lists are replaced on every parse, so a reload never mixes old and new
			// chapters.
			chapterName = new ArrayList<String>();
			chapterLink = new ArrayList<String>();
			m = Pattern.compile("<li><a href=\"/manhua/[^\n]{1,}").matcher(
					html);
			if (m.find()) {
				// The whole chapter line is split on <li>; the first piece is the text before the
				// first <li>, which has no <a href and is skipped.
				String[] chapter = m.group().split("<li>");
				for (int i = 0; i < chapter.length; i++) {
					m = Pattern.compile("<a href[^>]{1,}")
							.matcher(chapter[i]);
					if (m.find()) {
						String link = m.group();
						// This local name shadows the comic-name field for the rest of the loop
						// body; m.end() + 1 skips the closing > of the tag.
						String name = chapter[i].substring(m.end() + 1);
						// For <a href="/manhua/x/1.html">Ch1</a>, the match is <a
						// href="/manhua/x/1.html", so cutting nine characters off the front and
						// the trailing quote gives /manhua/x/1.html, and the name becomes Ch1. A
						// piece whose text has no < makes indexOf return -1 and substring throw.
						link = link.substring(9, link.length() - 1);
						name = name.substring(0, name.indexOf("<"));

						chapterName.add(name);
						chapterLink.add(link);
					}
				}
				// This message comes on top of the one run sends on success, so a page with
				// chapters posts message 1 twice and uplist runs twice.
				loadPageH.sendEmptyMessage(1);
			}
			// A page without them, such as an error page, is a failed load.
			return name != null && iconlink != null && info != null;
		} else {
			return false;
		}
	}

	private void init() {
		// The help dialog keeps appearing until its confirm button stores false under finfo1.4
		// through HelpDismissListener.
		sp = this.getSharedPreferences("FComic1.4",
				Context.MODE_PRIVATE);

		tname = (TextView) this.findViewById(R.id.info_name);
		icon = (ImageView) this.findViewById(R.id.info_icon);
		tmsg = (TextView) this.findViewById(R.id.info_msg);
		tinfo = (TextView) this.findViewById(R.id.info_info);
		lall = (ListView) this.findViewById(R.id.info_all);
		lall.setCacheColorHint(Color.TRANSPARENT);
		add = (Button) this.findViewById(R.id.info_addtomycomic);
		ref = (Button) this.findViewById(R.id.info_ref);

		moredownload = (Button) findViewById(R.id.moredownload);
		moredownload.setOnClickListener(new MoreDownloadClickListener());
		icon.setOnClickListener(new IconClickListener());
		ref.setOnClickListener(new RefreshClickListener());
		add.setOnClickListener(new AddToShelfClickListener());
		lall.setOnItemClickListener(new ChapterClickListener());
		lall.setOnItemLongClickListener(new ChapterLongClickListener());

		first = sp.getBoolean("finfo1.4", true);
		if (first) {
			Valdero.Fdialog(
					this,
					"帮助",
					"长按章节可快速下载,建议下载再看,消耗的流量一样,但下载再看效果更佳",
					"确定",
					null,
					new HelpDismissListener(),
					null);
		}

	}

	class MoreDownloadClickListener implements View.OnClickListener {
		public void onClick(View arg0) {
			moredown();
		}
	}

	class IconClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(
					ComicInfo.this, ImageWatch.class);
			// The image viewer is given the cover path made from Valdero.Comic plus the hashCode
			// of iconlink.
			intent.putExtra("path", Valdero.Comic
					+ iconlink.hashCode());
			startActivity(intent);
		}
	}

	class RefreshClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The page cache file for this url is NetPage plus url.hashCode(). It is deleted before
			// loadpage so the page is not read from that file.
			String fname = Valdero.NetPage + url.hashCode();
			File f = new File(fname);
			f.delete();
			loadpage();
		}
	}

	class AddToShelfClickListener implements View.OnClickListener {
		public void onClick(View v) {
			MyBook mb = new MyBook();
			// The shelf entry is stored under the page URL built in onCreate, not under the bare
			// extra.
			mb.add(name, url);
			Toast.makeText(ComicInfo.this, "加入书架成功!",
					Toast.LENGTH_LONG).show();
		}
	}

	class ChapterClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapterview, View v,
				final int position, long id) {
			Intent intent = new Intent();
			// A chapter's backup path is Valdero.backup, the comic name, a slash, the chapter name
			// and .ffmcm, for example backup + "X/Ch1.ffmcm".
			String fn = Valdero.backup + name;
			fn += "/";
			fn += chapterName.get(position);
			fn += ".ffmcm";
			final File tf = new File(fn);
			// If a backup exists, the user chooses between the local file and the online chapter.
			// Both choices share one fresh Intent and fill it only when clicked.
			if (tf.isFile()) {
				Valdero.Fdialog(
						ComicInfo.this,
						"发现备份",
						"在SD卡中发现备份，是否看备份的？",
						"看备份",
						"不了",
						new LocalReadClickListener(
								intent, position, tf),
						new OnlineReadClickListener(
								intent, position));
			} else {
				intent.setClass(ComicInfo.this, ComicRead.class);
				intent.putExtra("cname", name);
				intent.putExtra("cchapter",
						chapterName.get(position));
				intent.putExtra("comicurl", chapterLink
						.get(position));
				startActivity(intent);
			}
		}

		class LocalReadClickListener implements
				DialogInterface.OnClickListener {
			private final 	Intent startIntent;
			private final 	int chapterIndex;
			private final 	File backupFile;

			public void onClick(
					DialogInterface dialog, int which) {
				startIntent.setClass(
						ComicInfo.this, ComicRead.class);
				startIntent.putExtra("cname", name);
				// The local choice passes "local" as true and the backup's absolute "path" instead
				// of a "comicurl".
				startIntent.putExtra("local", true);
				startIntent.putExtra("cchapter",
						chapterName.get(chapterIndex));
				startIntent.putExtra("path",
						backupFile.getAbsolutePath());
				startActivity(startIntent);
			}

			LocalReadClickListener(
					Intent startIntent, int chapterIndex,
					File backupFile) {
				this.startIntent = startIntent;
				this.chapterIndex = chapterIndex;
				this.backupFile = backupFile;
			}
		}

		class OnlineReadClickListener implements
				DialogInterface.OnClickListener {
			private final 	Intent startIntent;
			private final 	int chapterIndex;

			public void onClick(
					DialogInterface dialog, int which) {
				startIntent.setClass(
						ComicInfo.this, ComicRead.class);
				startIntent.putExtra("cname", name);
				startIntent.putExtra("cchapter",
						chapterName.get(chapterIndex));
				startIntent.putExtra("comicurl",
						chapterLink.get(chapterIndex));
				startActivity(startIntent);
			}

			OnlineReadClickListener(
					Intent startIntent, int chapterIndex) {
				this.startIntent = startIntent;
				this.chapterIndex = chapterIndex;
			}
		}

	}

	class ChapterLongClickListener implements
			AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(
				AdapterView<?> arg0, View arg1, int position, long arg3) {
			// A one-element array downloads just the pressed chapter.
			String[] cc = new String[1];
			cc[0] = chapterLink.get(position);
			new DownLoadComic(context, cc)
					.startDownload(0);
			// Returning true consumes the long press, so the item-click listener does not also
			// open the chapter.
			return true;
		}
	}

	void uplist() {
		// name, msg and info are parsed as HTML, so tags found in the page show as formatting.
		tname.setText(Html.fromHtml(name));
		tmsg.setText(Html.fromHtml(msg));
		tinfo.setText(Html.fromHtml(info));

		ImageDownloader id = new ImageDownloader(
				ComicInfo.this);
		id.download(iconlink, icon);

		// The adapter holds the same chapterName list that the click listeners index by position,
		// so rows and chapters stay aligned.
		lall.setAdapter(new ArrayAdapter<String>(ComicInfo.this,
				R.layout.item_simple, R.id.item_simple_text, chapterName));

		Valdero.setListViewHeightBasedOnChildren(lall);
	}

	void moredown() {
		lastclick = 0;
		final ArrayList<String> cc = new ArrayList<String>();
		// The selection flags are sized to the chapter count when the dialog opens. The adapter,
		// the toggle listener and the download button all share this one array, so a tap is seen
		// by all three.
		final boolean[] ischoose = new boolean[chapterName
				.size()];

		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		ListView listView = new ListView(context);
		listView.setAdapter(new MoreDownLoadAdapter(context,
				chapterName, ischoose));
		listView.setOnItemClickListener(new ChapterToggleListener(
				listView, ischoose));
		builder.setView(listView);
		builder.setPositiveButton("下载",
				new DownloadSelectedListener(ischoose,
						cc));
		builder.setNegativeButton("取消", new CancelClickListener());
		builder.show();

	}

	class DownloadSelectedListener implements
			DialogInterface.OnClickListener {
		private final boolean[] ischoose;
		private final List<String> cc;

		public void onClick(DialogInterface arg0, int arg1) {
			// Selected links are collected only when the button is pressed, in chapter order.
			for (int i = 0; i < chapterName.size(); i++) {
				if (ischoose[i]) {
					cc.add(chapterLink.get(i));
				}
			}
			new DownLoadComic(context, cc)
					.startDownload(0);
		}

		DownloadSelectedListener(
				boolean[] ischoose,
				List<String> cc) {
			this.ischoose = ischoose;
			this.cc = cc;
		}
	}

	class ChapterToggleListener implements
			AdapterView.OnItemClickListener {
		private final ListView listView;
		private final boolean[] ischoose;

		public void onItemClick(
				AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The first visible row and its pixel offset are saved so the list can scroll back
			// there after the adapter is rebuilt; an empty list has no child, so the offset falls
			// back to 0.
			int index = this.listView
					.getFirstVisiblePosition();
			View v = this.listView.getChildAt(0);
			int top = v == null ? 0 : v.getTop();
			if (ischoose[position]) {
				ischoose[position] = false;
			} else {
				ischoose[position] = true;
			}
			// A new adapter makes every row redraw with the changed flag colour.
			this.listView
					.setAdapter(new MoreDownLoadAdapter(
							context, chapterName, ischoose));
			this.listView.setSelectionFromTop(index, top);
		}

		ChapterToggleListener(
				ListView listView,
				boolean[] ischoose) {
			this.listView = listView;
			this.ischoose = ischoose;
		}
	}

	class MoreDownLoadAdapter extends BaseAdapter {

		boolean[] ischoose;
		List<String> item;

		MoreDownLoadAdapter(Context context, List<String> cn,
				boolean[] arr) {
			this.notifyDataSetChanged();
			this.item = cn;
			this.ischoose = arr;
		}

		public int getCount() {
			return this.item.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new TextView is built for every row and the recycled view is ignored. context here
			// is the activity's field, since the constructor never stores its own context
			// parameter.
			TextView tv = new TextView(context);
			tv.setText(item.get(position));
			// Selected chapters show red and the others black, which is the only sign of selection
			// in the dialog.
			if (ischoose[position]) {
				tv.setTextColor(Color.RED);
			} else {
				tv.setTextColor(Color.BLACK);
			}
			return tv;
		}
	}

	class CancelClickListener implements
			DialogInterface.OnClickListener {
		public void onClick(
				DialogInterface dialog, int which) {
		}
	}

	class HelpDismissListener implements
			DialogInterface.OnClickListener {
		public void onClick(
				DialogInterface dialog, int which) {
			sp.edit().putBoolean("finfo1.4", false)
					.commit();
		}
	}

	class LoadPageHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Dismissing an already closed dialog does nothing, so the repeated message 1 is
				// harmless here.
				pd.dismiss();
				uplist();
			}
			if (msg.what == 2) {
				pd.dismiss();
				Valdero.Fdialog(
						ComicInfo.this,
						"加载失败@_©",
						"请检查你的网络*_*",
						"重新加载",
						"取消加载",
						new RetryLoadListener(),
						new CancelLoadListener());
			}
			super.handleMessage(msg);
		}

		class CancelLoadListener implements
				DialogInterface.OnClickListener {
			public void onClick(
					DialogInterface dialog,
					int which) {
				ComicInfo.this.finish();
			}
		}

		class RetryLoadListener implements
				DialogInterface.OnClickListener {
			public void onClick(
					DialogInterface dialog,
					int which) {
				// loadpage shows a new progress dialog and starts another loader thread with the
				// same url.
				ComicInfo.this.loadpage();
			}
		}
	}

	class ComicInfoHandler extends Handler {

		public void handleMessage(Message msg) {
			// Message 0 shows the same retry dialog as message 2 does in LoadPageHandler.
			if (msg.what == 0) {
				pd.dismiss();
				Valdero.Fdialog(
						ComicInfo.this,
						"加载失败@_©",
						"请检查你的网络*_*",
						"重新加载",
						"取消加载",
						new RetryInfoListener(),
						new CancelInfoListener());
			}
			if (msg.what == 1) {
				// isloaded is set only here, on message 1.
				isloaded = true;
				pd.dismiss();
				uplist();
			}
			super.handleMessage(msg);
		}

		class CancelInfoListener implements
				DialogInterface.OnClickListener {
			public void onClick(
					DialogInterface dialog,
					int which) {
				ComicInfo.this.finish();
			}
		}

		class RetryInfoListener implements
				DialogInterface.OnClickListener {
			public void onClick(
					DialogInterface dialog,
					int which) {
				ComicInfo.this.loadpage();
			}
		}
	}
}
