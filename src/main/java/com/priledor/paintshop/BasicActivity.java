/*
 * Base activity for the app's screens: onCreate sets up saved preferences, a title-less window and
 * an interstitial ad, and the class offers helpers for navigation, alerts, e-mail checks,
 * analytics events and server requests. Long work goes through runLongRunningOperation, which
 * shows a progress dialog, runs an Operation on a worker thread, stores its result in
 * operationResults and posts back to the UI thread, where updateResultsInUi(Object) receives it.
 * Full-screen ads are driven by an AdCounter timer that calls loadAd on each tick, and onReceiveAd
 * then shows the loaded ad. Subclasses call super.onCreate before setContentView, so the window
 * feature and preferredData are ready.
 */
package com.priledor.paintshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.http.HtmlResponse;
import com.common.http.HttpHtmlService;
import com.common.utils.Logger;
import com.common.utils.StringUtils;
import com.common.xmlutil.PathElement;
import com.common.xmlutil.XmlParserUtil;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.priledor.paintshop.util.CommonResult;
import com.priledor.paintshop.util.Operation;
import com.priledor.paintshop.util.PreferredData;
import com.priledor.paintshop.util.UIConstants;
import com.priledor.paintshop.util.Util;
import com.brilavex.painteasy.data.LoginResponse;
import com.brilavex.painteasy.data.UserInfo;

import java.util.HashMap;

import org.w3c.dom.Document;

public class BasicActivity extends Activity implements AdListener {
	/**
	 * Dialog id passed to showDialog, dismissDialog and removeDialog, and matched in
	 * onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG = 1;
	protected static final boolean isTestBuild = false;
	public static final boolean showPlaystoreLink = false;
	private volatile ProgressDialog progressDialog = null;
	/**
	 * Message for the next progress dialog; runLongRunningOperation writes it before showDialog,
	 * and onCreateDialog reads it when it builds the dialog.
	 */
	private static volatile String progressMessage = null;
	/**
	 * Root for server requests; saveUserInfoToDB appends its endpoint path to it.
	 */
	public static String BASE_URL = "https://gallery.example";
	
	static {
		// Build.VERSION.SDK is a string, so it is parsed only when it holds an integer; otherwise
		// XmlParserUtil.androidOS keeps its default.
		if (StringUtils.isInteger(Build.VERSION.SDK)) {
			XmlParserUtil.androidOS = Integer.parseInt(Build.VERSION.SDK);
		}
	}
	
	/**
	 * Created in onCreate with this activity as its listener, so onReceiveAd is called when a load
	 * finishes.
	 */
	protected InterstitialAd interstitialAd;

	/**
	 * result of the last Operation run by runLongRunningOperation (or the exception it threw);
	 * such operations (e.g. DB access) run off the UI thread while a progress dialog is shown
	 */
	private Object operationResults = null;

	/**
	 * Null until onCreate runs, which is why several methods check it before use.
	 */
	protected PreferredData preferredData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferredData = new PreferredData(this);
		// Must come before setContentView, which subclasses call after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		interstitialAd = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(this);
	}
	
	
	protected void startFullScreenAd() {
		// Any running counter is cancelled first, so a call made while ads are off, or from a
		// class not in showAdClass, stops ads instead of leaving the old timer ticking.
		if (adCounter != null) {
			adCounter.cancel();
		}
		if (showAdForThisClass() && preferredData != null && preferredData.getShowFullScreenAd()) {
			// Runs for 24 h (24*60*60*1000 = 86,400,000 ms) and ticks every AD_SHOW_INTERVAL ms,
			// each tick loading an ad.
			adCounter = new AdCounter(24 * 60 * 60 * 1000, UIConstants.AD_SHOW_INTERVAL);
			adCounter.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Stops the timer so its ticks do not load ads for a destroyed activity; any exception
			// here is ignored.
			if (adCounter != null) {
				adCounter.cancel();
			}
		} catch (Exception e) {
		}
	}
	
	protected void trackEvent(String category, String action, String label) {
		try {
		// Tracker failures are only printed, so analytics never interrupts the caller.
		EasyTracker.getTracker().sendEvent(category, action, label, null);
	} catch (Exception e) {
		e.printStackTrace();
	}
	}

	/**
	 * 
	 * @param action should be one of the values defined in BrowserFileActivity.ACTION_*
	 * @param currentFolderName current folder from which the browsing activity should display
	 * 
	 * 11 is the status code to indicate that browser activity has been launched
	 */
	protected void startBrowserActivity(String action, String currentFolderName) {
		Intent browserIntent;
		// Picking a file opens GalleryViewActivity, and any other action opens
		// BrowserFileActivity; both report back under request code Util.INTENT_BROWSER.
		if (BrowserFileActivity.ACTION_FILE.equals(action)) {
			browserIntent = new Intent(this, GalleryViewActivity.class);
		} else {
			browserIntent = new Intent(BasicActivity.this, BrowserFileActivity.class);
		}
		browserIntent.putExtra("action", action);
		browserIntent.putExtra("currentDir", currentFolderName);
		startActivityForResult(browserIntent, Util.INTENT_BROWSER);
	}
	
	/**
	 * @param showFlag always show the screen orientation asking message
	 * @return flag, true if screen orientation screen is shown, false otherwise
	 */
	protected boolean showScreenOrientationAlert(boolean showFlag) {
			boolean screenOrientationMessageDisplayed = false;
			// showFlag forces the screen; otherwise the saved preference decides, and a null
			// preferredData means no screen.
			if (showFlag || (preferredData != null && preferredData.showScreenOrientation())) {
				Intent screenOrientationIntent = new Intent(BasicActivity.this, ScreenOrientationActivity.class);
				startActivityForResult(screenOrientationIntent, Util.INTENT_NEW_SCREEN);
				screenOrientationMessageDisplayed = true;
			}
			return screenOrientationMessageDisplayed;
	}
	
	protected void operationLogout() {
		// clear the saved login data
		preferredData.saveAutoLogin(false);
		preferredData.saveCustomerId(null);
		preferredData.saveDisplayName(null);
		
		// gotoActivity brings an existing LoginActivity instance to the front, and finish() then
		// removes this screen from the stack.
		gotoActivity(BasicActivity.this, LoginActivity.class);
		finish();
	}
	
	/**
	 * Dismisses the progress dialog and hands the operation result to updateResultsInUi(Object),
	 * which activities that need to update the UI should override
	 */
	private void updateResultsInUi() {
		try {
			// first dismiss the dialog
			dismissProgressDialogIfRunning();
		} catch (Exception e) {
			// the overriding method is called anyway and has to handle the result itself
		}
		// Runs on the UI thread through the Handler posted in runLongRunningOperation;
		// operationResults holds either the Operation's return value or the Exception it threw.
		updateResultsInUi(operationResults);
	}
	
	/**
	 * Checks the e-mail field, showing its error image and text when it is not an address
	 */
	protected boolean validateEmail() {
		boolean valid = false;
		EditText editText = (EditText) findViewById(R.id.emailField);
		String emailId = editText.getText().toString();
		String EMAIL_REGEX = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";


		ImageView imageView = (ImageView) findViewById(R.id.emailCheckStatusImg);
		TextView textView = (TextView) findViewById(R.id.emailCheckStatusStr);
		
		// An empty field shows the same error as a malformed one, and both return false.
		if (emailId != null && emailId.length() > 0) {
			if (emailId.matches(EMAIL_REGEX)) {
				valid = true;
				imageView.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
			}
			else {
				imageView.setImageResource(R.drawable.error);
				textView.setText(getString(R.string.example) + " (xxx@yyy.zzz)");
				imageView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
			}
		}
		else {
			imageView.setImageResource(R.drawable.error);
			textView.setText(getString(R.string.example) + " (xxx@yyy.zzz)");
			imageView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
		}
		return valid;
	}
	
	/**
	 * Empty by default, so results are dropped unless a subclass overrides it; params may be an
	 * Exception, so overrides must check its type.
	 */
	protected void  updateResultsInUi(Object params) {
		
	}
	
	protected void gotoActivity(Context source, Class<?> target) {
		Intent newActivityIntent = new Intent(source, target);
		// REORDER_TO_FRONT brings an existing instance of target to the front instead of starting
		// a second one.
		newActivityIntent .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(newActivityIntent);
	}

	protected void runLongRunningOperation(final Operation operation, String loadingMessage)
	{
		// Set before showDialog because onCreateDialog reads it while building the dialog.
		progressMessage = loadingMessage;
		// Removing any earlier dialog makes showDialog call onCreateDialog again, so the new
		// message is used instead of a cached dialog.
		dismissProgressDialogIfRunning();
		showDialog(PROGRESS_DIALOG);
		
		// The operation runs off the UI thread, and any exception becomes the result rather than
		// ending the thread unreported.
		Thread t = new Thread() {
			public void run() {
				try {
					operationResults = operation.perform(getApplicationContext());
				} catch (Exception e) {
					operationResults = e;
				}
				// update display in the activity
				final Handler mOperationHandler = new Handler(getApplicationContext().getMainLooper());
				mOperationHandler.post(
					new Runnable() {
						public void run() {
							updateResultsInUi();
						}
					});
			}
		};
		t.start();
	}
	
	protected void showTryLaterAlert(Context context) {
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(BasicActivity.this).create();
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setMessage(getString(R.string.try_later));
		alertDialog.setButton(getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setIcon(R.drawable.ico_infobutton);
		alertDialog.show();
	}
	
	/**
	 * 
	 * @param message common message to show to user
	 */
	protected void showAlert(Context context, String message) {
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(BasicActivity.this).create();
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setMessage(message);
		alertDialog.setButton(getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setIcon(R.drawable.ico_infobutton);
		alertDialog.show();
	}
	
	/**
	 * Builds only the progress dialog and returns null for other ids; the dialog is cancellable,
	 * so the user can close it while the operation keeps running.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pd = null;
		switch (id) {
			case PROGRESS_DIALOG:
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(progressMessage);
				pd = progressDialog;
				break;
		}
		return pd;
	}
	
	private void dismissProgressDialogIfRunning() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// dismissDialog throws when the dialog was never shown, and the catch ignores that;
			// removeDialog drops the cached instance so the next showDialog rebuilds it.
			dismissDialog(PROGRESS_DIALOG);
			removeDialog(PROGRESS_DIALOG);
		} catch (Exception e) {
		}
		
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected CommonResult saveUserInfoToDB(UserInfo userInfo, int actionCode) {
CommonResult result = null;
		
		// Form fields sent to the signup endpoint; user fields that are null go in as null.
		HashMap kvps = new HashMap();
		kvps.put("Email", userInfo.getEmailId());
		kvps.put("Password", userInfo.getPassword());
		kvps.put("DisplayName", userInfo.getDisplayName());
		kvps.put("FirstName", userInfo.getFirstName());
		kvps.put("LastName", userInfo.getLastName());
		// Concatenation turns the id into its string form, whatever its type.
		kvps.put("CustomerId", "" + userInfo.getCustomerId());
		kvps.put("OldPassword", userInfo.getOldPassword());
		kvps.put("responseType", "responseTypeXML");
		kvps.put("DeviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		
		// 1: new user signup, 4: update of an existing user
		if (actionCode == CommonResult.ACTION_SIGNUP) {
			kvps.put("requestType", "requestSaveNewUser");
		} else if (actionCode == CommonResult.ACTION_EDIT_USER_INFO) {
			kvps.put("requestType", "requestUpdateUser");
		}
		// Action codes other than the two above send no requestType.
		String requestUrl = BASE_URL + "/paintinggallery/signup";
		
		HttpHtmlService requestService = new HttpHtmlService();
		// The request finishes before queryService returns, so calling this on the UI thread
		// blocks it; runLongRunningOperation supplies a worker thread.
		HtmlResponse response = requestService.queryService(requestUrl, kvps);
		
		String responseStr = response.getHtmlPage();
		// the XML response carries the CustomerId and DisplayName elements
		
		try {
			Document document = XmlParserUtil.parse(responseStr);
			// A response that cannot be parsed counts as a failure with no data.
			if (document == null) {
				result = new CommonResult(actionCode, false, null);
			} else {
				PathElement xpath[] = new PathElement[] {new PathElement(null, "CustomerId", null, null, null)};
				String custId = XmlParserUtil.getElementText(document.getDocumentElement(), xpath, 0);
				
				xpath = new PathElement[] {new PathElement(null, "DisplayName", null, null, null)};
				String displayName = XmlParserUtil.getElementText(document.getDocumentElement(), xpath, 0);
				LoginResponse loginResponse = new LoginResponse(custId, displayName);
				Logger.log("Cust ID: " + custId);
				
				// Success depends on CustomerId alone; a missing DisplayName still succeeds, with
				// a null name in the LoginResponse.
				if (custId != null) {
					result = new CommonResult(actionCode, true, loginResponse);
				} else {
					result = new CommonResult(actionCode, false, null);
				}
			}
		} catch (Exception e) {
			// Any parse or lookup error also becomes a failed result instead of propagating.
			e.printStackTrace();
			result = new CommonResult(actionCode, false, null);
		}
		
		return result;
	}
	
	
	/**
	 * Posts kvps to the url and reads the StatusCode of the answer
	 * @return a result of that action, successful for StatusCode 1 and carrying the code; null when no answer came
	 */
	@SuppressWarnings("rawtypes")
	protected CommonResult queryStatus(String requestUrl, HashMap kvps, int actionCode) throws Exception {
		HtmlResponse response = new HttpHtmlService().queryService(requestUrl, kvps);
		Document document = XmlParserUtil.parse(response.getHtmlPage());
		// No XML document means no status, so null is returned instead of a failed result, and
		// callers must check for null.
		if (document == null) {
			return null;
		}
		String statusCode = XmlParserUtil.getElementText(document.getDocumentElement(),
				new PathElement[] {new PathElement(null, "StatusCode", null, null, null)}, 0);
		// Example: "1" gives success with code 1, "3" gives failure with code 3, and text that
		// StringUtils.isInteger rejects gives failure with code 0.
		int statusInt = StringUtils.isInteger(statusCode) ? Integer.parseInt(statusCode.trim()) : 0;
		CommonResult result = new CommonResult(actionCode, statusInt == 1, null);
		result.setResultCode(statusInt);
		return result;
	}
	
	/********************
	 * 		FullScrren Ad related methods		*
	 * 		--------------------------------------		*
	 *******************/
	
	/**
	 * loads an interstitial ad, onReceiveAd shows it once it is ready
	 */
	protected void loadAd() {
		Logger.log("loading Ad");
		// The result arrives later, through onReceiveAd or onFailedToReceiveAd.
		if (interstitialAd != null) {
			AdRequest adRequest = new AdRequest();
			interstitialAd.loadAd(adRequest);
		}
	}
	
	/**
	 * show the ads, the ad must be initialized
	 */
	protected void showAd() {
		// isReady keeps show from being called before a load has completed.
		if (interstitialAd != null && interstitialAd.isReady()) {
			Logger.log("showing Ad");
			interstitialAd.show();
		}
	}
	
	/**
	 * Fire-and-forget counterpart of runLongRunningOperation, with no progress dialog and no UI
	 * callback.
	 */
	protected class AsyncOperation extends AsyncTask<Operation, Void, Void> {
		@Override
		protected Void doInBackground(Operation... arg0) {
			// Only the first Operation is run; its result is discarded and its exceptions are
			// printed.
			if (arg0 != null && arg0[0] != null) { // don't run null opearaion !!
				try {
					arg0[0].perform(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}


	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Ads other than this activity's interstitial are ignored; a received ad is shown at once,
		// without checking the full-screen preference again.
		if (ad == interstitialAd) {
			if (preferredData != null) {
				showAd();
			}
		}
	}
	
	AdCounter adCounter = null;
	/**
	 * Kept per activity, not per counter: after the first delayed load is scheduled, counters
	 * created later by startFullScreenAd load on every tick with no delay.
	 */
	private boolean skipFirstAd = true;
	/**
	 * counter that loads an ad on every tick; the very first ad is loaded with a 15 second delay
	 *
	 */
	class AdCounter extends CountDownTimer {
		public AdCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long timeDiff) {
			// The first tick defers its load by 15 s (15 * 1000 ms) through a Handler on the UI
			// thread; every later tick loads at once.
			if (skipFirstAd) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadAd();
					}
				}, 15 * 1000);
				skipFirstAd = false;
			} else {
				loadAd();
			}
		}
	}
	
	/**
	 * Is Ad visible for this class ?
	 */
	String showAdClass[] = new String[] {"PaintShopActivity"};
	/**
	 * Compares the exact simple class name, so a subclass of a listed activity that has another
	 * name gets no ads.
	 */
	private boolean showAdForThisClass() {
		String className = this.getClass().getSimpleName();
		boolean showAd = false;
		for (String name : showAdClass) {
			if (name.equals(className)) {
				showAd = true;
				break;
			}
		}
		return showAd;
	}
}
