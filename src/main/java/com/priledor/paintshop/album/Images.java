/*
 * Holds a shared static adapter over empty URL arrays, so it reports zero images;
 * ImageGridFragment installs it first and updateGrid later replaces it.
 */
package com.priledor.paintshop.album;

import com.priledor.paintshop.util.ui.ImageWorker;
import com.brilavex.painteasy.data.PaintData;

public class Images {
	
	public static final String[] imageUrls = {};

	public static final String[] imageThumbUrls = {};
	 
	public static final ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {
		@Override
		public int getSize() {
			return imageUrls.length;
		}
		
		@Override
		public PaintData getItem(int num) {
			return null;
		}

		@Override
		public String getImageUrl(int num) {
			return imageUrls[num];
		}
	};

}
