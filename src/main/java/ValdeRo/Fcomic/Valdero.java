/*
 * Static helpers for the comic reader: they fetch pages and images over HTTP with an on-disk cache
 * under fixed SD card folders, read and write files, size a ListView and show a dialog. download
 * and downloadimage name each cache file after url.hashCode() inside NetPage or Comic, so a URL
 * always maps to the same file, and an existing file is used without any request. Page text is
 * written by stringtosd and read back by sdtoString, both in the platform default charset, so a
 * cached page returns the same text. Nothing here creates the folders themselves, so writes into
 * them return false or null unless they already exist.
 */
package ValdeRo.Fcomic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Valdero {
	/**
	 * Every folder below is built from this root once, at class load, so changing sdpath later
	 * does not move them.
	 */
	static String sdpath = "/sdcard/";
	static String NetPage = sdpath + "Fcomic/数据缓存/";
	static String Comic = sdpath + "Fcomic/漫画缓存/";
	static String LocalCache = sdpath + "Fcomic/本地缓存/";
	static String backup = sdpath + "F漫画备份/";
	static String imgpath = sdpath + "F漫画保存图片/";
	static Boolean isori;
	static int screenw;
	static int screenh;

	// 功能 下载
	static String download(String url) {
		// The hash is a signed int, so a name can look like "-123456"; when the file exists its
		// text is returned and no request is made.
		String offpath = NetPage + url.hashCode();
		File offfile = new File(offpath);
		if (offfile.exists()) {
			String result = sdtoString(offpath);
			return result;
		} else {
			String result = null;
			HttpEntity entity;
			HttpGet get_url = new HttpGet();
			HttpResponse httpresponse;
			HttpClient get_con = new DefaultHttpClient();
			try {
				// A malformed URL returns null before any network work.
				get_url.setURI(new URI(url));
			} catch (URISyntaxException e1) {
				return result;
			}
			try {
				httpresponse = get_con.execute(get_url);
			} catch (IOException e1) {
				return result;
			}
			// Only status 200 is accepted; any other status returns null and writes nothing, so
			// the next call tries the network again.
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				entity = httpresponse.getEntity();
				try {
					// gb2312 is only the fallback charset, used when the response declares none.
					String encode = "gb2312";
					result = EntityUtils.toString(entity, encode);
				} catch (IOException e) {
					return result;
				} catch (ParseException e) {
					return result;
				}
				// The result of stringtosd is ignored, so the downloaded text is returned even if
				// caching it failed.
				stringtosd(result, offpath);
			} else {
				result = null;
			}
			return result;
		}
	}

	// 功能 post下载
	static String postdownload(String url, List<NameValuePair> postdata) {
		// POST responses are never cached; each call makes a request.
		String result = null;
		if (url == null) {
			return result;
		}
		HttpPost post = new HttpPost(url);
		try {
			// Form fields are sent as UTF-8, while the response falls back to gb2312.
			post.setEntity(new UrlEncodedFormEntity(postdata, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			return result;
		}
		HttpResponse httpresponse;
		try {
			httpresponse = new DefaultHttpClient().execute(post);
		} catch (IOException e1) {
			return result;
		}
		// A non-200 status or a failed read both leave result null, because the empty catches do
		// not assign it.
		if (httpresponse.getStatusLine().getStatusCode() == 200) {
			try {
				result = EntityUtils
						.toString(httpresponse.getEntity(), "gb2312");
			} catch (IOException e) {

			} catch (ParseException e) {

			}
		}
		return result;
	}

	/**
	 * FileOutputStream truncates the file, so any earlier contents are replaced; false means the
	 * file could not be created, opened or written.
	 */
	static Boolean stringtosd(String s, String uri) {
		File file = new File(uri);
		try {
			file.createNewFile();
		} catch (IOException e2) {
			return false;
		}
		FileOutputStream outputstream;
		try {
			outputstream = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			return false;
		}
		try {
			outputstream.write(s.getBytes());
			outputstream.close();
			return true;
		} catch (IOException e) {
			close(outputstream);
			return false;
		}
	}

	// 功能 从sd卡读文件字节数组
	static byte[] Filetobyte(String path) {
		// The buffer is sized from available() and filled by one read; a missing file or a failed
		// read gives null.
		InputStream in;
		byte[] data = null;
		try {
			in = new FileInputStream(path);
		} catch (FileNotFoundException e1) {
			return null;
		}
		try {
			data = new byte[in.available()];
		} catch (IOException e) {
			close(in);
			return null;
		}
		try {
			in.read(data);
			in.close();
		} catch (IOException e) {
			close(in);
			data = null;
		}
		return data;
	}

	// 功能 下载图片
	static Boolean downloadimage(String url) {
		// An existing file counts as success without its contents being checked.
		String offpath = Comic + url.hashCode();
		File offfile = new File(offpath);
		if (offfile.exists()) {
			return true;
		} else {
			Bitmap bm;
			HttpGet httpRequest = new HttpGet();
			HttpClient httpclient = new DefaultHttpClient();
			try {
				httpRequest.setURI(new URI(url));
			} catch (URISyntaxException e1) {
				return false;
			}
			HttpResponse httpResponse;
			try {
				httpResponse = httpclient.execute(httpRequest);
			} catch (IOException e1) {
				return false;
			}
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					HttpEntity entity = httpResponse.getEntity();
					// The body is decoded into a Bitmap first, so a body that does not decode
					// returns false and no file is written.
					bm = BitmapFactory.decodeStream(entity.getContent());
				} catch (IOException e) {
					return false;
				} catch (ParseException e) {
					return false;
				}
				if (bm == null) {
					return false;
				}
				File file = new File(offpath);
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						return false;
					}
				}
				FileOutputStream outputstream;
				try {
					File file2 = new File(offpath);
					outputstream = new FileOutputStream(file2);
				} catch (FileNotFoundException e) {
					return false;
				}
				// The stored file is the bitmap re-encoded as JPEG at quality 90, not the server's
				// original bytes. A file that was not wholly written is removed again.
				boolean written = bm.compress(CompressFormat.JPEG, 90, outputstream);
				try {
					outputstream.flush();
					outputstream.close();
				} catch (IOException e) {
					written = false;
				}
				if (!written) {
					file.delete();
				}
				return written;
			} else {
				return false;
			}
		}
	}

	// 功能 从sd卡读字符串
	static String sdtoString(String path) {
		// The whole file is read into one buffer sized by available() and decoded with the
		// platform default charset; a missing file or an IOException gives null.
		String result = null;
		InputStream in;
		File file = new File(path);
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			return null;
		}
		int length;
		try {
			length = in.available();
			byte[] index = new byte[length];
			in.read(index);
			in.close();
			result = new String(index);
		} catch (IOException e) {
			close(in);
			return null;
		}
		return result;
	}

	// 功能 保存图片到sd
	static Boolean bitmaptosd(Bitmap bitmap, String url) {
		// A null bitmap returns false before any file is created.
		if (bitmap == null) {
			return false;
		}
		File file = new File(url);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				return false;
			}
		}
		FileOutputStream outputstream = null;
		try {
			File file2 = new File(url);
			outputstream = new FileOutputStream(file2);
		} catch (FileNotFoundException e) {
			return false;
		}
		// Saved images use JPEG quality 100, higher than the 90 used for cached downloads.
		bitmap.compress(CompressFormat.JPEG, 100, outputstream);
		try {
			outputstream.flush();
			outputstream.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	// 功能 关闭流; a failed close is ignored
	static void close(Closeable stream) {
		try {
			stream.close();
		} catch (IOException e) {
		}
	}

	// 功能 listview大小纠正
	static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		// For example, 3 items of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row view is built fresh with no convertView, so measuring costs one getView
			// call per item.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	// 功能 dialog弹窗
	static void Fdialog(Context contex, String title, String message,
			String posname, String neuname, DialogInterface.OnClickListener posListener,
			DialogInterface.OnClickListener neuListener) {
		// show() is called at the end, so the context must be one that can host a dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(contex);
		dialog.setTitle(title);
		dialog.setMessage(message);
		if (posname != null) {
			// posname and posListener are attached through setNegativeButton, so that button takes
			// the negative position; a null label leaves that button out.
			dialog.setNegativeButton(posname, posListener);
		}
		if (neuname != null) {
			dialog.setNeutralButton(neuname, neuListener);
		}
		dialog.show();
	}
}
