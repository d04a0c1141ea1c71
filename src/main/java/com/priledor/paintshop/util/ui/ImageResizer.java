package com.priledor.paintshop.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An ImageWorker that decodes images down to the size asked for, so big pictures do not fill the
 * memory.
 */
public abstract class ImageResizer extends ImageWorker {
	protected int mImageSize;

	public ImageResizer(Context context, int imageSize) {
		super(context);
		setImageSize(imageSize);
	}

	public void setImageSize(int size) {
		mImageSize = size;
	}

	/**
	 * @return the image in data, subsampled by the largest power of two that keeps both sides at
	 *         least the image size; null for data that is no image
	 */
	protected Bitmap decodeSampledBitmap(byte[] data) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		// Example: a 1000x800 image with size 200 gives 4. The loop stops there because 1000/8 =
		// 125 is below 200, so the image decodes to 250x200.
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= mImageSize
				&& options.outHeight / (inSampleSize * 2) >= mImageSize) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
