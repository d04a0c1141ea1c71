/*
 * Lets the user pick a brush width, either from a list of four named sizes or with a slider. It
 * returns the width as an int extra under UIConstants.BRUSH_SIZE with RESULT_OK, then finishes.
 */
package com.priledor.paintshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.priledor.paintshop.util.UIConstants;

public class BrushSizeActivity extends BasicActivity implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

	private final int[] words = {R.string.small, R.string.medium, R.string.large, R.string.extra_large};
	private final int[] icons = {R.drawable.line_small, R.drawable.line_medium, R.drawable.line_large, R.drawable.line_x_large};
	/**
	 * Parallel to words and icons: row i shows words[i] with icons[i] and returns sizes[i], so all
	 * three arrays need the same order and length.
	 */
	private final int[] sizes = {UIConstants.SMALL_BRUSH, UIConstants.MEDIUM_BRUSH, UIConstants.LARGE_BRUSH, UIConstants.VERY_LARGE_BRUSH};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brush_size);

		String[] texts = new String[words.length];
		for (int i = 0; i < words.length; i++) {
			texts[i] = getString(words[i]);
		}
		ListView listView = (ListView) findViewById(R.id.brushSizeList);
		listView.setAdapter(new IconTextAdapter(this, texts, icons));
		listView.setOnItemClickListener(this);

		SeekBar slider = (SeekBar) findViewById(R.id.lineSizeSlider);
		// The slider starts at the caller's BRUSH_SIZE extra, or at MEDIUM_BRUSH when none came,
		// so it opens on the current width.
		slider.setProgress(getIntent().getIntExtra(UIConstants.BRUSH_SIZE, UIConstants.MEDIUM_BRUSH));
		slider.setOnSeekBarChangeListener(this);
	}

	private void returnSize(int size) {
		Intent intent = new Intent();
		intent.putExtra(UIConstants.BRUSH_SIZE, size);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		returnSize(sizes[position]);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Returning only when the finger lifts lets the user drag without closing the screen; the
		// slider's progress is sent unchanged as the width.
		returnSize(seekBar.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
}
