/*
 * Two-level in-memory bitmap cache keyed by URL: a per-instance, access-ordered map holds at most
 * 15 bitmaps, and a static map of soft references takes the entries it evicts. getBitmapFromCache
 * checks the hard map first, then the soft map, and drops soft entries whose bitmaps have been
 * collected. resetPurgeTimer schedules clearCache ten seconds ahead and pushes that deadline back
 * on every call, so both maps empty after ten idle seconds. Because the soft map is static, every
 * instance shares it, and any instance's purge clears it for all of them.
 */
package ValdeRo.Fcomic;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
	private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds
	private static int HARD_CACHE_CAPACITY=15;
	/**
	 * 15 / 2 = 7 (integer division) only sets the initial table size; removeEldestEntry enforces
	 * the limit, and accessOrder true makes get move an entry to the newest end.
	 */
	private final HashMap<String, Bitmap> sHardBitmapCache =new HardLruCache(HARD_CACHE_CAPACITY / 2, 0.75f, true);
	public void addBitmapToCache(String url, Bitmap bitmap) {
	    if (bitmap != null) {
	        synchronized (sHardBitmapCache) {
	            sHardBitmapCache.put(url, bitmap);
	        }
	    }
    }
	
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap;
		SoftReference<Bitmap> bitmapReference;
	    synchronized (sHardBitmapCache) {
	        bitmap = sHardBitmapCache.get(url);
	        if (bitmap != null) {
	            //再排序
	            sHardBitmapCache.remove(url);
	            sHardBitmapCache.put(url, bitmap);
	            return bitmap;
	        }
	    }
	    bitmapReference = sSoftBitmapCache.get(url);
	    if (bitmapReference != null) {
	        bitmap = bitmapReference.get();
	        if (bitmap != null) {
	            return bitmap;
	        } else {
	            //死的就删了
	            sSoftBitmapCache.remove(url);
	        }
	    }
	    return null;
	}
	
	class HardLruCache extends LinkedHashMap<String, Bitmap> {
		
		HardLruCache(int initialCapacity,float loadFactor,boolean accessOrder){
			super(initialCapacity,loadFactor,accessOrder);
		}
		
		@Override
	    protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
	        // The put that brings the size to 16 moves the least recently used bitmap into the
	        // soft map and removes it here, leaving 15.
	        if (size() > HARD_CACHE_CAPACITY) {
	            // 丢SOFTCACHE去
	            sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
	            return true;
	        } else
	            return false;
	    }
	}
	private static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
	        new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
	
	 /**
	  * new Handler() binds to the Looper of the thread that constructs this cache, and clearCache
	  * later runs on that thread.
	  */
	 private final Handler purgeHandler = new Handler();
	 private final Runnable purger = new CachePurger();
	 
	class CachePurger implements Runnable {
		@Override
	    public void run() {
	    	clearCache();
	    }
	}
	 private void clearCache() {
	        sHardBitmapCache.clear();
	        sSoftBitmapCache.clear();
	 }
	 public void resetPurgeTimer() {
		 purgeHandler.removeCallbacks(purger);
	     purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	 }
}
