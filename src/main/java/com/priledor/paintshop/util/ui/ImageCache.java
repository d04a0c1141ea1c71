/*
 * Keeps bitmaps under string keys at two levels: an LruCache in memory, sized by bitmap bytes, and
 * a folder of PNG files under the app's cache folder, one file per URL-encoded key. A write goes
 * to both levels and then trims the folder oldest-first to diskCacheSize. A read tries memory
 * first, then decodes the file and puts the bitmap back in memory. Every folder operation locks on
 * diskCacheDir, so writes, trims, reads and clears from different threads do not interleave.
 */
package com.priledor.paintshop.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import com.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Keeps bitmaps by key in a memory cache and in a disk cache, a folder under the app's cache folder.
 */
public class ImageCache {

	private static final HashMap<String, ImageCache> caches = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;
	private final long diskCacheSize;

	public ImageCache(Context context, ImageCacheParams cacheParams) {
		// Capacity is counted in bytes because sizeOf returns getByteCount; with the 5 MB default,
		// one 1000x1000 ARGB_8888 bitmap (4,000,000 bytes) fits, and adding a second evicts the
		// first.
		memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		diskCacheDir = new File(context.getCacheDir(), cacheParams.uniqueName);
		diskCacheDir.mkdirs();
		diskCacheSize = cacheParams.diskCacheSize;
	}

	/**
	 * @return the cache of that name kept for the whole app, made on first use
	 */
	public static synchronized ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams cacheParams) {
		// Lookup is by uniqueName only, so a later call with the same name gets the first cache
		// and the sizes it passes are ignored.
		ImageCache imageCache = caches.get(cacheParams.uniqueName);
		if (imageCache == null) {
			imageCache = new ImageCache(activity.getApplicationContext(), cacheParams);
			caches.put(cacheParams.uniqueName, imageCache);
		}
		return imageCache;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		// A load that failed arrives here with a null bitmap and is not stored, so it is tried
		// again next time.
		if (key == null || bitmap == null) {
			return;
		}
		memoryCache.put(key, bitmap);
		synchronized (diskCacheDir) {
			try {
				OutputStream out = new FileOutputStream(diskFile(key));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				trimDiskCache();
			} catch (Exception e) {
				Logger.log("ImageCache", "cannot write " + key + ": " + e);
			}
		}
	}

	/**
	 * @return the bitmap from memory, else from disk, else null
	 */
	public Bitmap getBitmapFromCache(String key) {
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			synchronized (diskCacheDir) {
				File file = diskFile(key);
				if (file.isFile()) {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				}
			}
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	public void clearCaches() {
		memoryCache.evictAll();
		synchronized (diskCacheDir) {
			File[] files = diskCacheDir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	private File diskFile(String key) {
		try {
			return new File(diskCacheDir, URLEncoder.encode(key, "UTF-8"));
		} catch (Exception e) {
			return new File(diskCacheDir, String.valueOf(key.hashCode()));
		}
	}

	/** Deletes the oldest files until the folder fits in diskCacheSize. */
	private void trimDiskCache() {
		File[] files = diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// The loop stops one short of the end, so the most recently modified file stays even if it
		// alone exceeds diskCacheSize. With three 4 MB files and a 10 MB limit, the total is 12
		// MB, the oldest file is deleted, 8 MB remains and the loop ends.
		for (int i = 0; i < files.length - 1 && total > diskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	public static class ImageCacheParams {
		public String uniqueName;
		public int memCacheSize = 5 * 1024 * 1024;
		public int diskCacheSize = 10 * 1024 * 1024;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}
}
