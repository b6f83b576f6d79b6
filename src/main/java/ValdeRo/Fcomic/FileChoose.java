/*
 * Lets the user walk folders in a dialog and pick one file. setFirstPath must give the starting
 * folder before show, since show builds a File from it, and the caller reads getPath once the
 * handler receives the code passed to the constructor. Every folder change goes through opendir,
 * which updates the path label, the files array and the list adapter together.
 */
package ValdeRo.Fcomic;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

/**
 * File chooser dialog: lists a folder through ValdeRoUtils.paixu (folders, then .ffmcm, .jpg and
 * .png), opens folders, goes up with fc_up, and on a file records its path, closes and sends the
 * given code to the given handler.
 */
public class FileChoose {
	Context context;
	String title;
	Handler handler;
	int what;
	String nowpath;// 当前文件夹
	String path;// 选中的文件
	/**
	 * Entries of the open folder in the order the list shows them. Clicks index into this array by
	 * row position, so it must always be replaced together with the adapter.
	 */
	File[] files;
	TextView msg;
	ListView list;
	AlertDialog dialog;

	FileChoose(Context context, String title, Handler handler, int what) {
		this.context = context;
		this.title = title;
		this.handler = handler;
		this.what = what;
	}

	void setFirstPath(String firstpath) {
		nowpath = firstpath;
	}

	String getPath() {
		return path;
	}

	void show() {
		View view = ValdeRoUtils.getlayout(R.layout.filechoose, context);
		((TextView) view.findViewById(R.id.fc_title)).setText(title);
		msg = (TextView) view.findViewById(R.id.fc_msg);
		list = (ListView) view.findViewById(R.id.fc_list);
		view.findViewById(R.id.fc_up).setOnClickListener(new UpClickListener());
		list.setOnItemClickListener(new FileClickListener());
		opendir(new File(nowpath));
		dialog = new AlertDialog.Builder(context).setView(view).show();
	}

	void opendir(File dir) {
		File[] nowlist = dir.listFiles();
		// listFiles gives null when the path is not a folder or cannot be listed, and an empty
		// array shows an empty list instead of failing later.
		if (nowlist == null) {
			nowlist = new File[0];
		}
		nowpath = dir.getAbsolutePath();
		msg.setText(nowpath);
		files = ValdeRoUtils.paixu(nowlist);
		list.setAdapter(ValdeRoUtils.getAdapter(context, files));
	}

	// 上一级
	class UpClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// At the root getParentFile is null, so the button then does nothing.
			File parent = new File(nowpath).getParentFile();
			if (parent != null) {
				opendir(parent);
			}
		}
	}

	// 打开文件夹或选中文件
	class FileClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (files[position].isDirectory()) {
				opendir(files[position]);
			} else {
				// path is set before the message goes out, so a handler that calls getPath sees
				// the chosen file.
				path = files[position].getAbsolutePath();
				dialog.dismiss();
				handler.sendEmptyMessage(what);
			}
		}
	}
}
