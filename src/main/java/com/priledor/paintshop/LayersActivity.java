/*
 * Shows the shared layer list and lets the user add, rename, reorder, hide, delete and pick a
 * layer to draw on. onCreate wires the two buttons, takes the LayersModel singleton and attaches
 * the inner adapter. The adapter reads the model on every getCount and getItem call, so calling
 * notifyDataSetChanged after each model change is what redraws the rows. Row buttons carry their
 * row position as a tag, while the name field carries the LayerData itself, and a rename is saved
 * when that field loses focus.
 */
package com.priledor.paintshop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.priledor.paintshop.util.LayerData;
import com.priledor.paintshop.util.LayersModel;

public class LayersActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private LayersModel layersModel = null;
	/**
	 * IDs of the two screen-level buttons, each handled in onClick.
	 */
	private int[] buttons = {R.id.addNewLayer, R.id.btnClose};
	private LayersListAdapter layersListAdapter = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layers);
		
		for (int button : buttons) {
			findViewById(button).setOnClickListener(this);
		}
		
		ListView listView = (ListView) findViewById(R.id.layersList);
		// Must be set before the adapter is attached, because the adapter's getCount reads this
		// outer field as soon as the list asks for rows.
		layersModel = LayersModel.getInstance();
		layersListAdapter = new LayersListAdapter(this, listView);
		// Lets the EditText and buttons inside each row take focus and clicks, which renaming and
		// the row buttons depend on.
		listView.setItemsCanFocus(true);
		listView.setAdapter(layersListAdapter);
	}

	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.addNewLayer:
			
			LayerData layerData = new LayerData(layersModel.getNewLayerID(), 
					getNewBitmap());
			boolean addedNewLayer = layersModel.addLayer(layerData, true);
			// The list is refreshed only when the model accepted the new layer.
			if (addedNewLayer) {
				layersListAdapter.notifyDataSetChanged();
			}
			
			break;
		case R.id.btnClose:
			finish();
			
			break;
		}
	}
	
	/**
	 * Builds a blank ARGB_8888 bitmap the size of the default display in pixels, e.g. a 1080x1920
	 * screen gives 1080*1920*4 = 8,294,400 bytes per layer.
	 */
	private Bitmap getNewBitmap() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
	}
	
	
	public class LayersListAdapter extends BaseAdapter implements View.OnClickListener, View.OnFocusChangeListener {

		private Context context = null;
		/**
		 * The six row buttons; each gets this adapter as click listener and its row position as
		 * tag in getView.
		 */
		private int[] listBtns = {R.id.showDeleteBtn, R.id.drawLayerBtn, 
				R.id.hideLayerBtn, R.id.deleteBtn, R.id.moveDownBtn, R.id.moveUpBtn};
		
		
		public LayersListAdapter(Context context, ListView listView) {
			this.context = context;
		}
		

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return layersModel.getLayers().size();
		}

		
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int location) {
			// A negative position gives null, which is how onClick ignores a view whose tag held
			// no position (-1).
			if (location < 0) {
				return null;
			}
			return layersModel.getLayers().get(location);
		}

		
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		
		/* 
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			//get Layer data from layers model
			LayerData layerData = (LayerData) getItem(position);
			// A new row is inflated on every call, so no toggle or visibility state from an
			// earlier row carries over.
			LinearLayout listRowView = (LinearLayout) View.inflate(context, R.layout.layer_row, null);
			
			//set tags on all buttons
			if (layerData != null) {
				
				//draw toggle button
				ToggleButton drawToggleButton = (ToggleButton) listRowView.findViewById(R.id.drawLayerBtn);
				
				//set state of hide show toggle button
				ToggleButton hideShowToggleButton = (ToggleButton) listRowView.findViewById(R.id.hideLayerBtn);
				// The hide toggle is checked when the layer is visible, the opposite of isHide.
				if (layerData.isHide()) {
					hideShowToggleButton.setChecked(false);
				}
				else {
					hideShowToggleButton.setChecked(true);
				}
				
				//set draw and hide button
				if (layerData.isEditNow()) {
					// The layer being edited is always shown: both toggles are checked and its
					// hide flag is cleared in the model itself.
					drawToggleButton.setChecked(true);
					hideShowToggleButton.setChecked(true);
					layerData.setHide(false);
				}
				else {
					drawToggleButton.setChecked(false);
				}
				
				//add on click listener to button views
				for (int listBtn : listBtns) {
					View view = listRowView.findViewById(listBtn);
					if (view != null) {
						view.setOnClickListener(this);
						// onClick reads this position back to find the row's layer.
						view.setTag(position);
					}
				}
				
				//set focus change listener
				EditText layerNameField = (EditText) listRowView.findViewById(R.id.layerNameField);
				if (layerNameField != null) {
					layerNameField.setText(layerData.getName());
					// tagged with its layer: a focus loss that comes after a move still names that layer
					layerNameField.setTag(layerData);
					layerNameField.setOnFocusChangeListener(this);
				}
				
			}
			
			return listRowView;
		}
		

		@Override
		public void onClick(View view) {
			
			int position = -1;
			Object position_object = view.getTag();
			if (position_object != null 
					&& (position_object instanceof Integer)) {
				// The tag is turned back into an int; a missing or non-Integer tag leaves -1, so
				// getItem returns null and the click does nothing.
				position = Integer.valueOf("" + position_object);
			}
			
			LayerData layerData = (LayerData) getItem(position);
			if (layerData != null) {
				switch (view.getId()) {
				case R.id.showDeleteBtn:
					ToggleButton toggleButton = (ToggleButton) view;
					// This toggle switches the row between delete mode (delete shown, move buttons
					// hidden, name locked) and normal mode.
					LinearLayout parentRow = (LinearLayout) view.getParent();
					if (parentRow != null && toggleButton.isChecked()) {
						parentRow.findViewById(R.id.deleteBtn).setVisibility(View.VISIBLE);
						parentRow.findViewById(R.id.moveUpBtn).setVisibility(View.GONE);
						parentRow.findViewById(R.id.moveDownBtn).setVisibility(View.GONE);
						parentRow.findViewById(R.id.layerNameField).setEnabled(false);
					}
					else {
						parentRow.findViewById(R.id.deleteBtn).setVisibility(View.GONE);
						parentRow.findViewById(R.id.moveUpBtn).setVisibility(View.VISIBLE);
						parentRow.findViewById(R.id.moveDownBtn).setVisibility(View.VISIBLE);
						parentRow.findViewById(R.id.layerNameField).setEnabled(true);
					}
					break;
				case R.id.drawLayerBtn:
					// After the edit layer changes, the refresh re-renders every row so only the
					// new edit layer shows a checked draw toggle.
					layersModel.setEditLayer(layerData);
					notifyDataSetChanged();
					break;
				case R.id.hideLayerBtn:
					ToggleButton hideTB = (ToggleButton) view;
					// Checked means visible, so the hide flag is the inverse of the toggle.
					if (hideTB.isChecked()) {
						layerData.setHide(false);
					}
					else {
						layerData.setHide(true);
					}
					notifyDataSetChanged();
					break;
				case R.id.moveUpBtn:
					layersModel.moveUp(layerData);
					notifyDataSetChanged();
					break;
				case R.id.moveDownBtn:
					layersModel.moveDown(layerData);
					notifyDataSetChanged();
					break;
				case R.id.deleteBtn:
					layersModel.removeLayerData(layerData);
					notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		}
		
		
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			
			LayerData layerData = (LayerData) view.getTag();
			if (layerData != null) {
				switch (view.getId()) {
				case R.id.layerNameField:
					
					//check for focuslost;
					if (!(hasFocus)) {
						if (view instanceof EditText) {
							EditText editText = (EditText) view;
							String modifiedName = editText.getText().toString();
							if (modifiedName != null) {
								layerData.setName(modifiedName);
							}
						}
					}
					break;

				default:
					break;
				}
			}
		}
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

}
