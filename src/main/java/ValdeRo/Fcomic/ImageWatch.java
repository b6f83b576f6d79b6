/*
 * Viewer that decodes the image file named by the "path" intent extra into a TouchView and offers
 * a menu item that shares that same file through a chooser. path is set in onCreate and read later
 * by the share action, so the file that is shared is always the file that was opened.
 */
package ValdeRo.Fcomic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;

import unnamed.LogCatBroadcaster;

public class ImageWatch extends Activity{
	String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogCatBroadcaster.start(this);
		super.onCreate(savedInstanceState);
		// Below API 18 the theme is switched to Theme_Light, and this must happen before
		// setContentView inflates the views.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
		  setTheme(android.R.style.Theme_Light);
		}
		
		setContentView(R.layout.imagewatch);
		Intent intent=getIntent();
		path=intent.getStringExtra("path");
		
		TouchView TouchView=(TouchView) findViewById(R.id.imagewatch);
		// decodeFile returns null for a missing or undecodable file, and the view then receives
		// that null.
		Bitmap bitmap=BitmapFactory.decodeFile(path);
		TouchView.setImageBitmap(bitmap);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the value onOptionsItemSelected matches to start sharing.
		menu.add(Menu.FIRST, 1, 1, "分享");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id=item.getItemId();
		switch (item_id) {
		case 1:
			SharePhoto(path, this);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void SharePhoto(String path,Activity context) {
	    Intent intent=new Intent(Intent.ACTION_SEND);
	    File file=new File(path);
	    Uri imageUri = Uri.fromFile(file);
	    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
	    intent.setType("image/jpeg");
	    startActivity(Intent.createChooser(intent,context.getTitle()));
	}
}
