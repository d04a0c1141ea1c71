/*
 * Lists four shapes with icons and, on a tap, returns the chosen UIConstants shape string under
 * UIConstants.SHAPE with RESULT_OK, then finishes. The words, icons and shapes arrays are
 * parallel: row i shows words[i] and icons[i] and returns shapes[i], so they must keep the same
 * order and length.
 */
package com.priledor.paintshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priledor.paintshop.util.UIConstants;

public class ShapesActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	// strings.xml has no names for the shapes, so their words are plain literals.
	private final String[] words = {"Line", "Rectangle", "Oval", "Circle"};
	private final int[] icons = {R.drawable.shape_line, R.drawable.shape_rectangle, R.drawable.shape_oval, R.drawable.shape_circle};
	/**
	 * The labels are only shown to the user; these values are what go back to the caller.
	 */
	private final String[] shapes = {UIConstants.SHAPE_LINE, UIConstants.SHAPE_RECTANGLE, UIConstants.SHAPE_OVAL, UIConstants.SHAPE_CIRCLE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new IconTextAdapter(this, words, icons));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra(UIConstants.SHAPE, shapes[position]);
		setResult(RESULT_OK, intent);
		finish();
	}
}
