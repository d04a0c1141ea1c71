/*
 * ArrayAdapter whose base class inflates each row and fills its text view; getView then sets the
 * row's icon from the icons array at the same position.
 */
package com.priledor.paintshop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * Rows of image_text_horizontal_row, each an icon with its word.
 */
public class IconTextAdapter extends ArrayAdapter<String> {

	/**
	 * Indexed by row position in getView, so it needs at least as many entries as the texts array.
	 */
	private final int[] icons;

	public IconTextAdapter(Context context, String[] texts, int[] icons) {
		super(context, R.layout.image_text_horizontal_row, R.id.text, texts);
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((ImageView) row.findViewById(R.id.icon)).setImageResource(icons[position]);
		return row;
	}
}
