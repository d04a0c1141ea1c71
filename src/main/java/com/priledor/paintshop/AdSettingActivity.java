/*
 * Lets the user choose between full-screen and banner ads. onCreate checks the radio button that
 * matches the saved preference, and picks banner when preferredData is null or the preference is
 * off. The save button stores whether the full-screen button is checked.
 */
package com.priledor.paintshop;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.priledor.paintshop.util.Util;

public class AdSettingActivity extends BasicActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_setting);
		
		findViewById(R.id.save_button).setOnClickListener(this);
		if (preferredData != null && preferredData.getShowFullScreenAd()) {
			((RadioButton) findViewById(R.id.adChoiceFullScreen)).setChecked(true);
			((RadioButton) findViewById(R.id.adChoiceBanner)).setChecked(false);
		} else {
			((RadioButton) findViewById(R.id.adChoiceBanner)).setChecked(true);
			((RadioButton) findViewById(R.id.adChoiceFullScreen)).setChecked(false);
		}
	}

	@Override
	public void onClick(View view) {
		int buttonId = view.getId();
		if (buttonId == R.id.save_button) {
			RadioButton fullScreenRadioButton = (RadioButton) findViewById(R.id.adChoiceFullScreen);
			if (fullScreenRadioButton.isChecked()) {
				preferredData.saveShowFullScreenAd(true);
			} else {
				preferredData.saveShowFullScreenAd(false);
			}
		}
		// Runs on every click, so the activity always returns INTENT_AD_CHOICE with its own launch
		// intent and then closes.
		setResult(Util.INTENT_AD_CHOICE, getIntent());
		finish();
	}

}
