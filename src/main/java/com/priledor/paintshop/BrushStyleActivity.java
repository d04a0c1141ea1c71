/*
 * Lists seven brush styles, each with its icon, and on a tap returns the chosen style's
 * UIConstants string under BRUSH_STYLE with RESULT_OK, then finishes.
 */
package com.priledor.paintshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priledor.paintshop.util.UIConstants;

public class BrushStyleActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	private final int[] words = {R.string.round, R.string.blur, R.string.emboss, R.string.eraser,
			R.string.double_stroke, R.string.fill_pattern, R.string.virtual_trial};
	private final int[] icons = {R.drawable.line_round, R.drawable.line_blur, R.drawable.line_emboss, R.drawable.line_eraser,
			R.drawable.line_double_stroke, R.drawable.line_fill_pattern, R.drawable.line_trial};
	/**
	 * Parallel to words and icons: the row at position i is labelled words[i], shows icons[i] and
	 * returns styles[i], so a style added to one array needs a matching entry at the same index in
	 * the other two.
	 */
	private final String[] styles = {UIConstants.BRUSH_ROUND, UIConstants.BRUSH_BLUR, UIConstants.BRUSH_EMBOSS, UIConstants.BRUSH_ERASER,
			UIConstants.BRUSH_DOUBLE_STROKE, UIConstants.BRUSH_FILL_PATTERN, UIConstants.BRUSH_TRIAL};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);

		// The resource ids are turned into strings here because IconTextAdapter takes plain text.
		String[] texts = new String[words.length];
		for (int i = 0; i < words.length; i++) {
			texts[i] = getString(words[i]);
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new IconTextAdapter(this, texts, icons));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra(UIConstants.BRUSH_STYLE, styles[position]);
		setResult(RESULT_OK, intent);
		finish();
	}
}
