/*
 * Lets the user choose portrait or landscape, saves the choice and returns it to the caller in the
 * "selected" extra under result code Util.INTENT_NEW_SCREEN. A check box records whether this
 * screen should be shown again.
 */
package com.priledor.paintshop;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.priledor.paintshop.util.PreferredData;
import com.priledor.paintshop.util.Util;

public class ScreenOrientationActivity extends BasicActivity implements View.OnClickListener,
							CompoundButton.OnCheckedChangeListener {

	private PreferredData preferredData = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_orientation);
		
		//set listener to buttons
		findViewById(R.id.portaitBtn).setOnClickListener(this);
		findViewById(R.id.landscapeBtn).setOnClickListener(this);
		findViewById(R.id.closeBtn).setOnClickListener(this);
		
		//set oncheck changed listener to check box
		CheckBox checkBox = (CheckBox) findViewById(R.id.dontShowChkBox);
		// The listener is set before preferredData is created, which is why onCheckedChanged
		// checks it for null.
		checkBox.setOnCheckedChangeListener(this);
		
		//create preferred data instance
		preferredData = new PreferredData(this);
		
	}
	
	
	
	@Override
	public void onClick(View view) {
		
		
		switch (view.getId()) {
		case R.id.closeBtn:
			finish();
			break;
			
		//set screen orientation to preferred data
		case R.id.portaitBtn:
			preferredData.saveScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Intent intent = new Intent();
			intent.putExtra("selected", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The result code itself is INTENT_NEW_SCREEN, not RESULT_OK, so the caller tells this
			// result apart by that code.
			setResult(Util.INTENT_NEW_SCREEN, intent);
			finish();
			break;
			
		case R.id.landscapeBtn:
			preferredData.saveScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			intent = new Intent();
			intent.putExtra("selected", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setResult(Util.INTENT_NEW_SCREEN, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
		
		switch (btnView.getId()) {
		case R.id.dontShowChkBox:
			
			if (preferredData != null) {
				// Ticking "don't show" saves false for showing the screen, and unticking saves
				// true.
				preferredData.saveShowScreenOrientation(!isChecked);
			}
			
			break;

		default:
			break;
		}
		
	}
	
	
	
	public interface OnNewScreenSelection {
		
		
		public void newScreenSelected(int Orientation);
	}
}
