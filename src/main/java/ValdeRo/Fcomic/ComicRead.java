/*
 * Displays a comic one page at a time, either from image URLs parsed out of a downloaded chapter
 * page or from images unpacked from a local zip archive. The `local` flag read in onCreate decides
 * which path every page turn and jump takes. Remote pages go through ImageDownloader or the
 * hash-named cache under Valdero.Comic, while local pages are decoded from files extracted under
 * savepath. Page fetching, zip extraction and backup each run on a worker thread and report back
 * only through Handler messages with codes 0, 1 and 2, which drive the shared progressDialog on
 * the UI thread.
 */
package ValdeRo.Fcomic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import unnamed.LogCatBroadcaster;

public class ComicRead extends Activity {
	ImageDownloader id;
	TouchView touchView;
	TextView page;
	LayoutInflater layoutInflater;
	Button up;
	Button down;
	Button popbutton;
	/**
	 * Zero-based index into imageurl of the page on screen; the page label shows this same
	 * zero-based value.
	 */
	int nowimage = 0;
	String url;
	String ComicChapter;
	String Comicname;
	String path;
	String localname;
	/**
	 * Valdero.LocalCache plus the archive's file name; set only when reading a local archive.
	 */
	String savepath; // 文件夹路径
	/**
	 * Remote reads hold image URLs; local reads hold the full paths of extracted files, in zip
	 * enumeration order.
	 */
	List<String> imageurl;
	Boolean local;
	Handler loadPageH = new LoadPageHandler();
	ProgressDialog progressDialog;
	Handler refh = new RefreshHandler();
	Handler localh = new LocalLoadHandler();
	/**
	 * Also reused by backup() as its loop index while it checks the cache.
	 */
	int loadedCount;// 已经处理了几页
	int allii;
	int len;// 总页数
	/**
	 * Index of the last page fully written by BackupTask, read by BackupHandler for progress text.
	 */
	int nowbackupimage = 0;
	Handler backuph = new BackupHandler();
	
	protected void onCreate(Bundle savedInstanceState) {
		LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.setTheme(android.R.style.Theme_Light);
		}
		// Window features must be requested before setContentView, so this and the fullscreen flag
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent t = getIntent();
		local = t.getBooleanExtra("local", false);
		SharedPreferences sp = this.getSharedPreferences("FComic1.4", MODE_PRIVATE);
		// The landscape preference applies only to remote reading; local archives always keep the
		// default orientation.
		boolean isori = sp.getBoolean("setting_ori", false) && !local;
		Valdero.isori = isori;
		if (isori) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		this.setContentView(R.layout.comicread);
		// The help dialog appears on every start until HelpDismissListener clears this flag.
		boolean isFirst = sp.getBoolean("fread1.4", true);
		if(isFirst){
		Valdero
				.Fdialog(
						this,
						"帮助",
						"可先点下载,再按返回键就可以后台下载,这时一边看一边下载更好。\n\n点击页数可跳页\n\n两个手指同时往不同的方向拖动,往里缩小,往外放大\n\n按手机的菜单键可调出菜单\n\n两个左右按扭是上一页或下一页\n\n画面是黑色，就是在加载中,请耐心等待",
						"确定", null, new HelpDismissListener(sp), null);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Valdero.screenw = dm.widthPixels;
		Valdero.screenh = dm.heightPixels;
		// init() must run before either load path, because loadimage and loadlocalimg write to
		// page and touchView.
		init();
		if (local) {
			this.loadlocal(t.getStringExtra("path"));
		} else {
			// The intent carries a path relative to the site host, which is prefixed here.
			url = MainActivity.main + t.getStringExtra("comicurl");
			ComicChapter = t.getStringExtra("cchapter");
			Comicname = t.getStringExtra("cname");
			this.loadpage();// 加载漫画信息
		}

	}

	private void init() {
		touchView = (TouchView) findViewById(R.id.read_image);
		page = (TextView) findViewById(R.id.read_page);
		up = (Button) findViewById(R.id.read_up);
		down = (Button) findViewById(R.id.read_down);
		popbutton = (Button) findViewById(R.id.read_pop);
		id = new ImageDownloader(this);
		// Each arrow button takes one sixth of the stored screen width.
		up.setWidth(Valdero.screenw / 6);
		down.setWidth(Valdero.screenw / 6);
		popbutton.setOnClickListener(new PopupMenuClickListener());
		up.setOnClickListener(new PreviousPageListener());
		page.setOnClickListener(new PageNumberClickListener());
		down.setOnClickListener(new NextPageListener());
	}

	private void loadpage() {
		if (url != null) {
			LoadPageTask loadPageTask = new LoadPageTask();
			new Thread(loadPageTask).start();
		}
	}

	class LoadPageTask implements Runnable {
		/**
		 * Message 0 opens the progress dialog before the blocking download. loadcomicinfo fills
		 * imageurl on this thread before message 1 is sent, so the UI sees a complete list.
		 */
		public void run() {
			loadPageH.sendEmptyMessage(0);
			String info = Valdero.download(url);
			if (!loadcomicinfo(info)) {
				loadPageH.sendEmptyMessage(2);
			} else {
				loadPageH.sendEmptyMessage(1);
			}
		}
	}

	class LoadPageHandler extends Handler {

		/**
		 * Messages 1 and 2 dismiss the dialog that message 0 created. This relies on 0 being
		 * handled first, which holds because one handler processes them in send order.
		 */
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog = ProgressDialog.show(ComicRead.this,
						"加载中....", "加载连接..");
			}
			if (msg.what == 1) {
				progressDialog.dismiss();
				uplist();
			}
			if (msg.what == 2) {// 返回错误
				progressDialog.dismiss();
				Valdero
						.Fdialog(
								ComicRead.this,
								"加载失败@_©",
								"请检查你的网络*_*",
								"重新加载",
								"取消加载",
								new RetryListener(),
								new CancelLoadListener());
			}
			super.handleMessage(msg);
		}
		
		class RetryListener implements DialogInterface.OnClickListener{
			public void onClick(DialogInterface dialog, int which) {
				// Retrying starts a fresh LoadPageTask, which opens a new progress dialog.
				loadpage();
			}
		}
		class CancelLoadListener implements DialogInterface.OnClickListener{
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}
		
	}

	Boolean loadcomicinfo(String info) {
		// A null page means the download failed, which the caller reports as message 2; so does a
		// page that gives no picture URL.
		if (info == null) {
			return false;
		}
		imageurl = DownLoadComic.getComicImageUrl(info);
		len = imageurl.size();
		return len > 0;
	}

	private void uplist() {
		this.loadimage(nowimage);
	}

	/**
	 * Updates the label, e.g. "0/20" for the first of 20 pages, then hands the URL to
	 * ImageDownloader, which fills touchView asynchronously.
	 */
	void loadimage(int now) {
		page.setText(now + "/" + imageurl.size());
		nowimage = now;
		id.download(imageurl.get(now), touchView);
	}

	private Boolean loadlocal(String p) {
		// The dialog is shown before any check so that every failure path's message 1 has a dialog
		// to dismiss.
		this.progressDialog = ProgressDialog.show(this, "加载中", "请稍后...");
		if (p == null || (TextUtils.isEmpty(p))) {
			localh.sendEmptyMessage(1);
			return false;
		}
		ZipFile zipFile;
		try {
			File f = new File(p);
			zipFile = new ZipFile(f);
		} catch (IOException e) {
			localh.sendEmptyMessage(1);
			return false;
		}
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		// For an archive at "/x/ch1.zip", savepath becomes LocalCache + "ch1.zip".
		localname = new File(p).getName();
		savepath = Valdero.LocalCache + localname;
		// The entry count becomes the denominator of the "loaded/len" progress text; an archive
		// with no entries fails like a damaged one.
		len = zipFile.size();
		if (len <= 0) {
			Valdero.close(zipFile);
			localh.sendEmptyMessage(1);
			return false;
		}
		loadedCount = 0;
		imageurl = new ArrayList<String>();
		File dir = new File(savepath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		LocalUnzipTask lut = new LocalUnzipTask(entries, zipFile);
		new Thread(lut).start();
		return true;
	}

	class LocalUnzipTask implements Runnable {
		private final Enumeration<? extends ZipEntry> entries;
		private final ZipFile zipFile;

		LocalUnzipTask(Enumeration<? extends ZipEntry> entries, ZipFile zipFile) {
			this.entries = entries;
			this.zipFile = zipFile;
		}

		/**
		 * loadedCount is incremented before the entry is handled, so progress counts entries
		 * started. Any check or decode failure stops the whole load with message 1. The archive is
		 * closed whichever way the task ends.
		 */
		public void run() {
			while (entries.hasMoreElements()) {
				loadedCount++;
				ZipEntry entry = entries.nextElement();
				String filepath = savepath + "/" + entry.getName();
				try {
					// Canonical paths make an entry such as "../a.png" resolve outside savepath,
					// so it is rejected before anything is written.
					if (!isInsideDir(new File(savepath), new File(filepath))) {
						Valdero.close(zipFile);
						localh.sendEmptyMessage(1);
						return;
					}
				} catch (IOException e) {
					Valdero.close(zipFile);
					localh.sendEmptyMessage(1);
					e.printStackTrace();
					return;
				}
				// The path is recorded even when the file already exists, so a reopened archive
				// still lists every page in order.
				imageurl.add(filepath);
				if (new File(filepath).exists()) {
					// Already-extracted pages are reused without decoding and send no progress
					// message.
					continue;
				}
				Bitmap bi;
				try {
					bi = BitmapFactory.decodeStream(zipFile
							.getInputStream(entry));
				} catch (IOException e) {
					Valdero.close(zipFile);
					localh.sendEmptyMessage(1);
					e.printStackTrace();
					return;
				}
				// An entry that does not decode as an image aborts the load instead of being
				// skipped.
				if (bi == null) {
					Valdero.close(zipFile);
					localh.sendEmptyMessage(1);
					return;
				}
				Valdero.bitmaptosd(bi, filepath);
				localh.sendEmptyMessage(0);
			}
			Valdero.close(zipFile);
			localh.sendEmptyMessage(2);

		}

		private boolean isInsideDir(File dir, File file) throws IOException {
			// The trailing separator stops sibling folders from matching; with base "/c/a/", a
			// file at "/c/ab/1.png" is rejected.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
	}

	class LocalLoadHandler extends Handler {

		public void handleMessage(Message msg) {
			// Code 0 updates progress and 1 reports failure. Code 2 reports success, and the first
			// page is shown only after the user confirms.
			if (msg.what == 0) {
				progressDialog.setMessage((loadedCount + "/") + len);
			}
			if (msg.what == 1) {
				progressDialog.dismiss();
				Valdero
						.Fdialog(
								ComicRead.this,
								"加载失败@_©",
								"可能文件受损*_*",
								"知道了",
								null,
								new FinishListener(),
								new IgnoreListener());
			}
			if (msg.what == 2) {
				progressDialog.dismiss();
				Valdero.Fdialog(ComicRead.this, "加载完成!", "请点击确定", "确定",
						null, new ShowFirstPageListener(), null);
			}

		}
		
		class FinishListener implements DialogInterface.OnClickListener{
			public void onClick(DialogInterface dialog, int which) {
				ComicRead.this.finish();
			}
		}
		
		class IgnoreListener implements DialogInterface.OnClickListener{
			public void onClick(DialogInterface dialog, int which) {	
			}
		}
		class ShowFirstPageListener implements DialogInterface.OnClickListener{
			public void onClick(DialogInterface dialog, int which) {
				ComicRead.this.loadlocalimg(0);
			}
		}
	}

	void loadlocalimg(int now) {
		page.setText(now + "/" + imageurl.size());
		nowimage = now;
		// If decoding fails, the view keeps the previous image even though the label and index
		// have already moved.
		Bitmap bitmap = BitmapFactory.decodeFile(imageurl.get(now));
		if (bitmap != null) {
			touchView.setImageBitmap(bitmap);
		}
	}

	void loadedimage(int now) {
		page.setText(now + "/" + imageurl.size());
		nowimage = now;
		// Cached remote pages are named Valdero.Comic plus the URL's hashCode. BackupTask,
		// SaveImageListener and NextPageListener use the same naming.
		String file = Valdero.Comic + imageurl.get(nowimage).hashCode();
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		if (bitmap != null) {
			page.setText(now + "/" + imageurl.size());
			touchView.setImageBitmap(bitmap);
		}
	}

	void jumpPage() {
		String[] items = new String[imageurl.size()];
		for (int i = 0; i < imageurl.size(); i++) {
			// Items are labelled 0 to size-1, so the clicked position is the page index itself.
			items[i] = i + "";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ComicRead.this);
		builder.setTitle("跳页");
		builder.setItems(items, new JumpPageListener()
					);
		builder.setPositiveButton("取消", null);
		builder.show();

	}
	
	class JumpPageListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			// 点击某个条目事件
			if (!local) {
				// A remote jump always goes through ImageDownloader, unlike NextPageListener,
				// which checks the cache first.
				loadimage(which);
			} else {
				loadlocalimg(which);
			}

		}
	}
	class HelpDismissListener implements DialogInterface.OnClickListener{
		private final SharedPreferences sp;
		
		HelpDismissListener(SharedPreferences sp) {
			this.sp = sp;
		}
		
		public void onClick(DialogInterface dialog, int whichButton) {
			sp.edit().putBoolean("fread1.4", false).commit();
		}
	}

	void saveimg() {
		LinearLayout layout = new LinearLayout(this);
		final EditText filename = new EditText(this);
		// The page index is appended directly to the chapter: Comicname "A", chapter "ch3" and
		// page 5 give "A_ch35".
		filename.setText(Comicname + "_" + ComicChapter + nowimage);
		layout.addView(filename);
		AlertDialog.Builder builder = new AlertDialog.Builder(ComicRead.this);
		builder.setView(layout);
		builder.setTitle("保存图片");
		builder.setMessage("输入保存文件名");
		builder.setNegativeButton("保存", new SaveImageListener(filename));
		builder.setNeutralButton("取消", null);
		builder.show();
	}
	
	class SaveImageListener implements DialogInterface.OnClickListener{
		private final EditText nameInput;
		
		SaveImageListener(EditText nameInput) {
			this.nameInput = nameInput;
		}
		
		public void onClick(DialogInterface dialog, int which) {
			Bitmap bitmap;
			if (!local) {
				String str = imageurl.get(nowimage);
				// A remote page is read from the hash-named cache file.
				bitmap = BitmapFactory.decodeFile(Valdero.Comic + str.hashCode());
			} else {
				// A local page is read as savepath/index.png. This matches archives written by
				// BackupTask, whose entries are named 0.png, 1.png and so on.
				bitmap = BitmapFactory.decodeFile(savepath + "/" + nowimage
						+ ".png");
			}
			// The typed name goes under Valdero.imgpath with ".png" added. The boolean from
			// bitmaptosd chooses the success or failure toast.
			String imgtitle = Valdero.imgpath + nameInput.getText().toString() + ".png";
			if (bitmap == null) {
				Toast.makeText(ComicRead.this, "保存失败！！图片可能还没加载完€_€", Toast.LENGTH_LONG).show();
			} else if(Valdero.bitmaptosd(bitmap, imgtitle)){
				Toast.makeText(
						ComicRead.this, "保存   " + imgtitle + "  成功!", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(ComicRead.this, "保存失败!", Toast.LENGTH_LONG).show();
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, Menu.FIRST, 1, "下载");// 添加一个名为“下载”的选项
		menu.add(Menu.FIRST + 1, Menu.FIRST + 1, 2, "备份");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Both menu actions are ignored for local reads. The download gets url with its first
		// MainActivity.main.length() characters removed, starting at index 0.
		if (item.getItemId() == Menu.FIRST && !local) {
			new DownLoadComic(ComicRead.this,
					new String[] { url.substring(MainActivity.main.length()) })
					.startDownload(0);
		}
		if (item.getItemId() == Menu.FIRST + 1 && !local) {
			backup();
		}
		return super.onOptionsItemSelected(item);
	}
	
	Boolean backup() {
		String bpath = Valdero.backup + Comicname;
		File bdir = new File(bpath);
		// A plain file at the backup path is deleted so that the directory can be created in its
		// place.
		if (bdir.isFile()) {
			bdir.delete();
		}
		if (!bdir.isDirectory()) {
			bdir.mkdirs();
		}
		loadedCount = 0;
		// Every page must already be cached; the first missing file returns false before any
		// dialog or thread starts.
		while (loadedCount < imageurl.size()) {
			String str = imageurl.get(loadedCount);
			File f = new File(Valdero.Comic + str.hashCode());
			if (!f.isFile()) {
				return false;
			}
			loadedCount++;
		}
		progressDialog = ProgressDialog
				.show(ComicRead.this, "备份中..", ",请稍后...");
		nowbackupimage = 0;
		BackupTask backupTask = new BackupTask();
		new Thread(backupTask).start();
		return null;
	}
	
	class BackupTask implements Runnable {
		public void run() {
			// The archive is backup/Comicname/ComicChapter.ffmcm, holding one entry per page named
			// by its index, in page order.
			String fn = Valdero.backup + Comicname + "/" + ComicChapter
					+ ".ffmcm";
			FileOutputStream out;
			try {
				out = new FileOutputStream(fn);
			} catch (FileNotFoundException e1) {
				backuph.sendEmptyMessage(2);
				return;
			}
			ZipOutputStream zipOut = new ZipOutputStream(out);
			for (int i = 0; i < imageurl.size(); i++) {
				// Progress is sent before each page is written, so the text shows the last
				// finished index rather than the one in progress.
				backuph.sendEmptyMessage(0);
				try {
					String name = i + ".png";
					zipOut.putNextEntry(new ZipEntry(name));
				} catch (IOException e) {
					Valdero.close(zipOut);
					backuph.sendEmptyMessage(2);
					return;
				}
				try {
					String str = imageurl.get(i);
					// Entry bytes come straight from the cache file, so the file is stored
					// unchanged under a .png name.
					byte[] data = Valdero.Filetobyte(Valdero.Comic
							+ str.hashCode());
					zipOut.write(data);
				} catch (IOException e) {
					Valdero.close(zipOut);
					backuph.sendEmptyMessage(2);
					return;
				}
				nowbackupimage = i;
			}
			try {
				// The zip is finished, flushed and closed before the underlying stream; any
				// failure along the way reports code 2.
				zipOut.finish();
			} catch (IOException e) {
				Valdero.close(zipOut);
				backuph.sendEmptyMessage(2);
				return;
			}
			try {
				zipOut.flush();
			} catch (IOException e) {
				Valdero.close(zipOut);
				backuph.sendEmptyMessage(2);
				return;
			}
			try {
				zipOut.close();
			} catch (IOException e) {
				backuph.sendEmptyMessage(2);
				return;
			}
			try {
				out.close();
			} catch (IOException e) {
				backuph.sendEmptyMessage(2);
				return;
			}
			backuph.sendEmptyMessage(1);
		}
	}
	
	class BackupHandler extends Handler {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.setMessage((nowbackupimage + "/")
						+ imageurl.size());
			}
			if (msg.what == 2) {
				progressDialog.dismiss();
				Valdero.Fdialog(ComicRead.this, "备份错误@_©", "*_*", "确定", null, null, null);
			}
			if (msg.what == 1) {
				progressDialog.dismiss();
				Valdero.Fdialog(ComicRead.this, ">_<", "备份完了!", "嗯嗯", null, null, null);
			}
			super.handleMessage(msg);
		}
	}

	class RefreshHandler extends Handler {

		/**
		 * Code 1 clears the image after the user confirms the failure. Code 2 reloads the current
		 * page from the cache.
		 */
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressDialog.dismiss();
				Valdero.Fdialog(ComicRead.this, "刷新失败!?!?@@_©£€", "失败啦!!", "确定", null,
						new RefreshFailListener(), null);
			}
			if (msg.what == 2) {
				progressDialog.dismiss();
				Valdero.Fdialog(ComicRead.this, "刷新完成!", "请点击确定", "确定", null,
						new RefreshDoneListener(), null);
			}
		}
		class RefreshFailListener implements DialogInterface.OnClickListener{

			public void onClick(DialogInterface dialog, int which) {
				touchView.setImageBitmap(null);
			}
			
		}
		
		class RefreshDoneListener implements DialogInterface.OnClickListener{

			public void onClick(DialogInterface dialog, int which) {
				loadedimage(nowimage);
			}
			
		}
	}

	class PreviousPageListener implements View.OnClickListener{
		public void onClick(View v) {
			// Stops at page 0. Remote pages always download again here rather than checking the
			// cache.
			if (nowimage > 0) {
				nowimage--;
				if (!local) {
					loadimage(nowimage);
				} else {
					loadlocalimg(nowimage);
				}
				
			}
		}
	}
	
	class NextPageListener implements View.OnClickListener{

		public void onClick(View v) {
			// Stops at the last page. A remote page is decoded from cache if its hash-named file
			// exists, and downloaded otherwise.
			if (nowimage < imageurl.size() - 1) {
				nowimage++;
				if (!local) {
					String str = imageurl.get(nowimage);
					File f = new File(Valdero.Comic + str.hashCode());
					if (f.exists()) {
						loadedimage(nowimage);
					} else {
						loadimage(nowimage);
					}
				} else {
					loadlocalimg(nowimage);
				}
			}
		}
	}
	
	class PageNumberClickListener implements View.OnClickListener{
		public void onClick(View v) {
			jumpPage();
		}
	}
	
	class PopupMenuClickListener implements View.OnClickListener{
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ComicRead.this);

			// The item position selects the case in PopupMenuItemListener: 0 jump, 1 save, 2
			// rotate, 3 download.
			builder.setItems(new String[] { "跳页", "保存图片", "转屏", "下载全部" },
					new PopupMenuItemListener());
			builder.show();
		}
		
		class PopupMenuItemListener implements DialogInterface.OnClickListener{

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:

					jumpPage();

					break;
				case 1:
					saveimg();
					break;
				case 2:
					// Requests the orientation opposite to the one recorded in Valdero.isori;
					// this case does not change that flag.
					if (Valdero.isori) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					break;
				case 3:
					// Makes the same download call as the options menu item, with the same prefix
					// removed from url; like that item, it does nothing for a local read.
					if (!local) {
						new DownLoadComic(ComicRead.this,
								new String[] { url
										.substring(MainActivity.main.length()) })
								.startDownload(0);
					}
					break;
				}
			}
			
		}
	}
}
