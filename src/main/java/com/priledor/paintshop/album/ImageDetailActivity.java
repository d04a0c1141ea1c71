/*
 * Looks up the painting to show and closes at once if the index is out of range. It then gives an
 * ImageFetcher an image cache, the images one, and an adapter over the whole list, and has it load
 * the chosen index into the image view. The info button passes the painting to
 * PaintingInfoActivity through a static field before starting it.
 */
package com.priledor.paintshop.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.common.utils.Logger;
import com.priledor.paintshop.BasicActivity;
import com.priledor.paintshop.BasicFragmentActivity;
import com.priledor.paintshop.R;
import com.priledor.paintshop.util.ui.ImageCache;
import com.priledor.paintshop.util.ui.ImageFetcher;
import com.priledor.paintshop.util.ui.ImageWorker;
import com.brilavex.painteasy.data.PaintData;
import com.brilavex.painteasy.data.PaintManager;

import java.util.List;

/**
 * Shows one painting of an album list large. The list is the one PaintManager holds for the
 * "requestType" extra, and "extra_image" is the painting's index in it.
 */
public class ImageDetailActivity extends BasicFragmentActivity implements View.OnClickListener {
	private static final String IMAGE_CACHE_DIR = "images";

	private PaintData paintData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing requestType gives -1, which getPaintings treats as the recent list.
		final List<PaintData> paintings = getPaintings(getIntent().getIntExtra("requestType", -1));
		final int index = getIntent().getIntExtra("extra_image", -1);
		// Checked before setContentView, so a bad index closes the screen without showing
		// anything; finish does not end onCreate, hence the return after it.
		if (paintings == null || index < 0 || index >= paintings.size()) {
			Logger.log("no painting " + index + " in ImageDetailActivity");
			finish();
			return;
		}
		paintData = paintings.get(index);

		setContentView(R.layout.image_detail_fragment);
		findViewById(R.id.paintInfoButton).setOnClickListener(this);

		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// The longer screen side is sent as ImageSize, for example 1920 on a 1080x1920 screen.
		final int imageSize = Math.max(dm.widthPixels, dm.heightPixels);
		final View progressBar = findViewById(R.id.progressBar);

		// The bitmap hook is overridden to hide the progress bar right after the image is set.
		ImageFetcher imageFetcher = new ImageFetcher(this, imageSize) {
			@Override
			protected void setImageBitmap(ImageView imageView, Bitmap bitmap) {
				super.setImageBitmap(imageView, bitmap);
				progressBar.setVisibility(View.GONE);
			}
		};
		imageFetcher.setImageCache(ImageCache.findOrCreateCache(this,
				new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR)));
		imageFetcher.setAdapter(new ImageWorker.ImageWorkerAdapter() {
			@Override
			public int getSize() {
				return paintings.size();
			}

			@Override
			public PaintData getItem(int num) {
				return paintings.get(num);
			}

			@Override
			public String getImageUrl(int num) {
				// Built per index, so the fetcher can request any painting of the list, with its
				// id and the size as query parameters.
				return BasicActivity.BASE_URL
						+ "/paintinggallery/getpaintingencoded?requestType=requestPainting"
						+ "&PaintID=" + paintings.get(num).getPaintId() + "&ImageSize=" + imageSize;
			}
		});
		imageFetcher.loadImage(index, (ImageView) findViewById(R.id.imageView));
	}

	/**
	 * The list of that album flow: 1 the customer's, 3 the winners, 5 top viewed, else recent.
	 */
	private List<PaintData> getPaintings(int requestType) {
		final PaintManager paintManager = PaintManager.getInstance();
		if (requestType == 1) {
			return paintManager.getCustomerPaintingList();
		} else if (requestType == 3) {
			return paintManager.getWinnersPaintingList();
		} else if (requestType == 5) {
			return paintManager.getTopViewedPaintingList();
		}
		return paintManager.getRecentPaintingList();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.paintInfoButton) {
			// The painting goes through a static field rather than the intent, so it must be set
			// before startActivity.
			PaintingInfoActivity.paintData = paintData;
			startActivity(new Intent(this, PaintingInfoActivity.class));
		}
	}
}
