/*
 * Downloads comic chapters in sequence. For each chapter, a worker thread fetches the page,
 * extracts its title and image addresses, and saves each image. It reports to the handler with
 * message 1 per image, 2 on failure and 3 when done. On message 3 the handler advances nowtask and
 * starts the next chapter. The worker writes now, imageurl, nowComicTitle and susmsg, which the
 * handler reads for its dialog texts.
 */
package ValdeRo.Fcomic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownLoadComic
{
     private int now;
     private int nowtask;
     private Context con;
     private String[] url;
     List<String> imageurl;
     private ProgressDialog pd;
     private String susmsg="";
     private String nowComicTitle;
     /**
      * The no-argument Handler binds to the Looper of the thread that constructs this object, so
      * handleMessage and its dialogs run on that thread.
      */
     Handler download = new DownloadHandler();
     
    DownLoadComic(Context context,String[] uri)
    {
        con=context;
        url=uri;
        this.nowtask=0;
    }
    
    DownLoadComic(Context context,List<String> uri)
    {
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
            context.setTheme(android.R.style.Theme_Light);
        }
        con=context;
        // Copies the list into an array, so both constructors leave url as an array indexed by
        // chapter number.
        url=new String[uri.size()];
        for (int a=0;a<uri.size();a++)
            url[a]=uri.get(a);
        this.nowtask=0;
    }
    
    void startDownload(int whatUrl)
    {
        now=0;
        // Message 0 is queued before the worker starts, so pd exists before that worker's messages
        // 1, 2 or 3 are handled from the same queue.
        download.sendEmptyMessage(0);
        ComicDownloadTask task= new ComicDownloadTask(whatUrl);
        Thread thread=  new Thread(task);
        thread.start();
    }
    private class ComicDownloadTask implements Runnable 
    {
        private final int whatUrl;
        ComicDownloadTask(int whatUrl)
        {
            this.whatUrl=whatUrl;
        }
        public void run()
        {
            String html = Valdero.download(MainActivity.main+url[whatUrl]);
            // A null or empty page stops the whole run, and no later chapter is started.
            if (html==null||html.length()==0){
                susmsg+="获取数据失败!";
                download.sendEmptyMessage(2);
            }else{
                nowComicTitle=getTitle(html);
                imageurl = getComicImageUrl(html);
                now=0;
                // The first failed image stops the whole queue; images already fetched stay, and
                // the message reports the zero-based index. Message 1 carries the count of pictures
                // done, as now moves on.
                while (now<imageurl.size()){
                    if (Valdero.downloadimage(imageurl.get(now)))
                        download.sendMessage(download.obtainMessage(1, now + 1, 0));
                    else{
                        susmsg+=nowComicTitle+"\n第"+now+"张漫画失败";
                        download.sendEmptyMessage(2);
                        return;
                    }
                    now++;
                }
                download.sendEmptyMessage(3);
            }
        }
    }
    private class DownloadHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what==0)
               pd = ProgressDialog.show(con,"请稍后....", "加载链接中...", true,true ,new DialogInterface.OnCancelListener() 
                    {
                        public void onCancel(DialogInterface dialog) 
                        {
                        }
                });
            // For example, arg1 of 3 with 10 images shows 3/10 under chapter nowtask+1 of
            // url.length.
            if (msg.what==1)
                pd.setMessage(
                    "共"+url.length+"章,当前下载第"+(nowtask+1)+"章\n"
                    +nowComicTitle+"\n"+msg.arg1+"/"+imageurl.size());
            if (msg.what==2){
                pd.dismiss();
                Valdero.Fdialog(con,"下载失败!",susmsg,"嗯",null,null,null);
            }
            if (msg.what==3){
                pd.dismiss();
                susmsg+="下载:"+nowComicTitle+"成功\n";
                nowtask++;
                // nowtask counts finished chapters, so equality with url.length means the last
                // chapter is done.
                if (nowtask==url.length){
                    Valdero.Fdialog(con,"下载完成!",susmsg,"Ok",null,null,null);
                    return;
                }else{
                    startDownload(nowtask);
                }
            }
            super.handleMessage(msg);
        }
    }

	public static List<String> getComicImageUrl(String html)
	{
		List<String> result = new ArrayList<String>();
		Matcher m = Pattern.compile("'http[^']{1,}").matcher(html);
		while (m.find()) 
        {
		    result.add(m.group().substring(1));
        }
		return result;
	}

	public static String getTitle(String html)
	{
		String result = "获取失败";
		Matcher m = Pattern.compile("chapterTitle: '[^']{1,}").matcher(html);
		if (m.find())
		{
            // The prefix chapterTitle: ' is 15 characters long, so chapterTitle: 'Ch 5' yields Ch
            // 5.
            result = m.group().substring(15);
		}
		return result;
	}
}
