/*
 * Downloads each url with HttpURLConnection, reads the whole body into a byte array and hands it
 * to decodeSampledBitmap; a non-200 answer or any exception is logged and gives null, and the
 * connection is disconnected in every case.
 */
package com.priledor.paintshop.util.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.common.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageResizer that downloads its images from their urls.
 */
public class ImageFetcher extends ImageResizer {
	private static final String TAG = "ImageFetcher";

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.log(TAG, url + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// The body is buffered because decodeSampledBitmap reads the bytes twice, once for the
			// bounds and once for the pixels.
			return decodeSampledBitmap(out.toByteArray());
		} catch (Exception e) {
			Logger.log(TAG, url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
