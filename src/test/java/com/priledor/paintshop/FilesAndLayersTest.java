/*
 * Drives PaintShopActivity and its gallery, layers and folder screens under Robolectric, painting
 * with synthetic touch strokes and reading the result by drawing the canvas view into a bitmap.
 * Each test works in a fresh temporary folder set as WorkingDirectory, and reads layer state from
 * the shared LayersModel used by both the layers screen and the painting screen. Saving, opening
 * and undo snapshots run off the main thread, so the tests poll: for a toast, for a new file in
 * the cache folder, or until no thread is inside an OpenOperation.
 */
package com.priledor.paintshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priledor.paintshop.util.LayerData;
import com.priledor.paintshop.util.LayersModel;
import com.priledor.paintshop.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilesAndLayersTest {

	/**
	 * RED is the colour a stroke leaves, and GREY is the colour the view draws for unpainted
	 * canvas.
	 */
	private static final int RED = Color.RED, GREY = 0xFFAAAAAA;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder("paintings");
		// These values are written before any activity is built, so each activity starts with this
		// folder and these values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("ShowStartupAlert", false).putBoolean("ShowScreenOrientation", false)
				.putString("CustomerId", "5").putString("WorkingDirectory", dir.getPath())
				.putString("currentAppVersion", "1.0").putInt("newAlertCount", 2).commit();
	}

	/**
	 * Polls for up to 10 seconds, sleeping before idling the main looper so background work can
	 * post its results first.
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static View canvas(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.mainLayout)).getChildAt(0);
	}

	/**
	 * A horizontal stroke from x 30 to x 150 at height y, so x 90, where pixel reads, lies inside
	 * it.
	 */
	private static void stroke(Activity a, int y) {
		View v = canvas(a);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, y, 0));
	}

	/**
	 * Draws the whole view, with all visible layers merged, into a new bitmap and reads the pixel
	 * at x 90.
	 */
	private static int pixel(Activity a, int y) {
		View v = canvas(a);
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(90, y);
	}

	/** Waits until the stroke's undo snapshot has reached the cache. */
	private static void strokeAndCache(Activity a, int y) throws Exception {
		// Each stroke's undo snapshot adds one file to paintCache; counting before the stroke and
		// waiting for a higher count ensures the step is stored before the next stroke or undo.
		File cache = new File(a.getCacheDir(), "paintCache");
		int before = cache.list().length;
		stroke(a, y);
		waitFor(() -> cache.list().length > before);
	}

	private static void saveAs(PaintShopActivity a, View saveButton, String name) throws Exception {
		// Old toasts are cleared so the wait below ends only on this save's toast.
		ShadowToast.reset();
		if (saveButton != null)
			saveButton.performClick();
		else
			shadowOf(a).clickMenuItem(R.id.menuSaveAs);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.enter_file_name), shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Success reads as the file name with .png, a space, then the saved message.
		assertEquals(name + ".png " + a.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
	}

	/** Opens through the toolbar's Open and the gallery, whose only cell must be the file named. */
	private static void open(PaintShopActivity a, String name) throws Exception {
		a.findViewById(R.id.tbOpen).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(GalleryViewActivity.class.getName(), started.intent.getComponent().getClassName());
		GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class, started.intent).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridView);
		// A single cell means the gallery lists only the picture, and the drawable shows that its
		// thumbnail was loaded.
		assertEquals(1, grid.getCount());
		assertEquals(name, ((File) grid.getItemAtPosition(0)).getName());
		assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.imageView)).getDrawable());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(11, shadowOf(gallery).getResultCode());
		// The gallery's result is handed back to the painting screen as if the gallery had
		// returned it, which starts the load.
		shadowOf(a).receiveResult(started.intent, Util.INTENT_BROWSER, shadowOf(gallery).getResultIntent());
	}

	/**
	 * Returns true while any thread's stack holds a frame of a class whose name ends in
	 * $OpenOperation, so waits can tell that the load is over before reading pixels.
	 */
	private static boolean opening() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().endsWith("$OpenOperation"))
					return true;
		return false;
	}

	/**
	 * The Layers button starts LayersActivity for a result; building the screen from that intent
	 * gives it what the painting screen asked for.
	 */
	private static LayersActivity layersScreen(PaintShopActivity a) {
		a.findViewById(R.id.tbLayers).performClick();
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LayersActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LayersActivity.class, intent).setup().get();
	}

	private static View row(LayersActivity l, int position) {
		// Idling lets the list lay out its rows first; the rows follow the order of LayersModel's
		// layers, the same order names prints.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) l.findViewById(R.id.layersList)).getChildAt(position);
	}

	private static void closeLayers(PaintShopActivity a, LayersActivity l) {
		l.findViewById(R.id.btnClose).performClick();
		assertTrue(l.isFinishing());
		// Closing returns no data; the asserts that follow show the painting screen then draws the
		// changed model.
		shadowOf(a).receiveResult(new Intent(a, LayersActivity.class), Activity.RESULT_CANCELED, null);
	}

	/**
	 * Names in model order, with (hidden) after a hidden layer and * after the layer being edited,
	 * for example Layer2* Layer1.
	 */
	private static String names() {
		StringBuilder names = new StringBuilder();
		for (LayerData layer : LayersModel.getInstance().getLayers())
			names.append(layer.getName()).append(layer.isHide() ? "(hidden)" : "").append(layer.isEditNow() ? "*" : "").append(' ');
		return names.toString().trim();
	}

	@Test
	public void saveThenOpenGivesBackThePixelsAndTheLayers() throws Exception {
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		stroke(a, 60);
		LayersActivity l = layersScreen(a);
		// The new layer becomes the edited one, so the stroke at 120 lands on it while the stroke
		// at 60 stays on Layer1.
		l.findViewById(R.id.addNewLayer).performClick();
		closeLayers(a, l);
		stroke(a, 120);
		saveAs(a, a.findViewById(R.id.tbSave), "pic");
		assertEquals(RED, BitmapFactory.decodeFile(new File(dir, "pic.png").getPath()).getPixel(90, 120));
		// Besides the merged PNG, the save writes a .pei file and one .pel file per layer into
		// paint_easy_layers.
		for (String f : new String[] {"pic.pei", "pic_Layer1.pel", "pic_Layer2.pel"})
			assertTrue(f, new File(dir, "paint_easy_layers/" + f).isFile());

		PaintShopActivity b = Robolectric.setupActivity(PaintShopActivity.class);
		// A second painting screen starts blank, so any red after opening comes from the files.
		assertEquals(GREY, pixel(b, 60));
		open(b, "pic.png");
		// Opening restores both strokes and both layers, with Layer2 still the edited one.
		waitFor(() -> !opening() && pixel(b, 60) == RED && pixel(b, 120) == RED && names().equals("Layer2* Layer1"));
	}

	@Test
	public void galleryListsOnlyImagesAndAPictureWithoutLayersOpensAsOneLayer() throws Exception {
		// A plain PNG with no layer files, plus a text file the gallery must leave out.
		Bitmap blue = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(new File(dir, "plain.png"));
		blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		new File(dir, "notes.txt").createNewFile();
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		open(a, "plain.png");
		// A picture without layer files opens as a single edited Layer1.
		waitFor(() -> !opening() && pixel(a, 60) == Color.BLUE && names().equals("Layer1*"));
	}

	@Test
	public void undoGivesBackTheEditingLayerBeforeEachOfTheLastTenStrokes() throws Exception {
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		// Eleven strokes at y 20, 45 and so on up to 270, each waited for until its snapshot is
		// stored.
		for (int i = 0; i < 11; i++)
			strokeAndCache(a, 20 + 25 * i);
		// The first undo removes only the last stroke: 270 is grey again and 245 is still red.
		a.findViewById(R.id.tbUndo).performClick();
		assertEquals(GREY, pixel(a, 270));
		assertEquals(RED, pixel(a, 245));
		shadowOf(a).clickMenuItem(R.id.menuUndo);
		assertEquals(GREY, pixel(a, 245));
		// History holds the states before the last ten strokes, so eight more undos turn 45 grey,
		// the remaining clicks do nothing, and the first stroke at 20 stays.
		for (int i = 0; i < 10; i++)
			a.findViewById(R.id.tbUndo).performClick();
		assertEquals(GREY, pixel(a, 45));
		assertEquals(RED, pixel(a, 20));
	}

	@Test
	public void saveOfANamedPaintingAsksNoNameAndDiscardsTheUndoHistory() throws Exception {
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		saveAs(a, null, "kept");
		strokeAndCache(a, 60);
		ShadowToast.reset();
		// Save on a named painting opens no dialog and writes kept.png again, now with the stroke.
		shadowOf(a).clickMenuItem(R.id.menuSave);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("kept.png " + a.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(RED, BitmapFactory.decodeFile(new File(dir, "kept.png").getPath()).getPixel(90, 60));
		// The save discarded the history, so undo leaves the stroke in place.
		a.findViewById(R.id.tbUndo).performClick();
		assertEquals(RED, pixel(a, 60));
	}

	@Test
	public void saveIntoAMissingFolderSaysOnlyThatItCannotBeSaved() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("WorkingDirectory", new File(dir, "missing").getPath()).commit();
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		stroke(a, 60);
		a.findViewById(R.id.tbSave).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("lost");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Failure shows the file name, a colon and the cannot-save message; the next wait is for
		// the latest dialog to close.
		waitFor(() -> ShadowToast.showedToast("lost.png: " + a.getString(R.string.file_cannot_save)));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowToast.showedToast("lost.png " + a.getString(R.string.file_saved)));
	}

	@Test
	public void theFolderChosenInTheBrowserBecomesTheSaveFolder() throws Exception {
		File sub = new File(dir, "sub");
		sub.mkdir();
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		shadowOf(a).clickMenuItem(R.id.saveDirectory);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The browser is asked for a folder through the action extra.
		assertEquals("folder", started.intent.getStringExtra("action"));
		BrowserFileActivity browser = Robolectric.buildActivity(BrowserFileActivity.class, started.intent).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.browseList);
		assertEquals(2, list.getCount());
		// The list holds two entries, and the one named sub is clicked wherever it sits.
		shadowOf(list).performItemClick(((File) list.getItemAtPosition(0)).getName().equals("sub") ? 0 : 1);
		// Clicking a folder enters it, and the path label shows its canonical path.
		assertEquals(sub.getCanonicalPath(), ((TextView) browser.findViewById(R.id.directoryPath)).getText().toString());
		browser.findViewById(R.id.browserOk).performClick();
		assertEquals(11, shadowOf(browser).getResultCode());
		shadowOf(a).receiveResult(started.intent, Util.INTENT_BROWSER, shadowOf(browser).getResultIntent());
		stroke(a, 60);
		saveAs(a, null, "here");
		// Both the PNG and its layer files go into the chosen folder.
		assertTrue(new File(sub, "here.png").isFile());
		assertTrue(new File(sub, "paint_easy_layers/here.pei").isFile());
	}

	@Test
	public void cancelInTheBrowserKeepsTheSaveFolder() throws Exception {
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		shadowOf(a).clickMenuItem(R.id.saveDirectory);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		BrowserFileActivity browser = Robolectric.buildActivity(BrowserFileActivity.class, started.intent).setup().get();
		browser.findViewById(R.id.browserCancel).performClick();
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
		// A canceled result leaves WorkingDirectory as it was set up.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(dir.getPath(), PreferenceManager.getDefaultSharedPreferences(a).getString("WorkingDirectory", null));
	}

	@Test
	public void hidingALayerChangesTheCombinedCanvas() throws Exception {
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		stroke(a, 60);
		LayersActivity l = layersScreen(a);
		l.findViewById(R.id.addNewLayer).performClick();
		// Row 1 is Layer1, under the new Layer2, so hiding it removes the stroke at 60 from the
		// canvas.
		row(l, 1).findViewById(R.id.hideLayerBtn).performClick();
		closeLayers(a, l);
		assertEquals(GREY, pixel(a, 60));
		stroke(a, 120);
		assertEquals(RED, pixel(a, 120));

		l = layersScreen(a);
		// Hiding Layer2 as well leaves the canvas grey at 120.
		row(l, 0).findViewById(R.id.hideLayerBtn).performClick();
		closeLayers(a, l);
		assertEquals(GREY, pixel(a, 120));
	}

	@Test
	public void layersScreenAddsUpToThreeMovesRenamesChoosesAndDeletes() throws Exception {
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		LayersActivity l = layersScreen(a);
		for (int i = 0; i < 3; i++)
			l.findViewById(R.id.addNewLayer).performClick();
		assertEquals("Layer3* Layer2 Layer1", names());
		// Layer1 moves up one row and then Layer3 moves down one, which puts Layer1 on top; the
		// edit mark stays with Layer3.
		row(l, 2).findViewById(R.id.moveUpBtn).performClick();
		row(l, 0).findViewById(R.id.moveDownBtn).performClick();
		assertEquals("Layer1 Layer3* Layer2", names());
		row(l, 0).findViewById(R.id.drawLayerBtn).performClick();
		assertEquals("Layer1* Layer3 Layer2", names());
		EditText name = (EditText) row(l, 2).findViewById(R.id.layerNameField);
		// The new name is stored when the field loses focus.
		name.requestFocus();
		name.setText("Sky");
		name.clearFocus();
		assertEquals("Layer1* Layer3 Sky", names());
		View row = row(l, 1);
		// showDeleteBtn swaps the row's move buttons for a delete button.
		row.findViewById(R.id.showDeleteBtn).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.deleteBtn).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.moveUpBtn).getVisibility());
		row.findViewById(R.id.deleteBtn).performClick();
		assertEquals("Layer1* Sky", names());
		closeLayers(a, l);
		// With Layer3 deleted, the stroke lands on the edited Layer1 at index 0, and Sky stays
		// transparent at that point.
		stroke(a, 60);
		assertEquals(RED, LayersModel.getInstance().getLayers().get(0).getBitmap().getPixel(90, 60));
		assertEquals(0, LayersModel.getInstance().getLayers().get(1).getBitmap().getPixel(90, 60));
	}

	@Test
	public void deletingTheEditLayerMakesTheTopOneEditableAndTheLastLayerStays() throws Exception {
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		LayersActivity l = layersScreen(a);
		l.findViewById(R.id.addNewLayer).performClick();
		// Layer1 becomes the edited layer, and Layer2, on top, is then hidden.
		row(l, 1).findViewById(R.id.drawLayerBtn).performClick();
		row(l, 0).findViewById(R.id.hideLayerBtn).performClick();
		assertEquals("Layer2(hidden) Layer1*", names());
		row(l, 1).findViewById(R.id.showDeleteBtn).performClick();
		// Deleting the edited layer makes the remaining top layer the edited one, even though it
		// is hidden.
		row(l, 1).findViewById(R.id.deleteBtn).performClick();
		assertEquals("Layer2*", names());
		row(l, 0).findViewById(R.id.showDeleteBtn).performClick();
		// Deleting the last remaining layer leaves it in place.
		row(l, 0).findViewById(R.id.deleteBtn).performClick();
		assertEquals("Layer2*", names());
	}

	@Test
	public void shareNeedsASavedUnchangedPaintingAndRecommendSendsTheLink() throws Exception {
		PaintShopActivity a = Robolectric.setupActivity(PaintShopActivity.class);
		stroke(a, 60);
		// An unsaved painting is not shared: Share shows a save-file toast and starts no activity.
		shadowOf(a).clickMenuItem(R.id.menuShare);
		assertEquals(a.getString(R.string.save_file), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		saveAs(a, null, "shared");
		shadowOf(a).clickMenuItem(R.id.menuShare);
		// Share wraps an ACTION_SEND intent, found in EXTRA_INTENT, with type image/jpeg and the
		// saved PNG's file uri.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.parse("file://" + new File(dir, "shared.png").getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		shadowOf(a).clickMenuItem(R.id.menuRecommend);
		send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Recommend sends a subject and no attachment.
		assertEquals(a.getString(R.string.refer_email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
		stroke(a, 120);
		ShadowToast.reset();
		shadowOf(a).clickMenuItem(R.id.menuShare);
		// A stroke after the save makes Share ask for a save again.
		assertEquals(a.getString(R.string.save_file), ShadowToast.getTextOfLatestToast());
	}
}
