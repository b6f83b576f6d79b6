/*
 * Runs a comic search in one of two modes, lists the titles found, and opens a comic's info screen
 * when a title is tapped. Mode 1 downloads a results page for the gb2312-encoded key and scrapes
 * links and h3 titles by regex. Mode 2 posts the key and reads a JSON array of objects with link
 * and title. Each request runs on a new thread that fills the shared title and link lists, then
 * sends searchh 0 on failure or 1 on success, so the dialog and list are updated on the main
 * thread. key, url, nowpage and searchtext carry the current search between the buttons, paging
 * and retry.
 */
package ValdeRo.Fcomic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogCatBroadcaster;

public class Search extends Activity {

	String key;
	ListView lv;
	Button down, search1, search2;
	EditText Esearchtext;
	int searchmode;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogCatBroadcaster.start(Search.this);
		super.onCreate(savedInstanceState);
		// setTheme has to come before setContentView, because a theme only applies to views
		// inflated after it is set.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.setTheme(android.R.style.Theme_Light);
		}
		this.setContentView(R.layout.search);
		lv = (ListView) findViewById(R.id.search_result);
		down = (Button) findViewById(R.id.search_down);
		search1 = (Button) findViewById(R.id.search_search1);
		search2 = (Button) findViewById(R.id.search_search2);
		Esearchtext = (EditText) findViewById(R.id.search_text);
		Intent intent = getIntent();
		searchtext = intent.getStringExtra("searchtext");
		// Without a searchmode extra the activity uses mode 1.
		searchmode = intent.getIntExtra("searchmode", 1);
		down.setOnClickListener(new NextPageClickListener());
		loadpage(searchmode, searchtext);
		lv.setOnItemClickListener(new ResultItemClickListener());
		search1.setOnClickListener(new Search1ClickListener());
		search2.setOnClickListener(new Search2ClickListener());
	}
	class NextPageClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Either search button sets the page number back to 1 for a new search.
			nowpage+=1;
			// Only the mode 1 request puts nowpage into its URL; mode 2 posts the key alone.
			loadpage(searchmode,searchtext);
		}
		
	}
	class ResultItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent it = new Intent();
			it.setClass(Search.this, ComicInfo.class);
			// position indexes link in step with the title list shown in the adapter; a shorter link
			// list throws here.
			it.putExtra("url", link.get(position));
			startActivity(it);
			
		}
		
	}
	class Search1ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			searchmode = 1;
			// The typed text becomes searchtext, so paging and retry use it too.
			searchtext = Esearchtext.getText().toString();
			nowpage = 1;
			loadpage(searchmode, searchtext);
		}}
	class Search2ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			searchmode = 2;
			searchtext = Esearchtext.getText().toString();
			nowpage = 1;
			loadpage(searchmode, searchtext);
		}
	}
	List<String> title, link;
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * can safely show dialogs and set the adapter.
	 */
	Handler searchh = new SearchResultHandler();
	class SearchResultHandler extends Handler {
		public void handleMessage(Message msg) {
			// what 0 means the download or parse failed; retry reruns loadpage with the same mode,
			// text and page.
			if (msg.what == 0) {
				pd.dismiss();
				Valdero.Fdialog(Search.this, "加载失败@_©",
						"请检查你的网络*_*\n可能是服务器出错,请稍后在试@-@", "重新加载", "取消加载",
						new RetryClickListener(), new CancelClickListener());
			}
			if (msg.what == 1) {
				pd.dismiss();
				uplist();
				Valdero.Fdialog(Search.this, "", "加载完了", "知道", null, null, null);
			}
			super.handleMessage(msg);
		}
		
		class RetryClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				loadpage(searchmode, searchtext);
			}

		}

		/**
		 * Leaves the shown results, mode and page as they are.
		 */
		class CancelClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}
		
	}
	int allpage;
	private String searchtext;
	private String url;
	int nowpage=1;
	/**
	 * Both lists are replaced before the thread starts because loadsearchresult01 only appends. If
	 * gb2312 is unsupported, it returns before the progress dialog is shown, so no message is
	 * sent.
	 */
	void search01(String text){

			try {
				title = new ArrayList<String>();
				link = new ArrayList<String>();
				// URLEncoder turns a space into +, so a key typed as "a b" is sent as a+b.
				key = URLEncoder.encode(text,"gb2312");//搜索关键字
				url=MainActivity.main;//查询的url地址
			} catch (UnsupportedEncodingException e) {
			return;
			}
			pd = ProgressDialog.show(Search.this, "加载中", "请稍后...");
			Runnable r = new HtmlSearchTask();
			Thread t = new Thread(r);
			t.start();

	}
	/**
	 * The old lists are kept here; loadsearchresult02 replaces them once the post returns non-null
	 * text.
	 */
	void search02(String text){
		
			try {
				key = URLEncoder.encode(text,"gb2312");//搜索关键字
				url=MainActivity.main;//查询的url地址
			} catch (UnsupportedEncodingException e) {
			return;
		}
			
		pd = ProgressDialog.show(Search.this, "加载中", "请稍后...");
		Runnable r = new PostSearchTask();
		Thread t = new Thread(r);
		t.start();
		
	}
	class HtmlSearchTask implements Runnable {
		@Override
		public void run() {
			String htmldata = Valdero.download(url
					+ "/getact.asp?page=" + nowpage + "&ajax=1&order=0&key=" + key
					+ "&act=search");// 搜索关键字
			Boolean tf = loadsearchresult01(htmldata);
			if (tf == false) {
				searchh.sendEmptyMessage(0);
			} else {
				searchh.sendEmptyMessage(1);
			}

		}

	}
	class PostSearchTask implements Runnable{

		@Override
		public void run() {
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// key is the typed text, gb2312-encoded in search02.
			data.add(new BasicNameValuePair("key", key));
			String html = Valdero.postdownload(url+"/search.asp?", data);
			Boolean tf = loadsearchresult02(html);
			if (tf == false) {
				searchh.sendEmptyMessage(0);
			} else {
				searchh.sendEmptyMessage(1);
			}
		}
		
	}
	/**
	 * Expects a JSON array like [{"link":"/manhua/1/","title":"A"}], which adds one entry to each
	 * list. The first parse error or missing field returns false, leaving the lists holding the
	 * entries read so far.
	 */
	Boolean loadsearchresult02(String html){
		if (html != null) {
			title = new ArrayList<String>();
			link = new ArrayList<String>();
			JSONArray e = null;
			try {
				e = new JSONArray(html);
			} catch (JSONException e2) {
				return false;
			}
			for (int i = 0; i < e.length(); i++) {
				try {
					JSONObject j = e.getJSONObject(i);
					link.add(j.getString("link"));
					title.add(j.getString("title"));
				} catch (JSONException e1) {
					return false;
				}
			}
			return true;
		}else
		return false;//加载错误
	}
	/**
	 * Collects every href value and every h3 text in page order, so the two lists line up only if
	 * each result has one link and one h3. substring(6) drops href=" and substring(4) drops <h3>:
	 * href="/manhua/12/ gives /manhua/12/. No matches still returns true, and uplist then shows
	 * the empty toast.
	 */
	Boolean loadsearchresult01(String html) {
		if (html != null) {
			Matcher m = Pattern.compile("href=\"[^\"]{1,}").matcher(html);
			while (m.find()) {
				link.add(m.group().substring(6));
			}
			Matcher m1 = Pattern.compile(MyPattern.H3).matcher(html);
			while (m1.find()) {
				title.add(m1.group().substring(4));
			}
			return true;
		}
		else return false;
	}
/**
 * Any mode other than 1 uses the post search.
 */
void loadpage(int mode,String text){
	if (mode == 1) {
		search01(text);
	} else {
		search02(text);
	}
}
	/**
	 * The adapter shows title, and a tap reads link at the same position.
	 */
	void uplist() {
		if (title.size() == 0)
			Toast.makeText(this, "没有搜索到*_©_®®", 2000).show();
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple,
				R.id.item_simple_text, title));
		Valdero.setListViewHeightBasedOnChildren(lv);
	}
}
