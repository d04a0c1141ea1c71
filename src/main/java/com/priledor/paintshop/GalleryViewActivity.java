/*
 * Builds a sorted list of image files from one folder and shows it in a grid. The inner adapter
 * decodes each thumbnail when its cell is first shown and keeps it, and a tap hands the chosen
 * file back to the caller.
 */
package com.priledor.paintshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.priledor.paintshop.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the .png and .jpg files of the folder given as extra "currentDir" as thumbnails; a tap
 * returns that file's path under BrowserFileActivity.RESULT_FILE with result code 11.
 */
public class GalleryViewActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	/**
	 * Filled once in onCreate and indexed by grid position in both the adapter and the click
	 * handler, so list indexes and grid positions must stay equal.
	 */
	private List<File> imageFiles = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryview);

		String currentDir = getIntent().getStringExtra("currentDir");
		// A missing extra, or a path that is not a readable folder, makes listFiles give null,
		// which leaves the list empty and the grid blank.
		File[] files = currentDir != null ? new File(currentDir).listFiles() : null;
		if (files != null) {
			// File sorts by path name, which fixes the order of the thumbnails.
			Arrays.sort(files);
			for (File file : files) {
				// Lowercased so .PNG and .JPG match as well; .jpeg does not match.
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg"))) {
					imageFiles.add(file);
				}
			}
		}

		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new ThumbnailAdapter(this));
		gridView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra(BrowserFileActivity.RESULT_FILE, imageFiles.get(position).getAbsolutePath());
		// The result code is Util.INTENT_BROWSER, not RESULT_OK, so the caller has to test for
		// that code.
		setResult(Util.INTENT_BROWSER, intent);
		finish();
	}

	/**
	 * Decodes the image at a power-of-two sample size that keeps it at least size pixels wide and high.
	 */
	private Bitmap decodeThumbnail(File file, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sampleSize = 1;
		// Doubles the sample while half the current sampled size still covers size on both sides:
		// a 2000x1500 image with size 200 stops at 4, giving 500x375, because at 8 the height
		// would be 187.
		while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private class ThumbnailAdapter extends BaseAdapter {
		private Context context = null;
		/**
		 * One slot per file, filled on first display in getView and held for as long as the
		 * adapter lives.
		 */
		private Bitmap[] thumbnails = null;
		private int thumbnailSize = 0;

		public ThumbnailAdapter(Context context) {
			this.context = context;
			thumbnails = new Bitmap[imageFiles.size()];
			thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		}

		public int getCount() {
			return imageFiles.size();
		}

		public Object getItem(int position) {
			return imageFiles.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as is; only its image is replaced below.
			View cell = convertView != null ? convertView : View.inflate(context, R.layout.grid, null);
			if (thumbnails[position] == null) {
				thumbnails[position] = decodeThumbnail(imageFiles.get(position), thumbnailSize);
			}
			ImageView imageView = (ImageView) cell.findViewById(R.id.imageView);
			imageView.setImageBitmap(thumbnails[position]);
			return cell;
		}
	}
}
