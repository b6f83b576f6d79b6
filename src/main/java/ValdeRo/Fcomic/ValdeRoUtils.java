/*
 * Helpers for a file list. paixu orders and filters a listing. getAdapter maps each File to a row
 * of name, modification time, size text from filesize and an icon chosen by gettype. The remaining
 * helpers delete files, inflate layouts and read asset text.
 */
package ValdeRo.Fcomic;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
	Formatfa类的工具函数
*/
public class ValdeRoUtils
{
        /*
			File列出统一使用的适配器
		*/
		static SimpleAdapter getAdapter(Context context,File[] nowlist)
		{
			List<Map<String,Object>> mapLlist = new ArrayList<Map<String,Object>>();
			SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
				for(int a1 = 0;a1<nowlist.length;a1++){
					
					Map<String,Object> item = new HashMap<String,Object>();
					item.put("name",nowlist[a1].getName());
					long modifiedTime = nowlist[a1].lastModified(); 
					item.put("date",myFmt.format(new Date(modifiedTime)));
					item.put("size",filesize(nowlist[a1].length()));
					
					// Icons are picked by exact, case-sensitive extension, so photo.JPG gets the
					// unknown icon.
					if (nowlist[a1].isDirectory())
						item.put("icon",R.drawable.folder);
					else
					{
						String type=gettype(nowlist[a1].getName());
						if (type.equals(".ffmcm"))
							item.put("icon",R.drawable.icon);
						else if (type.equals(".png")||type.equals(".jpg"))
							item.put("icon",R.drawable.pic);
						else
							item.put("icon",R.drawable.unknow);
					}	
					
					mapLlist.add(item);
				}
				SimpleAdapter adapter=new SimpleAdapter(context,mapLlist,R.layout.filelist_item,new String[]{"name","date","size","icon"},
																new int[]{R.id.fileitem_name,R.id.fileitem_date,R.id.fileitem_size,R.id.fileitem_icon});
				return adapter;
		}
		
		/*
			获取一个View
		*/
		public static View getlayout(int layoutid,Context context)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(layoutid, null);
			return view;
		}
		
		/*
			删除一个文件，或删除文件夹下的各个文件
		*/
		static Boolean deletedir(File file)
		{
			if(file.isFile())
				return file.delete();
				
			// For a directory, each direct child gets one delete call and its result is ignored;
			// the directory itself stays. True is returned here and for a path that is neither
			// file nor directory.
			if (file.isDirectory()){
				File[] children = file.listFiles();
				for (int b1=0;b1<children.length;b1++)
					children[b1].delete();
			}
			return true;
		}
		
		/*
			给文件夹排序
		*/
		static File[] paixu(File[] nowlist)
		{
			List<File> ffmcmlist = new ArrayList<File>();
			List<File> filelist = new ArrayList<File>();
			// Sorts in place on the caller's array by swapping each entry with any earlier one
			// that orders after it by case-insensitive name; for example, b, A, c becomes A, b, c.
			for(int a = 1;a<nowlist.length;a++){
				for(int b = 0;b<a;b++){
					if(nowlist[a].getName().compareToIgnoreCase(nowlist[b].getName())<0){
						File swap=nowlist[a];
						nowlist[a]=nowlist[b];
						nowlist[b]=swap;
					}
				}
			}
			// Directories come first, then files ending in .ffmcm, .jpg or .png. Other files are
			// left out, so the result can be shorter than the input.
			for(int a1 = 0;a1<nowlist.length;a1++){
				if(nowlist[a1].isDirectory())
					filelist.add(nowlist[a1]);
				else if (nowlist[a1].getName().endsWith(".ffmcm")||nowlist[a1].getName().endsWith(".jpg")||nowlist[a1].getName().endsWith(".png"))
					ffmcmlist.add(nowlist[a1]);
			}
			File[] paixufile = new File[filelist.size()+ffmcmlist.size()];
			System.arraycopy(filelist.toArray(),0,paixufile,0,filelist.toArray().length);
			System.arraycopy(ffmcmlist.toArray(),0,paixufile,filelist.toArray().length,ffmcmlist.toArray().length);
			return paixufile;
		}
		
	
		/*
			获取文件大小
		*/
		static String filesize(long size)
		{
			// For example, 500 gives 500b, 1536 gives 1.5k, and 3145728 gives 3.0m.
			if(size<1024)
				return size+"b";
			else if (size>=1024&&size<1024*1024)
				return size/1024f+"k";
			else if (size>=1024*1024)
				return size/1024f/1024f+"m";
			return null;
		}
		
		/*
			获取文件类型
		*/
		static String gettype(String fullname)
		{
			int lastnumber = fullname.lastIndexOf(".");
			if (lastnumber==-1)
				return "";
			// The extension keeps its dot and is taken after the last dot, so a.tar.gz gives .gz,
			// and a name with no dot gives an empty string.
			return fullname.substring(lastnumber);
		}
		
		/*
			assets获取文件
		*/
		static String getAssetsString(Context con,String fileName)
		{
			AssetManager am = con.getAssets();
			InputStream is;
			try
			{
				is = am.open(fileName);
			}
			catch(IOException e)
			{
				// Each failure returns a message naming the file instead of null, so callers
				// always receive a string.
				return "获取:"+fileName+"失败!";
			}
			byte[] by;
			try
			{
				by = new byte[is.available()];
			}
			catch(IOException e)
			{
				Valdero.close(is);
				return "获取:"+fileName+"失败!";
			}
			try
			{
				// Makes one read into a buffer sized by available(); the bytes are decoded with
				// the platform default charset.
				is.read(by);
			}
			catch(IOException e)
			{
				Valdero.close(is);
				return "获取:"+fileName+"失败!";
			}
			Valdero.close(is);
			return new String(by);
		}
}
