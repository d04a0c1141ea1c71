/*
 * Exercises the painting screen's drawing, tool pickers, colour dialog, startup dialogs and
 * toolbar in Robolectric. setUp writes a CustomerId into the default shared preferences and turns
 * off the startup alert and the orientation prompt; tests that need them switch them back on.
 * stroke sends a four-event gesture to the canvas view, the first child of mainLayout. editPixel
 * reads the result from the edit layer that LayersModel.getInstance returns. runPicker, pickHue
 * and pickAt deliver tool and colour choices back to the activity the way a finished picker screen
 * or the colour dialog would.
 */
package com.priledor.paintshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priledor.paintshop.util.LayersModel;
import com.priledor.paintshop.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaintShopActivityTest {

	private SharedPreferences prefs;
	/**
	 * Set by start so that the helpers always act on the most recently started screen.
	 */
	private PaintShopActivity activity;
	/**
	 * The screen runPicker built last, kept so a test can inspect its views after it has finished.
	 */
	private Activity picker;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("CustomerId", "5").putBoolean("ShowStartupAlert", false)
				.putBoolean("ShowScreenOrientation", false).commit();
	}

	private PaintShopActivity start() {
		activity = Robolectric.buildActivity(PaintShopActivity.class).setup().get();
		// Idling after setup runs work the activity posted during startup, such as its dialogs,
		// before the test looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void stroke(float x1, float y1, float x2, float y2) {
		View canvas = ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(0);
		// One down, two moves and one up. For example, stroke(50, 100, 150, 100) touches x = 50,
		// 100, 150 and 150 along y = 100.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Gives interpolation fractions 0, 0.5, 1 and 1 for the four events, so the up event
			// repeats the end point.
			float f = i == 0 ? 0 : i == 1 ? 0.5f : 1;
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
		}
	}

	private int editPixel(int x, int y) {
		// Reads what strokes put into the edit layer's bitmap. 0 means the pixel is fully
		// transparent.
		return LayersModel.getInstance().getEditLayer().getBitmap().getPixel(x, y);
	}

	/** Clicks a toolbar button and hands the started screen's result straight back. */
	private Intent runPicker(int button, int requestCode, Class<? extends Activity> screen, String rowText) {
		activity.findViewById(button).performClick();
		// The button must start the given screen for a result with the expected request code. The
		// picker is then built from that same intent.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		picker = Robolectric.buildActivity(screen, started.intent).setup().get();
		// The brush size screen keeps its rows in a different list from the other pickers.
		ListView list = picker.findViewById(screen == BrushSizeActivity.class ? R.id.brushSizeList : R.id.listView);
		shadowOf(list).clickFirstItemContainingText(rowText);
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		// Hands the picker's own result code and intent to the activity, as Android would after
		// the picker finishes.
		shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), result);
		return result;
	}

	private void ok(AlertDialog dialog) {
		// Presses the positive button and then idles the looper so the click's effects have been
		// applied before the caller checks them.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View colourPicker() {
		// Idles first so that a dialog the last click opened exists before its view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.color_picker_view);
	}

	private ColorPickerDialog pickHue(float hueFraction) {
		// For example, a picker 480 px wide at density 1 with fraction 0.5 is touched at x = 475,
		// y = (480 − 40) × 0.5 = 220.
		View picker = colourPicker();
		// The hue bar is the right-hand strip of the picker, as tall as it is wide less the bar.
		return pickAt(picker.getWidth() - 5, (picker.getWidth() - 40 * picker.getResources().getDisplayMetrics().density) * hueFraction);
	}

	/** Touches the open colour picker at x, y and presses OK. */
	private ColorPickerDialog pickAt(float x, float y) {
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// A single down event is enough to choose a colour. The assertion checks that the
		// new-colour preview panel matches the dialog's colour before OK is pressed.
		colourPicker().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals(dialog.getColor(), ((ColorDrawable) dialog.findViewById(R.id.new_color_panel).getBackground()).getColor());
		ok(dialog);
		return dialog;
	}

	@Test
	public void strokeDrawsCurrentColourOnCanvasAndEditingLayer() {
		start();
		// The default colour is red. The line at y = 100 paints (100, 100), while (100, 200) stays
		// transparent in the edit layer.
		stroke(50, 100, 150, 100);
		assertEquals(Color.RED, editPixel(100, 100));
		assertEquals(0, editPixel(100, 200));
		View canvas = ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(0);
		Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing the whole view shows the stroke too. At (100, 200), where the layer is empty,
		// the view shows opaque 0xFFAAAAAA rather than transparency.
		canvas.draw(new Canvas(shown));
		assertEquals(Color.RED, shown.getPixel(100, 100));
		assertEquals(0xFFAAAAAA, shown.getPixel(100, 200));
	}

	@Test
	public void menuBrushSizesSetStrokeWidth() {
		start();
		// The small brush covers 1 px off the stroke's centre line but not 4 px, so its half-width
		// lies between 1 and 4.
		shadowOf(activity).clickMenuItem(R.id.brushSmall);
		stroke(50, 100, 150, 100);
		assertEquals(Color.RED, editPixel(100, 101));
		assertEquals(0, editPixel(100, 104));
		shadowOf(activity).clickMenuItem(R.id.brushExtraLarge);
		stroke(50, 200, 150, 200);
		// The extra-large brush reaches 20 px below the line but not 25 px. This fits size 45,
		// whose half-width is 22.5.
		assertEquals(Color.RED, editPixel(100, 220));
		assertEquals(0, editPixel(100, 225));
	}

	@Test
	public void startupAlertUntilDontShowThenOrientationQuestion() {
		// Removing the key brings back the startup alert, and the orientation prompt is switched
		// on too.
		prefs.edit().remove("ShowStartupAlert").putBoolean("ShowScreenOrientation", true).commit();
		start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.startup_title), shadowOf(alert).getTitle());
		assertEquals(activity.getString(R.string.startup_message), ((TextView) alert.findViewById(R.id.startUpAlert)).getText());
		// The orientation screen has not started while the startup alert is open.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// OK without the tick keeps the alert for the next start.
		ok(alert);
		// With the box unticked, the flag is still true or still absent; getBoolean's default of
		// true covers both.
		assertTrue(prefs.getBoolean("ShowStartupAlert", true));

		start();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) alert.findViewById(R.id.startUpDontShow)).setChecked(true);
		ok(alert);
		assertFalse(prefs.getBoolean("ShowStartupAlert", true));

		// Clears the dialog recorded by the previous start so that a null result really means no
		// alert was shown this time.
		ShadowAlertDialog.reset();
		start();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// With the alert turned off, the orientation screen is started for a result right at
		// startup.
		assertEquals(ScreenOrientationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The menu item reopens the startup alert even after "don't show" was ticked.
		shadowOf(activity).clickMenuItem(R.id.menuWhat);
		assertEquals(activity.getString(R.string.startup_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void whatsNewShowsTwicePerVersion() {
		// setUp does not turn off "what's new", so the first two starts show it and the third does
		// not. The count survives restarts within the test.
		for (int i = 0; i < 3; i++) {
			ShadowAlertDialog.reset();
			start();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			if (i < 2) {
				assertEquals(activity.getString(R.string.whats_new), shadowOf(alert).getTitle());
				assertEquals(8, ((ViewGroup) alert.findViewById(R.id.whatsNewLayout)).getChildCount());
			} else {
				assertEquals(null, alert);
			}
		}
	}

	@Test
	public void brushStyleScreenChangesNextStroke() {
		start();
		// The red horizontal line crosses the eraser's vertical line at (100, 100). The eraser
		// clears that pixel, while (60, 100), off the eraser's path, stays red.
		stroke(50, 100, 150, 100);
		Intent result = runPicker(R.id.tbBrushes, Util.INTENT_BRUSH_STYLE, BrushStyleActivity.class, activity.getString(R.string.eraser));
		assertEquals("BrushEraser", result.getStringExtra("BrushStyle"));
		stroke(100, 50, 100, 150);
		assertEquals(0, editPixel(100, 100));
		assertEquals(Color.RED, editPixel(60, 100));
	}

	@Test
	public void toolbarBrushStyleReplacesEraserAndTrialBrush() {
		start();
		runPicker(R.id.tbBrushes, Util.INTENT_BRUSH_STYLE, BrushStyleActivity.class, activity.getString(R.string.eraser));
		// Blur replaces the eraser, so its stroke leaves a non-zero pixel. Choosing round after
		// virtual trial then paints plain red again.
		runPicker(R.id.tbBrushes, Util.INTENT_BRUSH_STYLE, BrushStyleActivity.class, activity.getString(R.string.blur));
		stroke(50, 100, 150, 100);
		assertNotEquals(0, editPixel(100, 100));
		runPicker(R.id.tbBrushes, Util.INTENT_BRUSH_STYLE, BrushStyleActivity.class, activity.getString(R.string.virtual_trial));
		runPicker(R.id.tbBrushes, Util.INTENT_BRUSH_STYLE, BrushStyleActivity.class, activity.getString(R.string.round));
		stroke(50, 200, 150, 200);
		assertEquals(Color.RED, editPixel(100, 200));
	}

	@Test
	public void brushSizeScreenStartsAtSizeAndChangesNextStroke() {
		start();
		Intent result = runPicker(R.id.tbBrushSize, Util.INTENT_BRUSH_SIZE, BrushSizeActivity.class, activity.getString(R.string.extra_large));
		// Both values are read after the picker returns: the slider sits at 10, and the returned
		// BrushSize is 45.
		assertEquals(10, ((SeekBar) picker.findViewById(R.id.lineSizeSlider)).getProgress());
		assertEquals(45, result.getIntExtra("BrushSize", -1));
		stroke(50, 200, 150, 200);
		assertEquals(Color.RED, editPixel(100, 220));
	}

	@Test
	public void shapeScreenDrawsShapeFromDownToUp() {
		start();
		Intent result = runPicker(R.id.tbShapes, Util.INTENT_SHAPES, ShapesActivity.class, "Rectangle");
		assertEquals("ShapeRectangle", result.getStringExtra("Shape"));
		// Down at (50, 50) and up at (150, 150) make the rectangle's corners. Its left and right
		// edges at y = 100 are red, and the centre stays empty, so only the outline is drawn.
		stroke(50, 50, 150, 150);
		assertEquals(Color.RED, editPixel(50, 100));
		assertEquals(Color.RED, editPixel(150, 100));
		assertEquals(0, editPixel(100, 100));
	}

	@Test
	public void pickedColourReachesPaint() {
		start();
		activity.findViewById(R.id.tbPickColor).performClick();
		// Touching halfway down the hue bar yields opaque 0xFF00FFFF, which the next stroke paints
		// exactly.
		int colour = pickHue(0.5f).getColor();
		assertEquals(0xFF00FFFF, colour);
		stroke(50, 100, 150, 100);
		assertEquals(colour, editPixel(100, 100));
	}

	@Test
	public void translucentColourPaintsAtItsAlphaOnANewPainting() {
		start();
		activity.findViewById(R.id.tbPickColor).performClick();
		View picker = colourPicker();
		// The alpha slider is the bottom strip of the picker.
		int colour = pickAt(picker.getWidth() / 2f, picker.getHeight() - 5).getColor();
		// The middle of the alpha strip gives alpha 0x80 over the default red. Painting on the
		// empty new layer stores 0x80FF0000 unchanged, with no blending.
		assertEquals(0x80FF0000, colour);
		stroke(50, 100, 150, 100);
		assertEquals(colour, editPixel(100, 100));
	}

	@Test
	public void eraserOnAWhiteFillPaintsWhite() {
		start();
		activity.findViewById(R.id.tbNew).performClick();
		// Row 1 of the new-painting list opens the colour dialog for a fill colour. Its top-left
		// corner gives white.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.newList)).performItemClick(1);
		assertEquals(Color.WHITE, pickAt(0, 0).getColor());
		runPicker(R.id.tbBrushes, Util.INTENT_BRUSH_STYLE, BrushStyleActivity.class, activity.getString(R.string.eraser));
		stroke(50, 100, 150, 100);
		// After a white fill, the eraser paints white rather than clearing to transparent.
		assertEquals(Color.WHITE, editPixel(100, 100));
	}

	@Test
	public void newTransparentClearsAndFillColourFills() {
		start();
		stroke(50, 100, 150, 100);
		activity.findViewById(R.id.tbNew).performClick();
		// Row 0 of the new-painting list clears the layer, removing the earlier red stroke.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.newList)).performItemClick(0);
		assertEquals(0, editPixel(100, 100));

		activity.findViewById(R.id.tbNew).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.newList)).performItemClick(1);
		int colour = pickHue(0.5f).getColor();
		// The fill covers the whole layer, so two distant points both hold the picked colour.
		assertEquals(colour, editPixel(10, 10));
		assertEquals(colour, editPixel(300, 400));
	}

	@Test
	public void randomColourAndPickFromScreen() {
		start();
		stroke(50, 100, 150, 100);
		activity.findViewById(R.id.tbRandomColor).performClick();
		stroke(50, 200, 150, 200);
		int random = editPixel(100, 200);
		// The random colour is fully opaque and differs from the starting red.
		assertNotEquals(Color.RED, random);
		assertEquals(0xFF, Color.alpha(random));

		shadowOf(activity).clickMenuItem(R.id.menuPickColorFromScreen);
		assertEquals(activity.getString(R.string.touch_pick), ShadowToast.getTextOfLatestToast());
		// The gesture starts on the red line at (100, 100), and (100, 250) is touched by this
		// gesture alone. Red there shows that the colour under the touch was taken up and painted
		// with.
		stroke(100, 100, 100, 300);
		assertEquals(Color.RED, editPixel(100, 250));
	}

	@Test
	public void toolbarHidesAndShowsFromMenuAndSettings() {
		start();
		View toolbar = activity.findViewById(R.id.toolbar);
		// The menu item toggles the toolbar, so two clicks hide it and show it again.
		shadowOf(activity).clickMenuItem(R.id.showToolbar);
		assertEquals(View.GONE, toolbar.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.showToolbar);
		assertEquals(View.VISIBLE, toolbar.getVisibility());

		activity.findViewById(R.id.tbSettings).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The settings answer arrives with INTENT_SHOW_TOOLBAR as its result code. The ShowToolbar
		// extra sets whether the toolbar shows.
		shadowOf(activity).receiveResult(settings, Util.INTENT_SHOW_TOOLBAR, new Intent().putExtra("ShowToolbar", false));
		assertEquals(View.GONE, toolbar.getVisibility());
		shadowOf(activity).receiveResult(settings, Util.INTENT_SHOW_TOOLBAR, new Intent().putExtra("ShowToolbar", true));
		assertEquals(View.VISIBLE, toolbar.getVisibility());
	}
}
