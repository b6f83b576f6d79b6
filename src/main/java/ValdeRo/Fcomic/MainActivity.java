/*
 * Downloads the comic site's front page on a worker thread and splits its regex matches by
 * position into three categories, each with parallel link, title and status lists. It shows one
 * category at a time in the ListView, or a saved "my comics" list. The worker reports back through
 * loadMainH, whose message 1 dismisses the progress dialog and shows category 0. The category
 * buttons call uplist, which records the mode; item clicks then use that mode to pick the link
 * list behind the displayed rows. The options menu opens local files, cache cleaning, settings, an
 * about dialog and an exit, with file picks and cache cleaning also reporting back through
 * handlers.
 */
package ValdeRo.Fcomic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LogCatBroadcaster;

public class MainActivity extends Activity {

	/**
	 * Its hash code names the cached front-page file that is deleted before a reload, and its
	 * length is stripped from saved links in mode 3.
	 */
	public static String main = "http://m.chuixue.com";

	ProgressDialog pd;// 进度框
	Context context;// 上下文
	Button hotbutton;// 热血
	Button endbutton;// 完结
	Button colorbutton;// 主页连载
	Button search;// 搜索
	Button search2;
	EditText searchtext;// 搜索框
	int mode;// 模式 0:热血,1完结,2连载,3我的
	ListView lv;// 主列表
	Button mycomic;// 我的
	int counter;
	int len;
	SharedPreferences sp;// 设置(第一次使用?版本号?)

	List<String> hot;// 热血链接
	List<String> hotname;// 热血文字
	List<String> hotstate;// 热血状态
	List<String> end;// 完结链接
	List<String> endname;// 完结文字
	List<String> endstate;// 完结状态
	List<String> color;// 连载连接
	List<String> colorname;// 连载文字
	List<String> colorstate;// 连载状态
	List<String> mycomicname;
	List<String> mycomicnamelink;// 我的漫画链接

	FileChoose fc;// 文件选择

	/**
	 * All four handlers are created with the no-argument Handler constructor while the activity is
	 * being built, so they bind to the UI thread's looper and may touch views even when the
	 * messages are sent from worker threads.
	 */
	Handler loadMainH = new MainLoadHandler();// 首页数据加载完成后的Handler,改变UI
	Handler downloadHandler = new PageLoadHandler();// 首页数据下载完成后的Handler,改变UI
	Handler chooseMcm = new ChooseFileHandler();// 选择ffmcm后的Handler
	Handler clearh = new CleanDoneHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		LogCatBroadcaster.start(this);


		
		super.onCreate(savedInstanceState);

		// setTheme has to run before setContentView to affect the inflated layout, so this check
		// comes ahead of it.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			setTheme(android.R.style.Theme_Light);
		}

		setContentView(R.layout.main);
		// context must be set before checkSD runs, because the error dialog there is built from
		// it. The same order holds for init, the my-comics load and the front-page load that
		// follow.
		context=this;// 获得context

		// 检查SD卡
		checkSD();

		// 起功能
		init();

		// 加载我的
		loadmycomic();

		// 加载数据
		loadpage();

	}

	/**
	 * 检查SD卡状态
	 **/
	private void checkSD()
	{
		// When the configured SD path is missing, this falls back to "/sd/" if that directory
		// exists; otherwise it only shows an error dialog and startup carries on with the original
		// path.
		if (!(new File(Valdero.sdpath).exists()))
			if (new File("/sd/").exists())
				Valdero.sdpath = "/sd/";
			else Valdero.Fdialog(context, "错误", "检查到你的SD卡不可用*_*", "额",
					null, null, null);
	}

	/**
	 * 加载首页数据
	 * 
	 **/
	private void loadpage()
	{
		// The dialog stays up until loadMainH receives message 1 or 2 from the worker.
		pd= ProgressDialog.show(context, "请稍后...", "加载首页数据...");// 加载界面

		LoadMainPageTask t = new LoadMainPageTask();// 创建任务

		// The download and parsing run off the UI thread; the results reach the UI only through
		// loadMainH.
		new Thread(t).start();// 开启线程

	}

	/**
	 * Returns false for a null or empty page without touching the lists, so the previous lists
	 * stay in place. Otherwise it rebuilds all nine lists from three regex passes and returns
	 * true.
	 */
	private Boolean loadmainpage(String page){

		if(page==null || page.length()<=0){
            return false;
        }

		// Fresh lists are assigned on every call, so a reload replaces the old entries instead of
		// appending to them. The assignment happens on the worker thread, before the success
		// message is sent.
		hot=new ArrayList<String>();
		end=new ArrayList<String>();
		color=new ArrayList<String>();
		hotname=new ArrayList<String>();
		endname=new ArrayList<String>();
		colorname=new ArrayList<String>();
		hotstate=new ArrayList<String>();
		endstate=new ArrayList<String>();
		colorstate=new ArrayList<String>();

        //匹配链接
        Matcher m = Pattern.compile(MyPattern.MainComicLink).matcher(page);

		int counter=0;

        while (m.find())
        {

			// Matches are bucketed by index: 0 to 10 go to hot, 12 to 22 go to end, and 24 onward
			// go to color. Matches 11 and 23 land in no list.
			if(counter<11)
			{
				hot.add(m.group());
			}

			if(counter>11&&counter<23)
			{
				end.add(m.group());
			}

			if(counter>23)
			{
				color.add(m.group());
			}

			counter++;
        }
		
		//文字内容
		Matcher m2=Pattern.compile(MyPattern.H3).matcher(page);
		
		// The name pass reuses the same index ranges as the link pass. Row i of a category
		// therefore pairs the i-th link with the i-th title, as long as both patterns match once
		// per entry in page order.
		counter=0;

		while (m2.find()) {
			
			if(counter<11)
			{
				hotname.add(m2.group());
			}
			
			if(counter>11&&counter<23)
			{
				endname.add(m2.group());
			}
			
			if(counter>23)
			{
				colorname.add(m2.group());
			}
			
			counter++;
		}

		//更新至
		Matcher m3=Pattern.compile(MyPattern.P).matcher(page);
		// The status pass uses the same ranges again, so it stays aligned with the links and
		// titles under the same condition.
		counter=0;
		while(m3.find())
		{
			if(counter<11)
			{
				hotstate.add(m3.group());
			}

			if(counter>11&&counter<23)
			{
				endstate.add(m3.group());
			}

			if(counter>23)
			{
				colorstate.add(m3.group());
			}
			counter++;
		}

		return true;
	}

	/**
	 * Replaces both my-comics lists with fresh ones read from MyBook. Title i and link i are
	 * treated as the same saved comic by the click and long-click handlers.
	 */
	void loadmycomic()
	{
		// 加载我的
		MyBook b = new MyBook();

		mycomicnamelink=b.getLink();// 链接

		mycomicname=b.getTitle();// 标题
	}
	
	private void init() {
		// 按钮们
		endbutton = (Button) findViewById(R.id.end);
		hotbutton = (Button) findViewById(R.id.hot);
		colorbutton = (Button) findViewById(R.id.color);
		mycomic=(Button) findViewById(R.id.mycomic);
		search = (Button) findViewById(R.id.main_search);
		searchtext=(EditText) findViewById(R.id.main_searchtext);
		search2=(Button) findViewById(R.id.main_searxh2);

		// 按钮监听
		
		search2.setOnClickListener(new Search2ButtonListener());

		//搜索
		search.setOnClickListener(new SearchButtonListener());
		
		//热血
		hotbutton.setOnClickListener(new HotButtonListener());
		//连载
		colorbutton.setOnClickListener(new ColorButtonListener());
		//完结
		endbutton.setOnClickListener(new EndButtonListener());
		//我的
		mycomic.setOnClickListener(new MyComicButtonListener());
		
		// list
		lv = (ListView) findViewById(R.id.main_list);
		lv.setOnItemClickListener(new ComicItemClickListener());
		
		lv.setOnItemLongClickListener(new ComicItemLongClickListener());

		// 设置
		sp = getSharedPreferences("FComic1.4", Context.MODE_PRIVATE);
		
		
		/**
		 * 处理更新
		 **/
		
		Date date = new Date();
		// The number of whole hours since 1970, so two launches differ by the hours between them.
		long nowtime=date.getTime()/DateUtils.HOUR_IN_MILLIS;

		long lasttime = sp.getLong("lasttime", 0);

		// The new value is saved before the comparison; lasttime was already read above, so the
		// check still sees the previous launch's value.
		sp.edit().putLong("lasttime", nowtime).commit();
		
		// The update prompt appears only when a previous value exists (not 0) and at least 24 hours
		// have passed since it.
		if(nowtime-lasttime>=24&&lasttime!=0)
		{
			System.out.println("大过24小时更新!");
			
			Valdero.Fdialog(this, "更新提示", "首页数据过了一天,是否更新首页数据?(更新后才能看到漫画的最新)", "立即更新", "取消", new UpdateConfirmListener(), null);
		}
		
		//第一次?
		if (!sp.getBoolean("FComic1.4", false)) Valdero.Fdialog(this, "*@￥©€£^®℃#2015-11-13",
				"F漫画1.4\n\n正式版\n\n漫画资源来源于网络", "我知道了", null, new AgreeClickListener(), null);
		
		//是否横屏
		Valdero.isori=sp.getBoolean("setting_ori", false);
		
		//获取屏幕宽
		DisplayMetrics dm=new DisplayMetrics();
		// The sizes are stored in pixels, as the display reports them.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		Valdero.screenw=dm.widthPixels;
		Valdero.screenh=dm.heightPixels;

		// 创建文件夹
		if (!(new File(Valdero.NetPage).exists())) new File(Valdero.NetPage).mkdirs();

		// The four working directories are created up front so later downloads, backups and image
		// saves can write into them.
		if (!(new File(Valdero.backup).exists())) new File(Valdero.backup).mkdirs();

		if (!(new File(Valdero.imgpath).exists())) new File(Valdero.imgpath).mkdirs();
		
		if (!(new File(Valdero.Comic).exists())) new File(Valdero.Comic).mkdirs();

	}
	
	// 刷新列表
	void uplist(int mode) {
		// Values other than 0 to 3 still update mode but leave the current adapter in place.
		this.mode = mode;

		if (mode == 0) lv.setAdapter(new ValdeRoAdapter(hotname, hotstate));

		if (mode == 1) lv.setAdapter(new ValdeRoAdapter(endname, endstate));

		if (mode == 2) lv.setAdapter(new ValdeRoAdapter(colorname, colorstate));
		
		// Saved comics have no status text, so the title list is passed for both lines of each
		// row.
		if (mode==3) lv.setAdapter(new ValdeRoAdapter(mycomicname, mycomicname));

		// 扩展显示列表
		Valdero.setListViewHeightBasedOnChildren(lv);// 高度适配
	}
	
	//***菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Each item's id doubles as its group and order, and onOptionsItemSelected dispatches on
		// these ids 1 to 7.
		menu.add(1, 1, 1, "本地阅读");
		menu.add(2, 2, 2, "保存的图片");
		menu.add(3, 3, 3, "刷新数据");
		menu.add(4, 4, 4, "清除缓存");
		menu.add(5, 5, 5, "关   于");
		menu.add(6, 6, 6, "设   置");
		menu.add(7, 7, 7, "退   出"); 
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The checkbox starts from the stored setting, and only the save button writes it back.
		if(item.getItemId()==6)
		{
			//设置
			AlertDialog.Builder dialog=new AlertDialog.Builder(context);
			
			CheckBox ori=new CheckBox(context);
			ori.setText("是否开启横屏");
			ori.setChecked(sp.getBoolean("setting_ori", false));
			
			dialog.setView(ori);
			
			dialog.setPositiveButton("保存设置", new OriSettingSaveListener(ori));
			
			dialog.setNegativeButton("取消", null);	
			
			dialog.show();
		}
		
		// Ends the whole process at once, so no further lifecycle callbacks run.
		if (item.getItemId() == 7) android.os.Process.killProcess(android.os.Process.myPid());
		
		//关于;
		if(item.getItemId()==5) Valdero.Fdialog(MainActivity.this, "关于", ValdeRoUtils.getAssetsString(context, "about.txt"), "确定",
				"更新", null, new AboutUpdateListener());
		
		//本地阅读
		if (item.getItemId() == 1)
		{
			// chooseMcm is passed with code 2, which is the message value ChooseFileHandler acts
			// on. fc is kept in a field because that handler reads the chosen path from it.
			fc=new FileChoose(this, "本地阅读", chooseMcm, 2);
			fc.setFirstPath(Valdero.backup);
			fc.show();
		}
		
		if (item.getItemId() == 2)
		{
			fc=new FileChoose(MainActivity.this, "本地保存图片", chooseMcm, 2);
			fc.setFirstPath(Valdero.imgpath);
			fc.show();
		}
		
        // The three checkboxes are passed to CleanConfirmListener, which reads their state only
        // after the user confirms.
        if(item.getItemId()==4)
		{
        	AlertDialog.Builder dialog=new AlertDialog.Builder(context);
        	
        	LinearLayout way=new LinearLayout(context);
        	
        	way.setOrientation(LinearLayout.VERTICAL);
        	
        	final CheckBox comic=new CheckBox(context);
        	comic.setText("ℹ漫画缓存(未备份的漫画)");
        	
        	final CheckBox local=new CheckBox(context);
        	local.setText("本地缓存(查看FFMCM格式漫画的缓存)");
        	
        	final CheckBox page=new CheckBox(context);
        	page.setText("数据缓存(漫画的介绍和章节)");
        	

        	way.addView(comic);
        	way.addView(local);
        	way.addView(page);
        	
        	
			dialog.setView(way);
			
			dialog.setPositiveButton("清理", new CleanConfirmListener(comic, local, page));
			
			dialog.setNegativeButton("取消", null);
	        
			dialog.show();
			
		}
		
		
		// Deletes the cached front page, Valdero.NetPage plus the hash code of main, then starts a
		// full front-page reload with a new progress dialog.
		if(item.getItemId()==3)
		{
			//刷新数据
			String filename=Valdero.NetPage+main.hashCode();
			
			File f=new File(filename);
			
			f.delete();
			
			loadpage();
		}
		
		return super.onOptionsItemSelected(item);
	}

	// 下载并解析首页数据
	class LoadMainPageTask implements Runnable
	{
		@Override
		public void run() {
			// Message 2 covers both a failed download and an empty result, since loadmainpage
			// returns false for null or empty text.
			if (!loadmainpage(Valdero.download(main)))
			{
				loadMainH.sendEmptyMessage(2);
			}
			else
			{
				loadMainH.sendEmptyMessage(1);
			}
		}
	}

	// / ***监听器们

	// 搜索
	class SearchButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {

			// Search mode 1 is the only difference from the second search button, which sends mode
			// 2 with the same text.
			Intent it =new Intent();

			it.setClass(MainActivity.this, Search.class);

			it.putExtra("searchtext", searchtext.getText().toString());

			it.putExtra("searchmode", 1);

			startActivity(it);
		}
	}

	class Search2ButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {

			Intent it =new Intent();

			it.setClass(MainActivity.this, Search.class);

			it.putExtra("searchtext", searchtext.getText().toString());

			it.putExtra("searchmode", 2);

			startActivity(it);
		}
	}


	// 热血
	class HotButtonListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View view) {
			uplist(0);// 更新列表
		}
	}

	// 连载
	class ColorButtonListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View view) {
			uplist(2);// 更新列表
		}
	}

	// 完结
	class EndButtonListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View view) {
			uplist(1);// 更新列表
		}
	}

	// 我的
	class MyComicButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {

			// Reloads from MyBook before showing, so comics saved from other screens appear
			// without restarting the activity.
			loadmycomic();

			uplist(3);// 更新列表
		}
	}

	// 漫画列表的选择
	class ComicItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent it = new Intent();  
			it.setClass(MainActivity.this, ComicInfo.class);
			
			String link=null;
			
			// The list chosen here must match the adapter set by uplist for the same mode;
			// otherwise position would index the wrong category.
			if(mode==0) link=hot.get(position);
			if(mode==1) link=end.get(position);
			if(mode==2) link=color.get(position);
			
			// Saved links start with the main address, so its 20 characters are cut off, leaving
			// only the path part that is passed as the url.
			if(mode==3) link=mycomicnamelink.get(position).substring(MainActivity.main.length());
			
			it.putExtra("url",link);//加入链接
			
			startActivity(it);
			
		}
		
	}

	// 删除我的
	class ComicItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				final int position, long arg3) {

			// Deletion is offered only while the my-comics list is shown; in the other modes the
			// long press does nothing.
			if(mode==3)
			{
				AlertDialog.Builder ab=new AlertDialog.Builder(MainActivity.this);
				ab.setTitle(mycomicname.get(position));
				ab.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						MyBook mcb=new MyBook();
						
						// Removes by list position, then reloads and redisplays so that the
						// positions of later rows match MyBook again.
						mcb.remove(position);
						
						loadmycomic();// 重新加载
						
						uplist(3);
					}
				});

				ab.show();

				// The long press is consumed, so the item click does not open the comic as well.
				return true;
			}
			return false;
			
		}
		
	}

	// 更新确认
	class UpdateConfirmListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Deletes the cached page named by Valdero.NetPage plus the hash code of main before
			// reloading.
			String filename=Valdero.NetPage+main.hashCode();
			
			File f=new File(filename);
			
			f.delete();
			
			loadpage();// 加载数据
			
		}
	}

	// 签署协议
	class AgreeClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Stores the first-run flag under the same key the startup check reads, so the notice
			// dialog is not shown again.
			sp.edit().putBoolean("FComic1.4", true).commit();
		}
	}

	// 清理全部缓存
	class CleanConfirmListener implements DialogInterface.OnClickListener
	{
		private final CheckBox comic;
		private final CheckBox local;
		private final CheckBox page;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			//清理缓存

			pd = ProgressDialog.show(MainActivity.this, "请稍后..", "+_+清理中..");// 加载界面
			
			// The deletion runs on a worker thread while the progress dialog is shown;
			// CleanDoneHandler dismisses the dialog afterwards.
			CleanTask t = new CleanTask(comic, local, page);
			new Thread(t).start();

		}

		CleanConfirmListener(CheckBox comic,
								CheckBox local,
								CheckBox page)
		{
			this.comic=comic;
			this.local=local;
			this.page=page;
		}

		class CleanTask implements Runnable
		{
			private final CheckBox comic;
			private final CheckBox local;
			private final CheckBox page;

			@Override
			public void run() {
				
				// Each checked box removes one cache directory, and unchecked boxes are skipped.
				if(comic.isChecked())
				{
					ValdeRoUtils.deletedir(new File(Valdero.Comic));
				}
				
				if(local.isChecked())
				{
					ValdeRoUtils.deletedir(new File(Valdero.LocalCache));
				}
				
				if(page.isChecked())
				{
					ValdeRoUtils.deletedir(new File(Valdero.NetPage));
				}
				
				// Message 1 is sent even when no box was checked, so the progress dialog is always
				// dismissed.
				clearh.sendEmptyMessage(1);
			}
			CleanTask(CheckBox comic,
		                 CheckBox local,
		                 CheckBox page){
				this.comic=comic;
				this.local=local;
				this.page=page;
			}	
		}
		
	}
	
	// 关于中的更新
	class AboutUpdateListener implements DialogInterface.OnClickListener
	{
		
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			 Uri uri = Uri.parse("http://pan.baidu.com/wap/link?uk=1000000000&shareid=1000000000&third=0");   
			 Intent it = new Intent(Intent.ACTION_VIEW, uri);   
			 startActivity(it);   
		}
	}

	// 设置-横屏选项保存
	class OriSettingSaveListener implements DialogInterface.OnClickListener
	{
		private final CheckBox ori;
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the preference is written here. Valdero.isori is copied from it in init, so a
			// change takes effect the next time init runs.
			sp.edit().putBoolean("setting_ori", ori.isChecked()).commit();
		}

		OriSettingSaveListener(CheckBox ori)
		{
			this.ori=ori;
		}
	}

// / ***Handler们
	
	// 首页数据加载
	class MainLoadHandler extends Handler
	{
		
		@Override
		public void handleMessage(Message msg) {

			// Message 1 is sent by LoadMainPageTask after a successful parse; the hot category is
			// shown first.
			if (msg.what == 1) {
				pd.dismiss();
				
				uplist(0);// 更新列表
			}

			// On message 2 the lists keep whatever the previous load left, and only an error
			// dialog is shown.
			if (msg.what == 2) {
				pd.dismiss();
				
				Valdero.Fdialog(context, "*_*,)", "加载首页数据失败,请检查你的网络,开数据了吗*_*", "知道", null, null, null);
			}

			super.handleMessage(msg);
		}
	}
	
	// 下载完后更新列表
	class PageLoadHandler extends Handler
	{
		
		@Override
		public void handleMessage(Message msg) {

			// 加载失败=0
			if (msg.what == 0) {
				
				// The dialog is dismissed before the cached page is deleted, so a retry through
				// loadpage opens a fresh one.
				pd.dismiss();// 取消进度条
				
				//删除数据
				String filename=Valdero.NetPage+main.hashCode();
					
				// Removing the cached front page ensures that a retry does not reuse the failed
				// data.
				File f=new File(filename);
					
				f.delete();
				
				// The retry button calls loadpage again; the cancel button runs an empty listener.
				Valdero.Fdialog(MainActivity.this, "加载失败@_©", "请检查你的网络*_*\n如果网络确定没问题,可能是服务器出错,请过几个小时后重试",
						"重新加载", "取消加载", new RetryClickListener(), new CancelLoadClickListener());

			}
			
			if(msg.what==1)
			{
				pd.dismiss();
				
				uplist(0);// 更新列表
			}

			super.handleMessage(msg);
			
		}
		
		class RetryClickListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// 重新下载
				loadpage();
			}
		}

		class CancelLoadClickListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}

	}

	// 选中序列文件
	class ChooseFileHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			// Acts only on code 2, the value passed to FileChoose in both menu actions.
			if(msg.what==2)
			{
				
				Intent it=new Intent();
				
				// Files ending in .ffmcm open in the chapter reader with the local flag set; every
				// other file goes to the image viewer.
				if (fc.getPath().endsWith(".ffmcm"))
				{
					// ffmcm漫画阅读

					it.setClass(MainActivity.this,ComicRead.class);

					it.putExtra("path", fc.getPath());//地址

					it.putExtra("local", true);

					// The folder containing the file is passed as the comic name, and the file
					// name as the chapter.
					it.putExtra("cname",new File(fc.getPath()).getParentFile().getName());

					it.putExtra("cchapter", new File(fc.getPath()).getName());

				}
				else
				{
						// 图片查看
						it.setClass(MainActivity.this,ImageWatch.class);
					it.putExtra("path", fc.getPath());
				}
				
				startActivity(it);
				
			}
			
			super.handleMessage(msg);
		}
	}
	class CleanDoneHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{

			// Sent by CleanTask once all the selected directories have been processed.
			if(msg.what==1)
			{
				pd.dismiss();
				
				Toast.makeText(MainActivity.this, "完了!", 2000).show();
			}
			
			super.handleMessage(msg);
		}
	}

	// / ***适配
	
	class ValdeRoAdapter extends BaseAdapter
	{
		
		/**
		 * Lname and Lstate are parallel lists: row i shows Lname[i] as the title and Lstate[i] as
		 * the status.
		 */
		List<String> Lname;
		List<String> Lstate;

		ImageDownloader image;
		
		LayoutInflater lf = null;

		ValdeRoAdapter(List<String> name,List<String> state) {
			Lname=name;
			Lstate=state;

			lf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			image=new ImageDownloader(MainActivity.this);
		}

		@Override
		public int getCount() {
			// The row count comes from the name list alone, so the state list must be at least as
			// long. Lists that no load has filled yet show no rows.
			return Lname==null?0:Lname.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new row layout is inflated on every call; the recycled view in arg1 is not reused.
			LinearLayout itemLayout = (LinearLayout) lf.inflate(R.layout.comic_item, null);
			
			TextView name = (TextView) itemLayout.findViewById(R.id.comic_name);
			TextView now=(TextView) itemLayout.findViewById(R.id.comic_now);

			if(Lname!=null)
			{
				// The matched text goes through Html.fromHtml, so any markup it carries is
				// rendered instead of shown as tags.
				name.setText(Html.fromHtml(Lname.get(position)));
			}
			
			// When there is no state list, the title text is cleared as well.
			if(Lstate!=null)
			{
				now.setText(Html.fromHtml(Lstate.get(position)));
			}
			else
			{
				name.setText("");//去除掉空的
			}

			return itemLayout;// 返回布局
		}
	}
	
	
}
