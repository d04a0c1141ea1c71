/*
 * Shows a grid of painting thumbnails and picks which list to fetch from the integer "requestType"
 * argument. onResume starts an AlbumAsync task, which runs one of the nested Operation classes off
 * the main thread. onPostExecute passes the resulting list to updateGrid, which wraps it in an
 * ImageWorkerAdapter and installs it on the shared ImageFetcher. ImageAdapter reads its count and
 * URLs from that worker adapter and adds a zero-height top row with one empty cell per column. A
 * static ProgressDialog is shown while a task runs; the filter buttons, visible only for flow 5,
 * store lastFilter and start a new task.
 */
package com.priledor.paintshop.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.utils.Logger;
import com.priledor.paintshop.BasicActivity;
import com.priledor.paintshop.R;
import com.priledor.paintshop.util.CommonResult;
import com.priledor.paintshop.util.Operation;
import com.priledor.paintshop.util.PreferredData;
import com.priledor.paintshop.util.ui.ImageCache;
import com.priledor.paintshop.util.ui.ImageFetcher;
import com.priledor.paintshop.util.ui.ImageResizer;
import com.priledor.paintshop.util.ui.ImageWorker;
import com.priledor.paintshop.util.ui.Utils;
import com.brilavex.painteasy.data.PaintData;
import com.brilavex.painteasy.data.PaintManager;

import java.util.List;

/**
 * Fragment showing paintings in a GridView. Thumbnails are loaded
 * asynchronously through an ImageWorker backed by an ImageCache.
 */
public class ImageGridFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "ImageGridFragment";
	private static final String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * Read in AlbumAsync and onClick for the customer id; onClick refetches only when that id is
	 * non-null.
	 */
	private PreferredData preferredData = null;
	/**
	 * Flow code from the "requestType" argument. Flows 1 and 3 fetch through GetPaintingOperation,
	 * 5 through GetTopViewedPaintingOperation with a filter, and any other value through
	 * GetRecentPaintingOperation. updateGrid rewrites it after a successful load, and onItemClick
	 * forwards it.
	 */
	private int currentFlow = -1;
	private View view = null;
	private ImageAdapter mAdapter;
	private ImageResizer mImageWorker;
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	/**
	 * Static, so one dialog is shared by every instance. It is created in onResume and dismissed and
	 * cleared in onDestroy, so a task finishing after onDestroy finds it null and skips show and dismiss.
	 */
	private static ProgressDialog dialog = null;
	/**
	 * Filter of the last button tapped, null until then; onResume passes it to each new AlbumAsync
	 * so a refetch keeps the chosen filter.
	 */
	private String lastFilter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		preferredData = new PreferredData(getActivity());

		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);

		mAdapter = new ImageAdapter(getActivity());
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				IMAGE_CACHE_DIR);

		// The multiplications run before the division, so a memory class of 64 gives 1024 * 1024 *
		// 64 / 4 = 16,777,216.
		cacheParams.memCacheSize = 1024 * 1024 * Utils
				.getMemoryClass(getActivity()) / 4; // 1/4th of the available
													// memory for this
													// memory cache.
		cacheParams.diskCacheSize = 10 * 1024 * 1024; // 10MB

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageWorker = new ImageFetcher(getActivity(), mImageThumbSize);
		// Until updateGrid installs a real list, the worker reads from this static adapter, whose
		// getSize is zero, so the grid starts empty.
		mImageWorker.setAdapter(Images.imageWorkerUrlsAdapter);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(),
				cacheParams));

		// getArguments must be non-null here or this throws; a missing key yields -1, which falls
		// into the recent-paintings branch.
		currentFlow = getArguments().getInt("requestType", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.image_grid_fragment, container, false);
		final GridView mGridView = (GridView) view.findViewById(R.id.gridView);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		// This listener is used to get the final width of the GridView and then
		// calculate the number of columns and the width of each column. The
		// column width is used to set the height of each view so we get
		// square thumbnails.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs on every layout pass but computes columns only once, while the
						// count is still zero.
						if (mAdapter.getNumColumns() == 0) {
							// Integer division already truncates. For example, width 1080, thumb
							// 200 and spacing 10 give 1080 / 210 = 5 columns, and each cell is
							// then 1080 / 5 - 10 = 206 pixels tall. A width below one cell leaves
							// the count at zero, so the next layout pass retries.
							final int numColumns = (int) Math
									.floor(mGridView.getWidth()
											/ (mImageThumbSize + mImageThumbSpacing));
							if (numColumns > 0) {
								final int columnWidth = (mGridView.getWidth() / numColumns)
										- mImageThumbSpacing;
								mAdapter.setNumColumns(numColumns);
								mAdapter.setItemHeight(columnWidth);
							}
						}
					}
				});

		// Only the top-viewed flow exposes the recent and all-time filter buttons.
		if (currentFlow == 5) {
			view.findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.recentBtn).setOnClickListener(this);
			view.findViewById(R.id.allTimeBtn).setOnClickListener(this);
		} else {
			view.findViewById(R.id.filterLayout).setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reverses the onPause call so queued image loads are processed again.
		mImageWorker.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();

		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage(getString(R.string.please_wait));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}

		// Every resume, including the first, refetches the list with the current flow and the last
		// chosen filter.
		new AlbumAsync(currentFlow, lastFilter).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null)
			dialog.dismiss();
		dialog = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Tells the worker to abandon pending loads while the fragment is paused.
		mImageWorker.setExitTasksEarly(true);
	}

	/**
	 * The main adapter that backs the GridView. The number of columns in the
	 * GridView is used to create a fake top row of empty views.
	 */
	private class ImageAdapter extends BaseAdapter {

		private final Context mContext;
		/**
		 * Height applied to thumbnail cells; zero until the layout listener calls setItemHeight.
		 */
		private int mItemHeight = 0;
		/**
		 * Number of empty cells in the top row, and the offset between grid positions and worker
		 * indices.
		 */
		private int mNumColumns = 0;
		private int mActionBarHeight = -1;
		private AbsListView.LayoutParams mImageViewLayoutParams;

		public ImageAdapter(Context context) {
			super();
			mContext = context;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}

		/**
		 * With 12 paintings and 5 columns the grid has 17 positions, and positions 0 to 4 are the
		 * empty row.
		 */
		@Override
		public int getCount() {
			// Size + number of columns for top empty row
			return mImageWorker.getAdapter().getSize() + mNumColumns;
		}

		@Override
		public Object getItem(int position) {
			// Top-row positions map to null; with 5 columns, position 5 maps to painting 0.
			return position < mNumColumns ?
			null : mImageWorker.getAdapter().getImageUrl(position - mNumColumns);
		}

		@Override
		public long getItemId(int position) {
			// Image cells report their painting index as the id, which onItemClick forwards as
			// "extra_image"; the empty cells all report 0.
			return position < mNumColumns ? 0 : position - mNumColumns;
		}

		@Override
		public int getViewTypeCount() {
			// Two types of views, the normal ImageView and the top row of empty views
			return 2;
		}

		/**
		 * Because the two kinds are separate view types, a recycled convertView for an image
		 * position is always an ImageView, and the cast in getView depends on that.
		 */
		@Override
		public int getItemViewType(int position) {
			return (position < mNumColumns) ? 1 : 0;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// First check if this is the top row
			if (position < mNumColumns) {
				if (convertView == null) {
					convertView = new View(mContext);
				}
				// Set empty view with zero height
				mActionBarHeight = 0;
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, mActionBarHeight));
				
				return convertView;
			}

			// Now handle the main ImageView thumbnails
			ImageView imageView;
			if (convertView == null) { // if it's not recycled, instantiate and
										// initialize
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(mImageViewLayoutParams);
			} else { // Otherwise re-use the converted view
				imageView = (ImageView) convertView;
			}
			
			imageView.setBackgroundColor(getResources().getColor(R.color.Grey));
			// Check the height matches our calculated column width
			if (imageView.getLayoutParams().height != mItemHeight) {
				// The params object is replaced whenever the height changes, so a recycled view
				// carrying an older height is given the current one.
				imageView.setLayoutParams(mImageViewLayoutParams);
			}
			// Finally load the image asynchronously into the ImageView
			mImageWorker.loadImage(position - mNumColumns, imageView);
			return imageView;
		}

		/**
		 * Sets the item height. Useful for when we know the column width so the
		 * height can be set to match.
		 * 
		 * @param height
		 */
		public void setItemHeight(int height) {
			// An unchanged height returns early, so the params are not rebuilt and the grid is not
			// redrawn.
			if (height == mItemHeight) {
				return;
			}
			mItemHeight = height;
			// Views built from here on share these params; older views are swapped in getView when
			// their height differs.
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
			// Also gives the worker the new image size before the redraw triggers reloads.
			mImageWorker.setImageSize(height);
			notifyDataSetChanged();
		}

		public void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
		}

		public int getNumColumns() {
			return mNumColumns;
		}
	}

	/**
	 * Fetches one painting list off the main thread and hands it to updateGrid. Flow and filter
	 * are copied at construction, so a later change to lastFilter does not affect a task already
	 * started.
	 */
	public class AlbumAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null when the operation throws, returns something other than a CommonResult, or
		 * the result does not hold a List.
		 */
		private List<PaintData> paintings = null;
		private int flow = -1;
		private String filterBy = null;
		
		public AlbumAsync(int flow, String filterBy) {
			this.flow = flow;
			this.filterBy = filterBy;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is null if onDestroy already ran, and may already be showing when two
			// tasks overlap.
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String customerId = null;
				
				if(preferredData != null){
					customerId = preferredData.getCustomerId();
				}
				Operation paintingAlbumOperation = null;
				
				if (flow == 1) {

					paintingAlbumOperation = new GetPaintingOperation(customerId, "requestCustomerPaintings");
					
				} else if (flow == 3) {

					paintingAlbumOperation = new GetPaintingOperation(customerId, "requestWinners");
					
				} else if (flow == 5) {

					paintingAlbumOperation = new GetTopViewedPaintingOperation(customerId, filterBy);
					
				} else {

					paintingAlbumOperation = new GetRecentPaintingOperation(customerId);

				}

				// Any exception from the operation is caught below and leaves paintings null,
				// which updateGrid reports as an empty result.
				final Object resultObj = paintingAlbumOperation.perform(getActivity());

				if (resultObj != null && resultObj instanceof CommonResult) {

					final CommonResult commonResult = (CommonResult) resultObj;

					if (commonResult.getReturnObject() != null
							&& commonResult.getReturnObject() instanceof List) {
						paintings = (List) commonResult.getReturnObject();

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before updateGrid, so it closes even if updating the grid
			// throws.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			try {
				updateGrid(paintings, flow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs on the main thread from onPostExecute and does nothing when the fragment has no
	 * activity. A null or empty list shows the status text and leaves the grid's adapter
	 * unchanged.
	 */
	private void updateGrid(final List<PaintData> paintings, int flow) {
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			final TextView textView = (TextView) view
					.findViewById(R.id.statusText);
			if (paintings != null && paintings.size() >= 1) {
				textView.setVisibility(View.GONE);
				view.findViewById(R.id.gridView)
						.setVisibility(View.VISIBLE);

				// Recorded only on success, so onItemClick forwards the flow of the list on
				// screen.
				currentFlow = flow;
				// The adapter closes over this list. Its URLs request each painting by id at the
				// fixed thumbnail size, not at the computed cell height.
				ImageWorker.ImageWorkerAdapter paintingUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {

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

						String paintId = paintings.get(num).getPaintId();

						return BasicActivity.BASE_URL
								+ "/paintinggallery/getpaintingencoded?requestType=requestPainting"
								+ "&PaintID=" + paintId + "&ImageSize="
								+ mImageThumbSize;
					}
				};

				mImageWorker.setAdapter(paintingUrlsAdapter);
				mAdapter.notifyDataSetChanged();
				
				Button recentButton = (Button) view.findViewById(R.id.recentBtn);
				Button allTimeButton = (Button) view.findViewById(R.id.allTimeBtn);
				
				if(recentButton != null && allTimeButton != null){
				
					// When the all-time filter is selected, the recent button is orange and the
					// all-time button blue. Otherwise, including before any tap, the colours are
					// reversed.
					if(lastFilter == "FilterAllTime"){
						recentButton.setBackgroundResource(R.drawable.btn_orange_select);
						allTimeButton.setBackgroundResource(R.drawable.btn_blue_select);
					} else {
						recentButton.setBackgroundResource(R.drawable.btn_blue_select);
						allTimeButton.setBackgroundResource(R.drawable.btn_orange_select);
					}
					
				}
				
			} else {
				Logger.log("paintings is null in updateGrid()");

				textView.setVisibility(View.VISIBLE);
				// Flow 1 reports that there are no paintings; every other flow, including a failed
				// fetch, reports a connection problem.
				if (flow == 1) {
					textView.setText(activity.getString(R.string.no_painting));
				} else {
					textView.setText(activity.getString(R.string.no_connection));
				}
			}
		}
	}

	/**
	 * Handle item click, view the image in a details activity.
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The id is the painting index from getItemId, so a tap on the empty top row sends 0.
		final Intent i = new Intent(getActivity(), ImageDetailActivity.class);
		i.putExtra("extra_image", (int) id);
		i.putExtra("requestType", currentFlow);
		startActivity(i);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.recentBtn:
			// A tap without a stored customer id does nothing and leaves lastFilter unchanged.
			if(preferredData != null && preferredData.getCustomerId() != null){
				lastFilter = "FilterRecent";
				new AlbumAsync(currentFlow, lastFilter).execute();
			}
			break;

		case R.id.allTimeBtn:
			if(preferredData != null && preferredData.getCustomerId() != null){
				lastFilter = "FilterAllTime";
				new AlbumAsync(currentFlow, lastFilter).execute();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Queries top-viewed paintings with the given filter and passes the customer id even when it
	 * is null. A null list becomes a failed CommonResult with no payload.
	 */
	public class GetTopViewedPaintingOperation implements Operation {

		private String customerId = null;
		private String filterBy = null;
		
		public GetTopViewedPaintingOperation(String customerId, String filterBy) {
			this.customerId = customerId;
			this.filterBy = filterBy;
		}

		public Object perform(Context context) throws Exception {

			final PaintManager paintManager = PaintManager.getInstance();

			final List<PaintData> paintingData = paintManager
					.queryTopViewedPainting(BasicActivity.BASE_URL, customerId, filterBy);

			return (paintingData != null) ? new CommonResult(
					CommonResult.ACTION_CUSTOMER_PAINTINGS, true, paintingData) : new CommonResult(
					CommonResult.ACTION_CUSTOMER_PAINTINGS, false, null);
		}

	}

	/**
	 * Same pattern for recent paintings, with no filter.
	 */
	public class GetRecentPaintingOperation implements Operation {

		private String customerId = null;

		public GetRecentPaintingOperation(String customerId) {
			this.customerId = customerId;
		}

		public Object perform(Context context) throws Exception {

			final PaintManager paintManager = PaintManager.getInstance();

			final List<PaintData> paintingData = paintManager
					.queryRecentPainting(BasicActivity.BASE_URL, customerId);

			return (paintingData != null) ? new CommonResult(
					CommonResult.ACTION_CUSTOMER_PAINTINGS, true, paintingData) : new CommonResult(
					CommonResult.ACTION_CUSTOMER_PAINTINGS, false, null);
		}

	}

	/**
	 * Serves flows 1 and 3. The request string "requestWinners" selects the winners query, and any
	 * other value selects the customer's own paintings. A null customer id returns null, which
	 * AlbumAsync treats as no list.
	 */
	public class GetPaintingOperation implements Operation {

		String customerId = null;
		String requestType = null;

		public GetPaintingOperation(String customerId, String requestType) {
			this.customerId = customerId;
			this.requestType = requestType;
		}

		public Object perform(Context context) throws Exception {
			if (customerId == null) {
				Logger.log("customerId is null in PaintingAlbumOperation");
				return null;
			}

			final PaintManager paintManager = PaintManager.getInstance();

			List<PaintData> paintingData = null;

			if (requestType != null && requestType.equals("requestWinners")) {

				paintingData = paintManager.queryWinnersPainting(
						BasicActivity.BASE_URL, customerId);

			} else {

				paintingData = paintManager.queryCustomerPainting(
						BasicActivity.BASE_URL, customerId);

			}

			Logger.log("Cust ID: " + customerId);

			return (paintingData != null) ? new CommonResult(
					CommonResult.ACTION_CUSTOMER_PAINTINGS, true, paintingData) : new CommonResult(
					CommonResult.ACTION_CUSTOMER_PAINTINGS, false, null);
		}

	}
}
