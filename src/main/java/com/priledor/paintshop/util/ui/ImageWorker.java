package com.priledor.paintshop.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brilavex.painteasy.data.PaintData;

/**
 * Loads the images that an ImageWorkerAdapter names into ImageViews off the main thread, through
 * an ImageCache when one is set. Subclasses say how a url becomes a bitmap.
 */
public abstract class ImageWorker {
	protected Context mContext;
	private ImageCache mImageCache;
	private ImageWorkerAdapter mImageWorkerAdapter;
	private boolean mExitTasksEarly = false;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	/**
	 * Loads the image of that adapter position into the ImageView. A view already showing or
	 * loading that url is left as it is.
	 */
	public void loadImage(int num, ImageView imageView) {
		if (mImageWorkerAdapter == null || num < 0 || num >= mImageWorkerAdapter.getSize()) {
			return;
		}
		final String url = mImageWorkerAdapter.getImageUrl(num);
		// The tag holds the url a view shows or is loading, so a repeat call for the same url
		// starts no second task.
		if (url.equals(imageView.getTag())) {
			return;
		}
		// The tag is set before the task starts so that onPostExecute can drop results for views
		// reused meanwhile.
		imageView.setTag(url);
		imageView.setImageDrawable(null);
		new BitmapWorkerTask(imageView, url).execute();
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	public void setImageCache(ImageCache cache) {
		mImageCache = cache;
	}

	/**
	 * While set, pending loads end without fetching, and their views load again on the next call.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * @return the bitmap behind that url, or null when it cannot be had
	 */
	protected abstract Bitmap processBitmap(String url);

	/**
	 * Shows the loaded bitmap, null when the load failed.
	 */
	protected void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView imageView;
		private final String url;
		private boolean exited = false;

		public BitmapWorkerTask(ImageView imageView, String url) {
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// This is checked only once, at the start, so a task already past this point still
			// fetches and caches.
			if (mExitTasksEarly) {
				exited = true;
				return null;
			}
			Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromCache(url) : null;
			if (bitmap == null) {
				bitmap = processBitmap(url);
				if (mImageCache != null) {
					// A null result is passed on, but ImageCache stores nothing for it, so the
					// next load tries again.
					mImageCache.addBitmapToCache(url, bitmap);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The view may have been recycled for another url meanwhile.
			if (!url.equals(imageView.getTag())) {
				return;
			}
			if (exited) {
				// Clearing the tag lets the next loadImage for this url start over instead of
				// being skipped.
				imageView.setTag(null);
			} else {
				setImageBitmap(imageView, bitmap);
			}
		}
	}

	/**
	 * Tells the worker how many images there are, their paintings and their urls.
	 */
	public static abstract class ImageWorkerAdapter {
		public abstract int getSize();

		public abstract PaintData getItem(int num);

		public abstract String getImageUrl(int num);
	}
}
