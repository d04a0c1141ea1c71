/*
 * Runs a layered painting editor. A custom view turns touch strokes and shapes into drawing on the
 * edit layer's bitmap and on a combined bitmap shown on screen, while toolbar buttons, the options
 * menu and child activities change brush, colour, shape, layers and files. Layers live in a
 * LayersModel, and getCombineImages flattens the visible ones into currentBitmap, which
 * currentCanvas targets, while editingCanvas targets the edit layer. Each finished stroke first
 * snapshots the edit layer into a ten-entry undo history whose bitmaps are kept in a disk-backed
 * image cache. Saving writes the combined PNG plus one PNG per layer and a text index, and opening
 * reads them back. Uploads, device sync and auto signup talk to a web service in the background,
 * and ads follow a stored time that finding certain other apps running can push forward.
 */
package com.priledor.paintshop;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.http.HtmlResponse;
import com.common.http.HttpHtmlService;
import com.common.utils.Logger;
import com.common.xmlutil.PathElement;
import com.common.xmlutil.XmlParserUtil;
import com.priledor.paintshop.album.SwipeyTabsSampleActivity;
import com.priledor.paintshop.util.CommonResult;
import com.priledor.paintshop.util.LayerData;
import com.priledor.paintshop.util.LayersModel;
import com.priledor.paintshop.util.OSICSCompatibility;
import com.priledor.paintshop.util.Operation;
import com.priledor.paintshop.util.OperationResultData;
import com.priledor.paintshop.util.PaintHistory;
import com.priledor.paintshop.util.PreferredData;
import com.priledor.paintshop.util.UIConstants;
import com.priledor.paintshop.util.Util;
import com.priledor.paintshop.util.ui.ImageCache;
import com.priledor.paintshop.util.ui.ImageCache.ImageCacheParams;
import com.brilavex.painteasy.data.LoginResponse;
import com.brilavex.painteasy.data.PaintManager;
import com.brilavex.painteasy.data.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class PaintShopActivity extends BasicActivity implements View.OnClickListener, NewFileOptions.OnNewOptionSelection {
	
	/**
	 * currentCanvas draws into the combined image that onDraw shows, and editingCanvas draws into
	 * the edit layer's bitmap. Both are created once per model in initModelView and are later
	 * retargeted with setBitmap whenever those bitmaps are replaced.
	 */
	private Canvas currentCanvas, editingCanvas;
	
	/**
	 * Flattened image of the visible layers. The view paints it and saveFile writes it. In a fresh
	 * single-layer model it is the very same object as that layer's bitmap.
	 */
	private Bitmap currentBitmap = null;
	
	/**
	 * Layer whose bitmap receives strokes. setEditLayer refreshes it from the model after layer
	 * changes, opens and undo.
	 */
	private LayerData editingLayer = null;
	private List<Bitmap> bitmapLayers = null;
	private LayersModel layersModel = null;
	
    private Path  mPath;
    private Paint mPaint;
    
    private MaskFilter  mEmboss;
    private MaskFilter  mBlur;
    
    private Paint       mBitmapPaint;
    
    private MyView myView = null;
    
    private File savedFile = null;
    
    private String fileName = "noname", folderName = Environment.getExternalStorageDirectory().getPath();
    
    /**
     * Undo entries, oldest at index 0 and newest last. copy2History drops index 0 once
     * HISTORY_LENGTH entries are held, so at most ten strokes can be undone. Each entry names a
     * layer id and a cache key, and the pixels go to imageCache. The vector is replaced with an
     * empty one on a new picture, an open and a save.
     */
    private Vector<PaintHistory> paintHistory = new Vector<PaintHistory>(HISTORY_LENGTH);
    
    private static final int HISTORY_LENGTH = 10;
    
    private ColorPickerDialog colorPickerDialog = null;
    
    /**
     * Every finished stroke sets changesMade, and a successful save or a declined save prompt
     * clears it. It gates the back-key save prompt, sharing and upload. inColorPickMode lasts for
     * a single touch, while isDoubleStroke and isShapeMode follow the brush style and shape
     * choices.
     */
    private boolean changesMade = false,
    				inColorPickMode = false, isDoubleStroke = false,
    				isShapeMode = false;
    
	/**
	 * Background fill chosen for a new picture, where Color.TRANSPARENT means none. The eraser
	 * reads it to choose between clearing pixels and painting with this colour.
	 */
	private int filledColor = Color.TRANSPARENT;
	
	/**
	 * Stroke width put into each new Paint by onPageLoad and updated by the brush size screen. The
	 * menu brush sizes set only the paint's width, not this field, so they last until the next
	 * page load.
	 */
	private float brushSize = UIConstants.MEDIUM_BRUSH;
	
	/**
	 * Shape name from the shapes screen, matched in drawShape. Any other value draws nothing.
	 */
	private String currentShape = null;
	
	/**
	 * Keys that send a colour pick either to the brush colour or to a background fill.
	 * operationPickColor and colorChanged compare them with equals.
	 */
	private final String PAINTING_COLOR = "PaintingColor";
	private final String BACKGROUND_COLOR = "BackgroundColor";
	
	private String cacheDir = "paintCache";
	private ImageCache imageCache = null;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar has to be turned off before any content view is set, and onPageLoad sets
		// one next. Build.VERSION.SDK is a string, so Util.isInt checks it before parsing. The
		// title goes below Ice Cream Sandwich, or when hasMenuKey reports true.
		String sdkVersion = Build.VERSION.SDK;
		if((Util.isInt(sdkVersion) && Integer.parseInt(sdkVersion) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
				|| new OSICSCompatibility().hasMenuKey(getApplicationContext())){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		preferredData = new PreferredData(this);
		
		// A failure while setting up the cache is swallowed and leaves imageCache null, and the
		// code that clears or fills the cache checks for null first. The disk size is 1024 × 1024
		// × 10 = 10,485,760 bytes.
		try {
	    	ImageCacheParams cacheParams = new ImageCacheParams(cacheDir);
	        cacheParams.diskCacheSize = 1024 * 1024 * 10; 
	        imageCache = new ImageCache(this, cacheParams);
		} catch (Exception e) {
		}
        // onPageLoad builds the layout before hideOrShowAd runs, because hideOrShowAd looks up
        // R.id.adLayout in that content view.
        onPageLoad(false);
		hideOrShowAd();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The check repeats on every start, so an app started in the meantime can be noticed when
		// the user returns.
		checkForInstalledApp();
	}
	
	/**
	 * Scans running processes for two package names held in string resources. A match not rewarded
	 * before extends the ad-free time, marks that app rewarded, switches further checks off,
	 * refreshes the ad layout and confirms with an alert. The check flag is saved as false on the
	 * first reward, so a later start never rewards the other app.
	 */
	private void checkForInstalledApp(){

		if(preferredData != null){
			boolean checkForAppInstall = preferredData.getCheckForAppInstall();
			if(checkForAppInstall){
				ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

				List<RunningAppProcessInfo> appsRunningList = am.getRunningAppProcesses();
				for (Iterator<RunningAppProcessInfo> iterator = appsRunningList.iterator(); iterator.hasNext();) {
					RunningAppProcessInfo runningAppProcessInfo = iterator.next();
					String processName = runningAppProcessInfo.processName;
					if(!preferredData.getAppMyInternetRewarded() && processName != null && processName.equals(getString(R.string.my_internet_package))){
						// Only the first matching app is rewarded per check.
						preferredData.addShowAdTime(UIConstants.AD_HIDE_TIME);	//Adding 2 days to skip ads
						preferredData.saveAppMyInternetRewarded(true);
						preferredData.saveCheckForAppInstall(false);
						hideOrShowAd();
						showAlert(this, getString(R.string.installation_confirmation));
						break;
					}
					if(!preferredData.getAppWordGameRewarded() && processName != null && processName.equals(getString(R.string.word_game_package))){
						preferredData.addShowAdTime(UIConstants.AD_HIDE_TIME);	//Adding 2 days to skip ads
						preferredData.saveAppWordGameRewarded(true);
						preferredData.saveCheckForAppInstall(false);
						hideOrShowAd();
						showAlert(this, getString(R.string.installation_confirmation));
						break;
					}
						
				}
			}
		
		}	
	}
	
	private void hideOrShowAd(){
		if(preferredData != null){
			
			// getShowAdTime is the earliest time in milliseconds when ads may show, and rewards
			// push it into the future. Once it has passed, the banner layout is hidden if the
			// full-screen preference is set and shown otherwise. Before that time the ad counter
			// is cancelled and the banner hidden.
			if(preferredData.getShowAdTime() <= System.currentTimeMillis()){
				// This cancels the running counter and starts one for full-screen ads only.
				this.startFullScreenAd();
				if(preferredData.getShowFullScreenAd()){
					this.findViewById(R.id.adLayout).setVisibility(View.GONE);
				}else{
					this.findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
				}
			}else{
				if(adCounter != null)
					adCounter.cancel();
				this.findViewById(R.id.adLayout).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only stored landscape and portrait orientations set a layout here. Creating MyView runs
	 * initModelView, so every call starts a blank single-layer picture with no file name or
	 * history, and changeScreenMode relies on this after offering to save. The Paint is rebuilt
	 * from brushSize afterwards, which resets the colour to red and the style to a round stroke.
	 */
	private void onPageLoad(boolean fromActivity){
		
		int screenOrientation = preferredData.getScreenOrientation();
	    if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
	    	setRequestedOrientation(screenOrientation);
	    	setContentView(R.layout.main_land);
	    }else if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
	    	setRequestedOrientation(screenOrientation);
	    	setContentView(R.layout.main);
	    }
	    myView = new MyView(this);
	    
	    mPaint = new Paint();
	    mPaint.setAntiAlias(true);
	    mPaint.setDither(true);
	    mPaint.setColor(Color.RED);
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setStrokeJoin(Paint.Join.ROUND);
	    mPaint.setStrokeCap(Paint.Cap.ROUND);
	    mPaint.setStrokeWidth(brushSize);
	
	    // The emboss light comes from direction (1,1,1) with ambient 0.4, specular 6 and blur
	    // radius 3.5, and the blur has radius 8. setBrushStyle compares the paint's filter against
	    // these exact objects to toggle them.
	    mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
	                                        0.4f, 6, 3.5f);
	
	    mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
	    
	    LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
	    layout.addView(myView);
	    
	    folderName = preferredData.getSavedDirectory();
	    
	    setButtonListener();
	    
	    // At most one startup dialog appears per load. The intro shows when enabled. Otherwise, on
	    // a fresh create, the orientation prompt shows, and the what's-new alert only if that
	    // prompt was not shown.
	    if(preferredData.getStartupAlert()){
	    	showStartUpAlert(false);
	    }else{
	    	if(!fromActivity){
    	    	boolean alertShown = showScreenOrientationAlert(false);
    	    	if(!alertShown)
    	    		showWhatsNewAlert();
	    	}
	    }
	    
	    // Auto signup runs when no customer id is stored or the stored id equals this fixed one. A
	    // successful signup stores the id that comes back.
	    if(preferredData.getCustomerId() == null || preferredData.getCustomerId().equals("649002")){
			new AutoSignup().execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clearMemory drops the model and bitmap references, and the shared PaintManager is reset
		// as well.
		clearMemory();
		PaintManager paintManager = PaintManager.getInstance();
		paintManager.resetModel();
	}
	
	/**
	 * This sets the history to null, so it may only run once no more drawing or undo will happen,
	 * as from onDestroy.
	 */
	private void clearMemory(){
		bitmapLayers = null;
		layersModel = null;
		currentBitmap = null;
		editingLayer = null;
		currentCanvas = null;
		editingCanvas = null;
		mPath = null;
		mBitmapPaint = null;
		paintHistory = null;
		if(imageCache != null)
			imageCache.clearCaches();
	}
	
	@Override
	public void updateResultsInUi(Object operationResults){
		if(operationResults instanceof OperationResultData){
			OperationResultData resultData = (OperationResultData) operationResults;
			if(resultData.getOperationName().equals("OperationOpen")){
				setEditLayer();
				paintAllLayers();
			}else if(resultData.getOperationName().equals("OperationSave") && resultData.isSuccess()){
				String msg = getResources().getString(R.string.file_saved);
				Toast.makeText(getApplicationContext(), fileName+" "+msg, Toast.LENGTH_SHORT).show();
			}
		}else if(operationResults instanceof String){
			String regString = (String) operationResults;
			if(regString != null && regString.startsWith("PaintingUploaded")){
				String resultStr = regString.replaceAll("PaintingUploaded", "");
				double result = Util.getDouble(resultStr);
				if(result > -1)
					showUploadSuccessAlert();
				else if(result == -1007)
					showBlockedAlert();
				else
					Toast.makeText(this, getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Starts a fresh picture: a new model with one transparent, display-sized layer marked for
	 * editing. That layer's bitmap is also currentBitmap, so both canvases draw into the same
	 * pixels until the layers are recombined. The file name, saved file, history and cache are
	 * reset, so undo and save start over.
	 */
	private void initModelView(){
		layersModel = LayersModel.getNewInstance();
		Bitmap newBitmap = getNewBitmap(null);
    	LayerData layerData = new LayerData(layersModel.getNewLayerID(), newBitmap);
    	layersModel.addLayer(layerData, true);
    	currentBitmap = layerData.getBitmap();
    	editingLayer = layerData;
    	
	    currentCanvas = new Canvas(currentBitmap);
	    editingCanvas = new Canvas(editingLayer.getBitmap());
	    mPath = new Path();
	    mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	    
	    fileName = "noname";
	    savedFile = null;
	    paintHistory = new Vector<PaintHistory>(HISTORY_LENGTH);
	    if(imageCache != null)
	    	imageCache.clearCaches();
	}
	
	private void setButtonListener(){
		int buttonIds[] = {R.id.tbBrushSize,
						   R.id.tbCloseToolbar,
						   R.id.tbBrushes,
						   R.id.tbNew,
						   R.id.tbOpen,
						   R.id.tbPickColor,
						   R.id.tbSave,
						   R.id.tbUndo,
						   R.id.tbUpload,
						   R.id.tbSettings,
						   R.id.tbLayers,
						   R.id.tbRandomColor,
						   R.id.tbAlbum,
						   R.id.tbShapes};
		
		// An id that is not in the current layout returns null and is skipped, so one list serves
		// both the portrait and the landscape layout.
		for(int x : buttonIds){
			View b = findViewById(x);
			if(b != null)
				b.setOnClickListener(this);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With unsaved changes, back opens the save prompt and returns false without calling the
		// superclass. The prompt's buttons then decide whether to finish.
		boolean keyProcessed = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && changesMade){
			keyProcessed = false;
			showSaveAlert(true);
		}else
			keyProcessed = super.onKeyDown(keyCode, event);
		return keyProcessed;
	}
	
	/**
	 * Yes starts the save operation and, when closing, calls finish right after starting it. No
	 * either finishes or just forgets the changes. Nothing shows when changesMade is false.
	 */
	private void showSaveAlert(final boolean closeApp){
		
		if(changesMade){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);  
			
			TextView input = new TextView(this);
			input.setText(R.string.save_question);
			input.setTextSize(20);
			alert.setView(input);
			
			alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				  
			public void onClick(DialogInterface dialog, int whichButton) {
				  runLongRunningOperation(new SaveOperation(), getString(R.string.please_wait));
				  if(closeApp)
					  finish();
			  } 
			});
					  
			alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				  
				public void onClick(DialogInterface dialog, int whichButton) {
					if(closeApp)
						finish();
					else
						changesMade = false;
				}
			});
	  
			alert.show();
		}
	}
	
	private void showBlockedAlert(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		
		alert.setMessage(getString(R.string.customer_blocked));
		
		alert.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
			  
		public void onClick(DialogInterface dialog, int whichButton) {
			  openFeedbackPage();
		}
		});
				  
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			  
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();	
	}
	
	private void openFeedbackPage(){
		Intent intent = new Intent(this, FeedbackActivity.class);
		intent.putExtra("requestType", "Blocked");
		startActivity(intent);
	}
	
	/**
	 * Yes saves at once with saveFile, shows a toast if that fails, and then reloads in the new
	 * orientation. No discards the changes first. Either way changeScreenMode then replaces the
	 * picture with a blank one.
	 */
	private void showAlertForScreenChange(final int screenOrientation){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		
		TextView input = new TextView(this);
		input.setText(R.string.save_question);
		input.setTextSize(20);
		alert.setView(input);
		
		alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		  
		public void onClick(DialogInterface dialog, int whichButton) {
			boolean isSaved = saveFile();
		    if(!isSaved){
		    	String msg = getResources().getString(R.string.file_cannot_save);
		    	String message = fileName+": "+msg;
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		    }
		    changeScreenMode(screenOrientation);
		  } 
		});
				  
		alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			  
			public void onClick(DialogInterface dialog, int whichButton) {
				changesMade = false;
				changeScreenMode(screenOrientation);
			}
		});
  
		alert.show();
	}
	
	/**
	 * onPageLoad(true) rebuilds the layout, the paint and a fresh model without the startup
	 * dialogs. The ad layout of the new content view is then refreshed.
	 */
	private void changeScreenMode(int screenOrientation){
    	setRequestedOrientation(screenOrientation);
    	onPageLoad(true);
    	hideOrShowAd();
	}
	
	/**
	 * Null asks for a blank ARGB_8888 bitmap the size of the display, at 4 bytes per pixel, so
	 * 1080 × 1920 takes 8,294,400 bytes. Otherwise Bitmap.createBitmap(source) gives an immutable
	 * bitmap, which callers copy before drawing on it.
	 */
	private Bitmap getNewBitmap(Bitmap newBitMap){
		Bitmap bitmap = null;
		if(newBitMap == null){
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		}else{
			bitmap = Bitmap.createBitmap(newBitMap);
		}
		return bitmap;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The ad choice, screen and browser result codes are checked before the request code switch.
		// A browser result to the browser request is handled by the switch alone, so the file is
		// opened once.
		if(resultCode == Util.INTENT_AD_CHOICE){
			hideOrShowAd();
		}else{
			if(resultCode == Util.INTENT_NEW_SCREEN){
				int selected = -1;
				if(data!=null)
		    		selected = data.getIntExtra("selected", -1);
				if(selected == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || selected == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					showAlertForScreenChange(selected);
			}else if(resultCode == Util.INTENT_BROWSER && requestCode != Util.INTENT_BROWSER){
				handleBrowserResult(data);
			}else if(resultCode == Util.INTENT_SHOW_TOOLBAR){
				if(data != null)
					operationToggleToolbar(data.getBooleanExtra("ShowToolbar", true));
			}
		
			switch (requestCode) {
			case Util.INTENT_BROWSER:	// file browser
				if(data != null)
					handleBrowserResult(data);
				break;
			case Util.INTENT_BRUSH_SIZE:	// brush size
				// A missing extra falls back to the medium width. The width is kept in brushSize,
				// so a later page load keeps it too.
				if(data != null){
					int selectedBrushSize = data.getIntExtra("BrushSize", -1);
					if(selectedBrushSize == -1)
						selectedBrushSize = UIConstants.MEDIUM_BRUSH;
					brushSize = selectedBrushSize;
			    	mPaint.setStrokeWidth(brushSize);
				}
				break;
			case Util.INTENT_BRUSH_STYLE:	// brush style
				if(data != null){
					String brushStyle = data.getStringExtra("BrushStyle");
					setBrushStyle(brushStyle);
				}
				break;
			case Util.INTENT_LAYERS:	// layers
				// This runs whatever result code the layers screen returns. The combined image is
				// rebuilt, and the edit canvas moves to whichever layer is now editable.
				if(layersModel.getLayers().size() > 0){
						paintAllLayers();
						setEditLayer();
				}
				break;
			case Util.INTENT_SHAPES:	// shapes
				// A chosen shape turns shape mode on. Choosing any brush style later turns it off
				// again in setBrushStyle.
				if(data != null){
					String selectedShape = data.getStringExtra("Shape");
					currentShape = selectedShape;
					isShapeMode = true;
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * A file result opens that file through OpenOperation. A folder result becomes the save folder
	 * and is stored in preferences.
	 */
	private void handleBrowserResult(Intent data){
		if(data == null)
			return;
		String filePath = data.getStringExtra("result_file");
		if(filePath != null){
			Logger.log("From intent file path: "+filePath);
			File file = new File(filePath);
			if(file.isFile())
				super.runLongRunningOperation(new OpenOperation(file), getString(R.string.please_wait));
			else{
				folderName = file.getAbsolutePath();
				preferredData.saveDirectory(folderName);
				Logger.log("Result from browser activity, folder: "+folderName);
			}
		}
	}
	
	/**
	 * Blur and emboss toggle: choosing the filter already set removes it, and choosing the other
	 * swaps it in. DoubleStroke only sets its flag and keeps the other paint settings, while any
	 * other style clears that flag. Fill pattern switches only the paint style, so a mask filter
	 * stays. A null style changes nothing, and an unknown name falls back to a round brush.
	 */
	private void setBrushStyle(String brushStyle){
		if(brushStyle != null){
			isShapeMode = false;
			mPaint.setXfermode(null);
			mPaint.setAlpha(0xFF);
			if(!brushStyle.equals("DoubleStroke"))
				isDoubleStroke = false;
			if (brushStyle.equals("BrushBlur")) {
				mPaint.setStyle(Paint.Style.STROKE);
				if(mPaint.getMaskFilter() != mBlur)
					mPaint.setMaskFilter(mBlur);
				else
					mPaint.setMaskFilter(null);
			}else if(brushStyle.equals("DoubleStroke")){
				isDoubleStroke = true;
			}else if (brushStyle.equals("BrushEmboss")) {
				mPaint.setStyle(Paint.Style.STROKE);
				if(mPaint.getMaskFilter() != mEmboss)
					mPaint.setMaskFilter(mEmboss);
				else
					mPaint.setMaskFilter(null);
			}else if (brushStyle.equals("BrushEraser")) {
				operationErase();
			}else if (brushStyle.equals("BrushFillPattern")) {
				mPaint.setStyle(Paint.Style.FILL);
			}else if (brushStyle.equals("BrushTrial")) {
				// SRC_ATOP at half alpha paints only where pixels already exist. Every brush style
				// choice and options menu selection resets the xfermode and alpha.
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
				mPaint.setAlpha(0x80);
			}else {
				operationRoundBrush();
			}
		}
	}
	
	/**
	 * Decodes at the file's own size, then makes a mutable copy in currentBitmap's config so a
	 * Canvas can draw into it, which means currentBitmap must already exist. A file that cannot be
	 * decoded gives null. An Error such as running out of memory is swallowed and also gives null.
	 */
	private Bitmap getBitmapFromFile(String filePath){
		Bitmap bitmap = null;
		try {
			Bitmap newBitMap = BitmapFactory.decodeFile(filePath);
			if(newBitMap == null)
				return null;
	    	newBitMap = getNewBitmap(newBitMap);
	    	bitmap = newBitMap.copy(currentBitmap.getConfig(), true);
		} catch (Error e) {
		}
    	
		return bitmap;
	}
	
	/**
	 * Reads the index written by saveLayers, "<name without .png>.pei" in the paint_easy_layers
	 * folder beside the image. Each line is split on ';' and then on '=', and pieces without a
	 * value are skipped, as in
	 * "ORDER=0;FILENAME=cat_Layer1.pel;NAME=Layer1;HIDE=false;EDITABLE=true;". A line whose file
	 * is missing or cannot be decoded adds no layer. The model is replaced before anything is
	 * read, so a missing index leaves an empty model and returns false.
	 */
	private boolean loadLayers(File parentFile){

		boolean isSuccess = false;
		layersModel = LayersModel.getNewInstance();
		if(parentFile == null)
			return isSuccess;
		String baseName = fileName.replaceAll(".png", "");
		String layerDir = parentFile.getPath()+"/paint_easy_layers";
		try{
			File infoFile =  new File(layerDir, baseName+".pei");
			
			FileReader fr = new FileReader(infoFile);
            BufferedReader br = new BufferedReader(fr);
            String infoString = null;
            while ((infoString = br.readLine()) != null) {
            	Logger.log("Reading line from info file: "+infoString);
            	HashMap<String, String> infoKVP = new HashMap<String, String>();
            	String[] kvps = infoString.split(";");
            	for(String string : kvps){
            		String[] kvp = string.split("=");
            		if(kvp.length > 1)
            			infoKVP.put(kvp[0], kvp[1]);
            	}
            	Bitmap bitmap = null;
            	String layerFileName = infoKVP.get("FILENAME");
				if(layerFileName != null){
					bitmap = getBitmapFromFile(layerDir+"/"+layerFileName);
				}
				if(bitmap != null){
					LayerData layerData = new LayerData(layersModel.getNewLayerID(), bitmap);
					layerData.setName(infoKVP.get("NAME"));
					layerData.setEditNow(Util.getBoolean(infoKVP.get("EDITABLE")));
					layerData.setHide(Util.getBoolean(infoKVP.get("HIDE")));
					layersModel.addLayer(layerData, false);
				}
            }
            fr.close();
            if(layersModel.getLayers().size() > 0)
            	isSuccess = true;
		}catch (IOException e) {
		}
		return isSuccess;
	}
	
	/**
	 * Points editingCanvas at the current edit layer's bitmap. This is needed whenever that layer,
	 * or the bitmap object it holds, changes.
	 */
	private void setEditLayer(){
		editingLayer = layersModel.getEditLayer();
		Bitmap bitmap = editingLayer.getBitmap();
		if(editingLayer != null && bitmap != null){
			editingCanvas.setBitmap(bitmap);
		}
	}
	
	/**
	 * Builds a new combined bitmap instead of redrawing into the old one, then points
	 * currentCanvas at it and redraws the view.
	 */
	private void paintAllLayers(){
		System.gc();
		currentBitmap = getCombineImages();
		currentCanvas.setBitmap(currentBitmap);
		myView.invalidate();
	}

	public void onClick(View v) {
		int id = v.getId();
		// Each click is tracked with its view id before it is dispatched.
		trackEvent("Click", ""+id, ""+id);
		if(id == R.id.tbNew){
			operationNew();
		}else if(id == R.id.tbOpen){
			operationOpen();
		}else if(id == R.id.tbSave){
			operationSave();
		}else if(id == R.id.tbUndo){
			operationUndo();
		}else if(id == R.id.tbBrushes){
			operationBrushes();
		}else if(id == R.id.tbPickColor){
			operationPickColor(PAINTING_COLOR);
		}else if(id == R.id.tbBrushSize){
			operationBrushSize();
		}else if(id == R.id.tbShapes){
			operationShapes();
		}else if(id == R.id.tbLayers){
			operationLayers();
		}else if(id == R.id.tbAlbum){
			gotoPaintingAlbum();
		}else if(id == R.id.tbRandomColor){
			operationRandomColor();
		}else if(id == R.id.tbUpload){
			operationUpload();
		}else if(id == R.id.tbSettings){
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, Util.INTENT_SETTINGS);
		}else if(id == R.id.browseButton){
			startBrowserActivity("folder", folderName);
		}else if(id == R.id.tbCloseToolbar){
			openOptionsMenu();
		}
	}
	
	private void operationBrushSize(){
		Intent intent = new Intent(this, BrushSizeActivity.class);
		intent.putExtra("BrushSize", (int)brushSize);
		startActivityForResult(intent, Util.INTENT_BRUSH_SIZE);
	}

	
	/**
	 * The next touch reads the pixel colour under the finger, as handled in onTouchEvent.
	 */
	private void operationTouchAndPick(){
		Toast.makeText(this, getString(R.string.touch_pick), Toast.LENGTH_SHORT).show();
		inColorPickMode = true;
	}
	
	private void operationRandomColor(){
		// Scales a random number in [0,1) to a negative int no lower than -16,581,375 (255³), and
		// any such negative value has alpha 0xFF as ARGB. For example, randNo 0.5 gives
		// -8,290,687, which is 0xFF817E81. Only randNo of exactly 0 gives 0, which is fully
		// transparent.
		double randNo = Math.random();
		int colorInt = (int)(Math.pow(255, 3)*randNo*-1);
		colorChanged(PAINTING_COLOR, colorInt);
	}
	
	/**
	 * touch_up calls this before it draws, so the snapshot is the layer as it was and undo removes
	 * exactly that stroke. The copy is made here on the UI thread, so later strokes cannot change
	 * it, and only writing it to the cache runs in the background.
	 */
	private void copy2History(){
		try{
			if(paintHistory.size() == HISTORY_LENGTH)
				paintHistory.remove(0);
		    try {
		    	Bitmap copy = editingLayer.getBitmap().copy(editingLayer.getBitmap().getConfig(), true);
		    	PaintHistory tempHistory = new PaintHistory(editingLayer.getId(), null);
				paintHistory.add(tempHistory);
				Copy2History task = new Copy2History(copy, tempHistory);
				task.execute();
			} catch (Error e) {
			}
		    Logger.log("Paint history size: "+paintHistory.size());	
		}catch (OutOfMemoryError m) {
			Logger.log("OutOfMemoryError error");
			Logger.log("Cleaning up memory");
			paintHistory.removeAllElements();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
	       MenuInflater inflater = getMenuInflater();
	       inflater.inflate(R.menu.menu, menu);
	       return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// The brush size items change only the paint's width and return without calling the
		// superclass. Every other item falls through to super.onOptionsItemSelected.
		mPaint.setXfermode(null);
		mPaint.setAlpha(0xFF);
		switch (item.getItemId()) {
		case R.id.browseButton:
			startBrowserActivity("folder", folderName);
			break;
		case R.id.menuNew:
			operationNew();
			break;
		case R.id.menuOpen:
			operationOpen();
			break;
		case R.id.menuSave:
			operationSave();
			break;
		case R.id.menuSaveAs:
			// getFileNameAndSave returns before the user answers, so this keeps the current name.
			// The dialog's OK button sets the new name itself.
			fileName = getFileNameAndSave();
			break;
		case R.id.menuUndo:
			operationUndo();
			break;
		case R.id.menuShare:
			emailFile(null, getString(R.string.share_email_subject), getString(R.string.share_email_message), true);
			break;
		case R.id.menuRecommend:
			emailFile(null, getString(R.string.refer_email_subject), getString(R.string.refer_email_message), false);
			break;
		case R.id.menuUpload:
			operationUpload();
			break;
		case R.id.menuViewAlbum:
			gotoPaintingAlbum();
			break;
		case R.id.menuWhat:
			showStartUpAlert(true);
			break;
		case R.id.menuPickColor:
			operationPickColor(PAINTING_COLOR);
			break;
		case R.id.menuPickRandomColor:
			operationRandomColor();
			break;
		case R.id.menuPickColorFromScreen:
			operationTouchAndPick();
			break;
		case R.id.menuBrushStyle:
			operationBrushes();
			break;
		case R.id.brushSmall:
			mPaint.setStrokeWidth(UIConstants.SMALL_BRUSH);
			return ret;
		case R.id.brushMedium:
			mPaint.setStrokeWidth(UIConstants.MEDIUM_BRUSH);
			return ret;
		case R.id.brushLarge:
			mPaint.setStrokeWidth(UIConstants.LARGE_BRUSH);
			return ret;
		case R.id.brushExtraLarge:
			mPaint.setStrokeWidth(UIConstants.VERY_LARGE_BRUSH);
			return ret;
		case R.id.saveDirectory:
			startBrowserActivity("folder", folderName);
			break;
		case R.id.showToolbar:
			View toolbar = findViewById(R.id.toolbar);
			operationToggleToolbar(toolbar.getVisibility()!=View.VISIBLE);
			break;
		case R.id.changeScreenMenu:
			showScreenOrientationAlert(true);
			break;
		case R.id.logoutMenu:
			this.operationLogout();
			break;
		default:
			break;
		}

		ret = super.onOptionsItemSelected(item);
		return ret;
	}
	
	private void operationToggleToolbar(boolean show){
		View toolbar = findViewById(R.id.toolbar);
		if(!show){
			toolbar.setVisibility(View.GONE);
		}else{
			toolbar.setVisibility(View.VISIBLE);
		}	
	}
	
	private void operationBrushes(){
		Intent intent = new Intent(this, BrushStyleActivity.class);
		startActivityForResult(intent, Util.INTENT_BRUSH_STYLE);
	}
	
	private void operationShapes(){
		Intent intent = new Intent(this, ShapesActivity.class);
		startActivityForResult(intent, Util.INTENT_SHAPES);
	}
	
	
	/**
	 * Layers are drawn from the last index down to index 0, so index 0 ends up on top. Each call
	 * allocates a new display-sized bitmap, and a null list from the model gives null.
	 */
	public Bitmap getCombineImages( ){
		
		bitmapLayers = layersModel.getVisibleBitmaps();
		// With every layer hidden, the combined image is a blank one.
		if(bitmapLayers != null){
			Bitmap bitmap = getNewBitmap(null);
			Canvas comboImage = new Canvas(bitmap);

			for (int i = bitmapLayers.size()-1; i >= 0; i--)
		    {
		        comboImage.drawBitmap(bitmapLayers.get(i), 0, 0, null);
		    }
			return bitmap;
		}else
			return null;
	}
	
	/**
	 * Sends the saved PNG file as multipart part "fieldname" to the gallery endpoint, with the
	 * customer id and the URL-encoded display name as query parameters. The reply body is parsed
	 * by Util.getDouble and returned as Java's double text, such as "12.0". Any exception is
	 * logged and gives null. The connection manager is shut down and the stream closed in every
	 * case.
	 */
	private String sendPainting(String customerId, String displayName) throws Exception{
		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		FileInputStream imageStream = null;
		
		try {
            Log.i("", "Uploading to Google server");
            
            StringBuffer buffer = new StringBuffer();
            buffer.append(BASE_URL+"/paintinggallery/savepainting?");
			buffer.append("CustomerId");
			buffer.append("=");
			buffer.append(customerId);
			buffer.append("&");
			buffer.append("DisplayName");
			buffer.append("=");
			buffer.append(displayName != null ? URLEncoder.encode(displayName, "UTF-8") : displayName);
				
			HttpPost httpPost = new HttpPost(buffer.toString());
            MultipartEntity entity = new MultipartEntity();
             

            imageStream = new FileInputStream(savedFile);
            entity.addPart("fieldname", new InputStreamBody(imageStream, "png", fileName));
            
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();

            String responseStr = null;

            if (responseEntity != null) 
                responseStr = EntityUtils.toString(responseEntity);
  
            result = ""+Util.getDouble(responseStr);
            
        } catch (Exception e) {
            Log.v("myApp", "Some error came up");
        } finally {
            httpClient.getConnectionManager().shutdown();
            if (imageStream != null)
                imageStream.close();
        }
        return result;
    }
	
	/**
	 * Attaching needs a saved file with no unsaved changes, otherwise the user is asked to save.
	 * The body is HTML with a market link to the app, and the chooser lets the user pick the
	 * sending app.
	 */
	private void emailFile(String sendTo, String subject, String message, boolean attachFile){
		if(attachFile && (savedFile == null || changesMade)){
			Toast.makeText(getApplicationContext(), getString(R.string.save_file), Toast.LENGTH_SHORT).show();
		}else{
			Intent share = new Intent(Intent.ACTION_SEND);
	        if(attachFile){
		        share.setType("image/jpeg");
		        String absolutePath = savedFile.getAbsolutePath();
		        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+absolutePath));
		        Logger.log("Attaching file: "+absolutePath);
	        }else
	        	share.setType("html/text");            

	        share.putExtra(Intent.EXTRA_SUBJECT, subject);
	        share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html><body>"+message+"<br><br><a href=\"market://details?id=com.priledor.paintshop\">"+getString(R.string.app_link)+"</a></body></html>"));
	        if(sendTo != null)
	        	share.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo});
	        startActivity(Intent.createChooser(share, "Share Image"));
		}
	}
	
	/**
	 * Sets a plain round stroke with no mask filter and no transfer mode. Colour and width stay as
	 * they are.
	 */
	private void operationRoundBrush(){
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setMaskFilter(null);
		mPaint.setXfermode(null);
	}
	
	/**
	 * Opens the picker at the brush's current colour. OK routes the colour the same way
	 * colorChanged does: to the brush, or, for any other key, to a fill of the displayed image
	 * that is also kept as filledColor.
	 */
	private void operationPickColor(final String key){
		colorPickerDialog = new ColorPickerDialog(this, mPaint.getColor());
		colorPickerDialog.setAlphaSliderVisible(true);
		colorPickerDialog.setAlphaSliderText(getString(R.string.transparent));
		colorPickerDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						
		    public void onClick(DialogInterface dialog, int which) {
		    	int color =  colorPickerDialog.getColor();
		    	if(key.equals(PAINTING_COLOR)){
		    		Logger.log("Painting color: "+color);
		    		mPaint.setColor(color);
		    	}else{
		    		currentCanvas.drawColor(color);
		    		filledColor = color;
					myView.invalidate();
		    	}
		    }
		});
		colorPickerDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
		colorPickerDialog.show();
	}
	
	private void operationErase(){ 
		
		// Color.TRANSPARENT means no background fill. In that case the eraser clears pixels to
		// transparent. Otherwise it paints with the fill colour.
		if(filledColor == Color.TRANSPARENT){
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}else{
			operationRoundBrush();
			mPaint.setColor(filledColor);
		}
	}
	
	/**
	 * Restores the newest snapshot into its layer when that layer still exists and the cache
	 * returns the bitmap. Cached bitmaps may come back immutable, so a mutable copy is made for
	 * the canvas. The entry is removed even when nothing was restored. setEditLayer runs last
	 * because the layer may now hold a different bitmap object, and any exception is swallowed.
	 */
	private void operationUndo(){
		try {
			if(paintHistory.size() <= 0){
				Logger.log("No painting history stored");
				return;
			}
			
			PaintHistory lastPaint = paintHistory.lastElement();
			int layerId = lastPaint.getId();
			
			if(layersModel.isLayerAvailable(layerId)){
				LayerData foundLayerData = layersModel.getLayerData(layerId);
				Bitmap bitmapFromCache = imageCache.getBitmapFromCache(lastPaint.getCacheId());
				if(bitmapFromCache != null && !bitmapFromCache.isMutable())
					bitmapFromCache = bitmapFromCache.copy(bitmapFromCache.getConfig(), true);
				if(bitmapFromCache != null){
					foundLayerData.setBitmap(bitmapFromCache);
					paintAllLayers();
				}
			}
			paintHistory.remove(lastPaint);
			setEditLayer();
		} catch (NoSuchElementException e) {
		} catch (Exception e) {
		}
		
	}
	
	private void operationSave(){
		// "noname" is the name that initModelView sets, so a picture never named asks for a name
		// first.
		if(fileName == null || fileName.equalsIgnoreCase("noname")){
			fileName = getFileNameAndSave();
		}else{
			super.runLongRunningOperation(new SaveOperation(), getString(R.string.please_wait));
		}
	}
	
	private void operationLayers(){
		Intent intent = new Intent(this, LayersActivity.class);
		startActivityForResult(intent, Util.INTENT_LAYERS);
	}
	
	private void operationOpen(){
		startBrowserActivity("file", folderName);
	}
	
	private void operationNew(){
		filledColor = Color.TRANSPARENT;
		new NewFileOptions(this, this).show();
	}
	
	private void operationUpload(){
		// Upload asks for a save first when the file was never saved or has unsaved changes.
		if(savedFile == null || changesMade)
			Toast.makeText(this, getString(R.string.save_file), Toast.LENGTH_LONG).show();
		else
			showUploadAlert();
	}
	
	/**
	 * The PNG is the combined image, and the layers go separately through saveLayers. For example,
	 * name "cat" with a null folder becomes "cat.png" on external storage. After the PNG is
	 * written, history and cache are cleared, so undo never crosses a save. If saveLayers throws,
	 * false is returned although the PNG exists. PNG ignores the quality argument.
	 */
	private boolean saveFile(){
		boolean saved = false;

		if(!fileName.endsWith(".png")){
			fileName = fileName+".png";
		}
		
		if(folderName == null)
			folderName = Environment.getExternalStorageDirectory().toString();

		savedFile = new File(folderName, fileName);
		
        OutputStream outStream = null;
	   	try {
		    outStream = new FileOutputStream(savedFile);
		    currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		    
            outStream.flush();
            outStream.close();
            
            paintHistory = new Vector<PaintHistory>(HISTORY_LENGTH);
            if(imageCache != null)
            	imageCache.clearCaches();
            changesMade = false;
		    saveLayers();
		    saved = true;
	   	} catch (FileNotFoundException e) {
	   	} catch (IOException e) {
		} 	
		return saved;
	}
	
	/**
	 * Writes each layer, last index first, as PNG data in "<name>_<layer name>.pel", plus one line
	 * per layer in "<name>.pei", inside paint_easy_layers in the save folder. mkdir creates only
	 * that one folder, whose parent holds the PNG just written. For "cat.png", layer "Layer1" at
	 * index 0 gives cat_Layer1.pel and the line
	 * "ORDER=0;FILENAME=cat_Layer1.pel;NAME=Layer1;HIDE=false;EDITABLE=true;". Layers with the
	 * same name share one .pel file.
	 */
	private void saveLayers() throws IOException{
		String savedFolder = folderName+"/paint_easy_layers";
		String justFileName = "";
		if(fileName.endsWith(".png"))
			justFileName = fileName.replaceAll(".png", "");
		
		File dir = new File(savedFolder);
		dir.mkdir();
		
		String infoFile = dir+"/"+justFileName+".pei";
		
		FileWriter outFile = new FileWriter(infoFile);
        PrintWriter out = new PrintWriter(outFile);
        
        Vector<LayerData> layers = layersModel.getLayers();
        
        for(int i = layers.size()-1; i>=0; i--){
        	LayerData layerData = layers.get(i);      	
        	String layerFileName = justFileName+"_"+layerData.getName()+".pel"; 
        	File layerFile = new File(dir, layerFileName);
        	OutputStream outStream = null;
        	
        	outStream = new FileOutputStream(layerFile);
        	layerData.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outStream);
		    
            outStream.flush();
            outStream.close();
        	
        	StringBuffer buffer = new StringBuffer();
        	buffer.append("ORDER");
			buffer.append("=");
			buffer.append(i);
			buffer.append(";");
			buffer.append("FILENAME");
			buffer.append("=");
			buffer.append(layerFileName);
			buffer.append(";");
			buffer.append("NAME");
			buffer.append("=");
			buffer.append(layerData.getName());
			buffer.append(";");
			buffer.append("HIDE");
			buffer.append("=");
			buffer.append(layerData.isHide());
			buffer.append(";");
			buffer.append("EDITABLE");
			buffer.append("=");
			buffer.append(layerData.isEditNow());
			buffer.append(";");
        	out.println(buffer.toString());
        	Logger.log("Saved layer file: "+layerFile.getAbsolutePath());
        }
        out.close();
        Logger.log("Info file written: "+infoFile);
	}
	
	private void gotoPaintingAlbum(){
		// The shared PaintManager gets a soft reset before the album opens.
		PaintManager paintManager = PaintManager.getInstance();
		paintManager.softResetModel();
		Intent intent = new Intent(this, SwipeyTabsSampleActivity.class);
		startActivity(intent);
	}
	
	/**
	 * fileName and folderName are set first because loadLayers builds the index path from
	 * fileName. A decoded image becomes the shown bitmap, and the history is cleared. Layers come
	 * from the index when it has any, otherwise the file is decoded again into a single editable
	 * layer. Success reports whether the layers came from the index, and a file that does not
	 * decode changes only the names.
	 */
	public class OpenOperation implements Operation {

		private File file = null;
		
		public OpenOperation(File file) {
			this.file = file;
		}
		
		@Override
		public Object perform(Context context) throws Exception {
			OperationResultData resultData = new OperationResultData("OperationOpen");
			fileName = file.getName();
			folderName = file.getParent();
			Logger.log("Result from browser activity, file: "+fileName);
			
			Bitmap bitmapFromFile = getBitmapFromFile(file.getAbsolutePath()); 
			if(bitmapFromFile != null){
				currentBitmap = bitmapFromFile;
		        currentCanvas.setBitmap(currentBitmap);
		        savedFile = file;
		        
		        paintHistory = new Vector<PaintHistory>(HISTORY_LENGTH);
		        if(imageCache != null)
		        	imageCache.clearCaches();
		        
		        File parentFile = file.getParentFile();
		        boolean layerLoaded = loadLayers(parentFile);
		        if(!layerLoaded){
			    	Bitmap newBitMap = BitmapFactory.decodeFile(file.getAbsolutePath());
			    	newBitMap = getNewBitmap(newBitMap);
			    	currentBitmap = newBitMap.copy(currentBitmap.getConfig(), true);
			    	currentCanvas.setBitmap(currentBitmap);
			    	layersModel = LayersModel.getNewInstance();
			    	LayerData layerData = new LayerData(layersModel.getNewLayerID(), currentBitmap);
					layersModel.addLayer(layerData, true);
		        	resultData.setSuccess(false);
		        }else
		        	resultData.setSuccess(true);
			}
			return resultData;
		}
		
	}
	
	/**
	 * Runs saveFile and, when it fails, posts a toast through runOnUiThread.
	 */
	public class SaveOperation implements Operation {
		@Override
		public Object perform(Context context) throws Exception {
			OperationResultData resultData = new OperationResultData("OperationSave");
			boolean isSaved = saveFile();
		    if(!isSaved){
		    	String msg = getResources().getString(R.string.file_cannot_save);
		    	final String message = fileName+": "+msg;
		    	runOnUiThread(new Runnable() {
		    		public void run() {
		    			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		    		}
		    	});
		    }
			// A failed save shows its own toast instead of the saved one.
			resultData.setSuccess(isSaved);
			return resultData;
		}
		
	}
	
	private void showWhatsNewAlert(){

		// The count restarts at 0 whenever the stored version differs from the installed one, so
		// each version shows the alert on two loads: counts 0 and 1 show it, and count 2 does not.
		// versionName stays null if the package lookup fails.
		String version = null;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
	    
		if(preferredData.getCurrentAppVersion() == null || !preferredData.getCurrentAppVersion().equalsIgnoreCase(version)){
			preferredData.saveCurrentAppVersion(version);
			preferredData.saveWhatsNewCount(0);
		}
		
		if(preferredData.getWhatsNewCount() < 2){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
			View view = getLayoutInflater().inflate(R.layout.whats_new_alert, null); 
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.whatsNewLayout);
			
			int[] newImages = {R.drawable.screen_settings, R.drawable.screen_ad_apps, R.drawable.screen_ad_setting, R.drawable.screen_more_apps}; 
			for(int newImage : newImages){
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(newImage);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				layout.addView(imageView);
				TextView textView = new TextView(this);
				textView.setText(" ");
				layout.addView(textView);
			}
			alert.setTitle(getResources().getString(R.string.whats_new));
			alert.setView(view);

			alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
			preferredData.saveWhatsNewCount(preferredData.getWhatsNewCount()+1);
		}
	}
	
	private void showStartUpAlert(final boolean forceShow){
		// forceShow comes from the menu, otherwise the stored preference decides. Ticking the box
		// turns the automatic alert off.
		if(forceShow || preferredData.getStartupAlert()){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			
			View view = getLayoutInflater().inflate(R.layout.startup_alert, null);
			final CheckBox dontShow = (CheckBox) view.findViewById(R.id.startUpDontShow);
			alert.setTitle(R.string.startup_title);
			alert.setView(view);
			
			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(dontShow.isChecked())
						preferredData.saveStartupAlert(false);
					dialog.cancel();
				}
			});
			alert.show();
		}
	}
	
	private void showUploadSuccessAlert(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(getString(R.string.upload_success));
		
		alert.setPositiveButton(R.string.take_me_there, new DialogInterface.OnClickListener() {
			  
		public void onClick(DialogInterface dialog, int whichButton) {
			  gotoPaintingAlbum();
			  dialog.cancel();
		}
		});
				  
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			  
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}
	
	private void showUploadAlert(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage(getString(R.string.upload_question));
		
		alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			  
		public void onClick(DialogInterface dialog, int whichButton) {
			  sendPainting();
			  dialog.cancel();
		}
		});
				  
		alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			  
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}
	
	private void sendPainting(){
		// Without a stored customer id, the upload uses the fixed id "0000" and no display name.
		if(preferredData.getCustomerId() != null)
			super.runLongRunningOperation(new SendPaintOperation(preferredData.getCustomerId(), preferredData.getDisplayName()), getString(R.string.please_wait));
		else
			super.runLongRunningOperation(new SendPaintOperation("0000", null), getString(R.string.please_wait));
	}
	
	/**
	 * updateResultsInUi matches its string result by the "PaintingUploaded" prefix.
	 */
	public class SendPaintOperation implements Operation {

		String customerId = null;
		String displayName = null;
		
		public SendPaintOperation(String customerId, String displayName) {
			this.customerId = customerId;
			this.displayName = displayName;
		}
		
		@Override
		public Object perform(Context context) throws Exception {
			String result = sendPainting(customerId, displayName);
			return "PaintingUploaded"+result;
		}	
	}
	
	private String getFileNameAndSave(){
		
		// The dialog does not block, so the fileName returned is the current one. On OK the
		// trimmed text becomes fileName and a save starts. Empty text saves as ".png", because
		// saveFile only appends the extension.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);  
							 
		final EditText input = new EditText(this);
		alert.setView(input);
		input.setSingleLine(true);
		
		alert.setTitle(R.string.enter_file_name);
				
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			  
		public void onClick(DialogInterface dialog, int whichButton) {
			  String value = input.getText().toString();
			  fileName = value.trim();
			  runLongRunningOperation(new SaveOperation(), getString(R.string.please_wait));
		  } 
		});
				  
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			  
			public void onClick(DialogInterface dialog, int whichButton) {
		    
				dialog.cancel();
			}
		});
  
		alert.show();
		
		return fileName;
		
	}

	public void colorChanged(String key, int color) {
		
		// Routes the colour exactly like the picker's OK button in operationPickColor.
		if(key.equals(PAINTING_COLOR)){
    		Logger.log("Painting color: "+color);
    		mPaint.setColor(color);
    	}else{
    		currentCanvas.drawColor(color);
    		filledColor = color;
			myView.invalidate();
    	}
	}

	@Override
	public void newOptionSelected(String option) {
		// The picker is shown first but does not block, so initModelView has already made the new
		// blank picture when OK is pressed, and the fill lands in its single layer. operationNew
		// has already set filledColor back to transparent.
		if(option != null && option.equals(getResources().getString(R.string.fill_color)))
			operationPickColor(BACKGROUND_COLOR);
		initModelView();
		myView.invalidate();
	}

	/**
	 * Until the finger lifts, a stroke or shape is only drawn as a preview in onDraw, and touch_up
	 * then commits it into the bitmaps. The constructor starts the model, so a new view means a
	 * new picture.
	 */
	public class MyView extends View {

		/**
		 * A move under 2 pixels on both axes is ignored, which keeps the path from filling with
		 * tiny segments.
		 */
		private static final float TOUCH_TOLERANCE = 2;
		private float mX, mY, startX, startY;

		public MyView(Context c) {
			super(c);
			initModelView();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// An opaque grey backdrop shows through transparent pixels.
			canvas.drawColor(0xFFAAAAAA);
			canvas.drawBitmap(currentBitmap, 0, 0, mBitmapPaint);
			if(isShapeMode)
				drawShape(canvas);
			else
				canvas.drawPath(mPath, mPaint);
		}
		
		private void drawShape(Canvas canvas){
			
			if(currentShape != null){
				if(currentShape.equals("ShapeLine"))
					canvas.drawLine(startX, startY, mX, mY, mPaint);
				else if(currentShape.equals("ShapeCircle"))
					drawCircle(canvas);
				else if(currentShape.equals("ShapeRectangle"))
					drawRectangle(canvas);
				else if(currentShape.equals("ShapeOval"))
					drawOval(canvas);
			}
		}
		
		private void drawRectangle(Canvas canvas){
			// Orders the corners so that left and top are the smaller values. For example, a drag
			// from (200,50) to (80,120) draws left 80, top 50, right 200, bottom 120.
			if(startX>mX && startY>mY){
				canvas.drawRect(mX, mY, startX, startY, mPaint);
			}
			else if(startX>mX)
				canvas.drawRect(mX, startY, startX, mY, mPaint);
			else if(startY>mY)
				canvas.drawRect(startX, mY, mX, startY, mPaint);
			else
				canvas.drawRect(startX, startY, mX, mY, mPaint);
		}
		
		private void drawOval(Canvas canvas){
			// Uses the same corner ordering as drawRectangle, here for the oval's bounding box.
			if(startX>mX && startY>mY)
				canvas.drawOval(new RectF(mX, mY, startX, startY ), mPaint);
			else if(startX>mX)
				canvas.drawOval(new RectF(mX, startY, startX, mY ), mPaint);
			else if(startY>mY)
				canvas.drawOval(new RectF(startX, mY, mX, startY ), mPaint);
			else
				canvas.drawOval(new RectF(startX, startY, mX, mY ), mPaint);
		}

		private void drawCircle(Canvas canvas){

	  		// The circle is centred on the touch-down point, and its radius is the larger of the
	  		// two axis distances: from (100,100) to (130,140) the radius is 40.
	  		float innerRadiusX = Math.abs(startX - mX);
	  		float innerRadiusY = Math.abs(startY - mY);
	  		float innerRadius = (innerRadiusX > innerRadiusY) ? innerRadiusX : innerRadiusY;
	  		canvas.drawCircle(startX, startY, innerRadius, mPaint);
		}
		
		private void touch_start(float x, float y) {
			// startX/startY anchor shapes, and mX/mY track the last accepted point.
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			startX = x;
			startY = y;
		}

		private void touch_move(float x, float y) {
			// Each accepted move curves to the midpoint of the previous and the new point, with
			// the previous point as control, which smooths the line. From (10,10) to (20,14) the
			// curve ends at (15,12).
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {

			// The combined bitmap gets the shape only when it is a different object from the edit
			// layer's bitmap, since drawing twice into the same pixels would double
			// semi-transparent paint. Moving the start point to the end point afterwards collapses
			// the preview, so the committed shape is not also shown as an overlay.
			copy2History();
			if(isShapeMode){
				if(currentBitmap != editingLayer.getBitmap())
					drawShape(currentCanvas);
				drawShape(editingCanvas);
				startX = mX;
				startY = mY;
			}else{
				drawPath(mPath);
				mPath.reset();
			}
			changesMade = true;
		}
		
		private void drawPath(Path drawPath){
			// Double stroke draws the path at full width in the brush colour, then in white at one
			// third of that width, which leaves an outline. A width of 12 gives a white core 4
			// pixels wide, and colour and width are restored afterwards.
			int copyColor = mPaint.getColor();
			float copyStroke = mPaint.getStrokeWidth(); 
			if(isDoubleStroke){
				
				drawIt(drawPath);
				mPaint.setColor(Color.WHITE);
				
				float newStroke = copyStroke/3;
				mPaint.setStrokeWidth(newStroke);
				drawIt(drawPath);
				
				mPaint.setStrokeWidth(copyStroke);
				mPaint.setColor(copyColor);
			}else{
				drawIt(drawPath);
			}
		}
		
		/**
		 * The path is closed with a line to the last touch point, which quadTo only reached as a
		 * control point. It is then drawn on the edit layer, and on the combined bitmap shown on
		 * screen when that is another bitmap, so no re-combining is needed per stroke.
		 */
		private void drawIt(Path drawPath){
			drawPath.lineTo(mX, mY);
			if(currentBitmap != editingLayer.getBitmap())
				currentCanvas.drawPath(drawPath, mPaint);
			editingCanvas.drawPath(drawPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// In pick mode the pixel under the touch becomes the brush colour, and the same event
			// still goes on to start a stroke. Returning true consumes every event, so move and up
			// events keep arriving.
			float x = event.getX();
			float y = event.getY();
			
			if(inColorPickMode){
				int color = currentBitmap.getPixel((int)x, (int)y);
				Logger.log("picking color for you: "+color);
				mPaint.setColor(color);
				inColorPickMode = false;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Logger.log("ACTION_DOWN");
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				Logger.log("ACTION_UP");
				touch_up();
				invalidate();
				break;
			}
			return true;
		}
		
	}
	
	/**
	 * Writes a snapshot to imageCache under its history entry's cache id off the UI thread, then
	 * drops its reference.
	 */
	private class Copy2History extends AsyncTask<Void, Void, Void>{
		Bitmap copy = null;
		PaintHistory history = null;
		
		public Copy2History(Bitmap copy, PaintHistory history) {
			super();
			this.copy = copy;
			this.history = history;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if(imageCache != null && history != null)
				imageCache.addBitmapToCache(history.getCacheId(), copy);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			copy = null;
		}
	}
	
	/**
	 * Posts the customer and device ids and reads the XML Status element. A positive integer
	 * status returns true, which stores the synced flag. Missing ids return false, and a failed
	 * parse or any other status returns null, so nothing is stored.
	 */
	private class SendDeviceId extends AsyncTask<Void, Void, Boolean>{
		
		String customerId = null, deviceId = null;

		public SendDeviceId(String customerId, String deviceId) {
			this.customerId = customerId;
			this.deviceId = deviceId;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			if(customerId != null && deviceId != null){
				HashMap<String, String> kvps = new HashMap<String, String>();
		        kvps.put("CustomerId", customerId);
		        kvps.put("DeviceId", deviceId);
		        kvps.put("responseType", "responseTypeXML");
		        kvps.put("requestType", "requestUpdateDeviceId");
		        
		        String requestUrl = BASE_URL+"/paintinggallery/updateDeviceId";
		        
		        HttpHtmlService htmlService = new HttpHtmlService();
		        HtmlResponse response = htmlService.queryService(requestUrl, kvps);
		        String responseStr = response.getHtmlPage();
		        try {
		        	Document document = XmlParserUtil.parse( responseStr );
			        if (document == null) {
			            return null;
			        } else {
			        	Element root = document.getDocumentElement();
			        	String statusCode = XmlParserUtil.getElementText(root, new PathElement[] { new PathElement( null, "Status", null , null ,null)}, 0);
			        	Logger.log("statusCode: "+statusCode);
			        	if(Util.isInt(statusCode) && (Integer.parseInt(statusCode) > 0))
			        		return new Boolean(true);
			        }
				} catch (ParserConfigurationException e) {
				} catch (SAXException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				}
			}else
				return new Boolean(false);
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result != null && result == true){
				if(preferredData != null)
					preferredData.saveSyncedDeviceId(true);
			}
		}
	}
	
	/**
	 * Sends the painting only when a customer id is present. Any failure is swallowed, and 0 is
	 * returned in every case.
	 */
	private class UploadFileToGoogleAppEng extends AsyncTask<String, Integer, Integer>{
		
		private String name = null, customerId = null;
		
		public UploadFileToGoogleAppEng(String customerId, String displayName){
			this.name = displayName;
			this.customerId = customerId;
		}
		
		@Override
		protected Integer doInBackground(String... urls) {
			try {
				if(customerId != null)
					sendPainting(customerId, name);
			} catch (Exception e) {
			}
			return new Integer(0);
		}
		
	}
	
	/**
	 * Signs up through saveUserInfoToDB with a random UUID as device id and the other UserInfo
	 * fields null. A successful result that carries a LoginResponse stores its customer id, and
	 * onPageLoad then skips auto signup unless that id equals the fixed one it checks.
	 */
	private class AutoSignup extends AsyncTask<Void, Void, CommonResult>{
		
		@Override
		protected CommonResult doInBackground(Void... params) {
			String deviceId = UUID.randomUUID().toString();
			if(deviceId == null || deviceId.replaceAll("0", "").length() == 0)
				deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
			UserInfo userInfo = new UserInfo(null, deviceId, null, null);
			Logger.log("Starting auto signup operation");
			trackEvent("Update", "AutoLogin", "AutoLogin");
			return saveUserInfoToDB(userInfo, CommonResult.ACTION_SIGNUP);
		}
		
		@Override
		protected void onPostExecute(CommonResult commonResult) {
			super.onPostExecute(commonResult);
			if(commonResult != null){
				if(commonResult.getResult() && commonResult.getReturnObject() instanceof LoginResponse){
					LoginResponse loginResponse = (LoginResponse)commonResult.getReturnObject();
					String custId = loginResponse.getCustomerId();
					preferredData.saveCustomerId(custId);
				}
			}
		}
	}
}
