/*
 * Settings menu: each row opens another screen or starts an action. Close returns the toolbar
 * check box state under Util.INTENT_SHOW_TOOLBAR. Any result from a child screen is passed on to
 * this screen's caller, and settings then closes.
 */
package com.priledor.paintshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.priledor.paintshop.util.IntentParameters;
import com.priledor.paintshop.util.Util;

public class SettingsActivity extends BasicActivity implements View.OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		//apply on click listener on clickable layouts
		for (int i : new int[]{R.id.saveDirectoryLayout, 
					R.id.closeBtn, R.id.editProfileLayout,
					R.id.screenOrientationLayout, R.id.logoutLayout,
						R.id.feedbackLayout, R.id.adSettingLayout,
							R.id.moreAppsLayout}) {
		
			findViewById(i).setOnClickListener(this);
		}
		// The more-apps row is hidden even though its click handler stays wired.
		findViewById(R.id.moreAppsLayout).setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The child's request code is passed on as this screen's result code, whatever the child
		// returned, e.g. the ad screen started with Util.INTENT_AD_CHOICE gives that code to the
		// caller.
		setResult(requestCode, data);
		finish();
	}



	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.closeBtn:
			
			//set on Activity result and finish it
			CheckBox showToolbar = (CheckBox) findViewById(R.id.showToolbarChkBox);
			Intent intent = new Intent();
			intent.putExtra("ShowToolbar", showToolbar.isChecked());
			// The caller reads the "ShowToolbar" boolean extra under this result code.
			setResult(Util.INTENT_SHOW_TOOLBAR, intent);
			finish();
			break;
		case R.id.saveDirectoryLayout:
			
			String currentFolder = null;
			// Without preferredData the browser is started with a null current folder.
			if (preferredData != null) {
				currentFolder = preferredData.getSavedDirectory();
			}
			startBrowserActivity("folder", currentFolder);
			break;
		case R.id.screenOrientationLayout:
			
			// The orientation choice is shown through the base class helper, not by starting a
			// screen from here.
			showScreenOrientationAlert(true);
			break;
		case R.id.adSettingLayout:
			
			intent = new Intent(SettingsActivity.this, AdSettingActivity.class);
			intent.putExtra("requestType", "requestAdChoice");
			startActivityForResult(intent, Util.INTENT_AD_CHOICE);
			break;
		case R.id.moreAppsLayout:
			
			intent = new Intent(SettingsActivity.this, MoreAppsActivity.class);
			intent.putExtra("requestType", "requestMoreApps");
			startActivity(intent);
			break;
		case R.id.feedbackLayout:
			
			intent = new Intent(SettingsActivity.this, FeedbackActivity.class);
			intent.putExtra("requestType", "requestFeedback");
			startActivity(intent);
			break;
			
		case R.id.editProfileLayout:
			
			intent = new Intent(SettingsActivity.this, NewUserSignupActivity.class);
			intent.putExtra(IntentParameters.INTENT_USER_MODE, IntentParameters.INTENT_EDIT_USER);
			startActivity(intent);
			break;
			
		case R.id.logoutLayout:
			
			operationLogout();
			
			break;

		default:
			break;
		}
	}
}
