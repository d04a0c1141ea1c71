/*
 * Drives the brush style, brush size and shape list screens and the colour picker dialog under
 * Robolectric, checking the value each one returns or shows. The pick helper builds a screen with
 * an empty intent, checks a row's label, clicks that row and hands back the result intent, which
 * everyRowReturnsItsValue reads row by row. The touch helper sends single motion events, which the
 * slider and picker tests chain into taps and drags. Each test builds its own activity, so the
 * tests share no state.
 */
package com.priledor.paintshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

	/** Opens the screen, checks row i's word, taps it and returns the result. */
	private Intent pick(Class<? extends Activity> screen, int listId, int i, String word) {
		// setup() takes the activity through create, start and resume, so the list is laid out and
		// clickable before the row is checked.
		Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
		ListView list = activity.findViewById(listId);
		// Checking the adapter item's label first ties index i to the expected row, so a reordered
		// list fails here rather than on the returned value.
		assertEquals(word, list.getAdapter().getItem(i));
		shadowOf(list).performItemClick(i);
		// The screen must have set RESULT_OK; a click that sets no result fails here, before the
		// extra is read.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void everyRowReturnsItsValue() {
		// Used only to resolve string resources; it is never set up or shown.
		Activity any = Robolectric.buildActivity(Activity.class).get();
		int[] styleWords = {R.string.round, R.string.blur, R.string.emboss, R.string.eraser,
				R.string.double_stroke, R.string.fill_pattern, R.string.virtual_trial};
		// Parallel to styleWords: index i pairs a row's label with the BrushStyle extra it must
		// return, so both arrays need the same length and order.
		String[] styles = {"BrushRound", "BrushBlur", "BrushEmboss", "BrushEraser", "DoubleStroke", "BrushFillPattern", "BrushTrial"};
		for (int i = 0; i < styles.length; i++) {
			assertEquals(styles[i], pick(BrushStyleActivity.class, R.id.listView, i, any.getString(styleWords[i])).getStringExtra("BrushStyle"));
		}
		int[] sizeWords = {R.string.small, R.string.medium, R.string.large, R.string.extra_large};
		// Sizes come back as the int BrushSize extra, and the default of -1 exposes a missing
		// extra; for example, row 2, labelled large, must give 25.
		int[] sizes = {4, 10, 25, 45};
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(sizes[i], pick(BrushSizeActivity.class, R.id.brushSizeList, i, any.getString(sizeWords[i])).getIntExtra("BrushSize", -1));
		}
		// Shape labels are compared as literal text rather than resources, so they match only
		// while the list uses these exact words.
		String[] shapeWords = {"Line", "Rectangle", "Oval", "Circle"};
		String[] shapes = {"ShapeLine", "ShapeRectangle", "ShapeOval", "ShapeCircle"};
		for (int i = 0; i < shapes.length; i++) {
			assertEquals(shapes[i], pick(ShapesActivity.class, R.id.listView, i, shapeWords[i]).getStringExtra("Shape"));
		}
	}

	@Test
	public void sizeSliderStartsAtGivenSizeAndReturnsWhereReleased() {
		Activity activity = Robolectric.buildActivity(BrushSizeActivity.class, new Intent().putExtra("BrushSize", 25)).setup().get();
		// Idling the main looper runs posted layout work, so the slider has a real width and
		// height for the touch coordinates.
		shadowOf(Looper.getMainLooper()).idle();
		SeekBar slider = activity.findViewById(R.id.lineSizeSlider);
		assertEquals(25, slider.getProgress());
		// A press and release at width - 1, the right edge, moves the slider to its maximum, so
		// the returned size must equal getMax().
		touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1, slider.getHeight() / 2);
		touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2);
		assertEquals(slider.getMax(), shadowOf(activity).getResultIntent().getIntExtra("BrushSize", -1));
	}

	@Test
	public void pickerTouchKeepsItsPanelAndSetsAlpha() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.BLUE);
		dialog.setAlphaSliderVisible(true);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		View picker = dialog.findViewById(R.id.color_picker_view);
		// A drag that starts in the square stays on saturation and value over the alpha slider and hue bar.
		touch(picker, MotionEvent.ACTION_DOWN, 0, picker.getWidth() - 41);
		// Moving to the bottom left still changes the square: value drops to zero and the colour
		// becomes opaque black.
		touch(picker, MotionEvent.ACTION_MOVE, 0, picker.getHeight() - 5);
		assertEquals(Color.BLACK, dialog.getColor());
		// Moving to the top right restores full saturation and value, which gives back the
		// starting blue.
		touch(picker, MotionEvent.ACTION_MOVE, picker.getWidth() - 5, 0);
		assertEquals(Color.BLUE, dialog.getColor());
		// A fresh press at the bottom-left point lands on the alpha slider instead, keeping blue's
		// hue but setting alpha to zero, which is 0x000000FF.
		touch(picker, MotionEvent.ACTION_DOWN, 0, picker.getHeight() - 5);
		assertEquals(0x000000FF, dialog.getColor());
		// The old panel keeps the colour the dialog opened with, while the new panel follows the
		// picked colour.
		assertEquals(Color.BLUE, ((ColorDrawable) dialog.findViewById(R.id.old_color_panel).getBackground()).getColor());
		assertEquals(0x000000FF, ((ColorDrawable) dialog.findViewById(R.id.new_color_panel).getBackground()).getColor());
	}

	private void touch(View view, int action, float x, float y) {
		// The down time and event time are both 0, which these views ignore; a metaState of 0
		// means no modifier keys are held.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
