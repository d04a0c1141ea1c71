/*
 * Shows two other apps, each in a row with a name, a "2 days" label and an icon. Tapping a row
 * opens that app's store page and closes this screen; the close button just finishes.
 */
package com.priledor.paintshop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MoreAppsActivity extends BasicActivity implements View.OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_apps);
		
		//set onClick listener to views
		findViewById(R.id.close_button).setOnClickListener(this);
		
		//set onclick listener for google play
		View view = findViewById(R.id.brilavex_paint_easy);
		view.setOnClickListener(this);
		// Both rows use the same child IDs, so each child is looked up inside its own row view,
		// not on the whole screen.
		TextView textView = (TextView) view.findViewById(R.id.helperText);
		textView.setText(getString(R.string.word_game));
		
		textView = (TextView) view.findViewById(R.id.helperCoins);
		textView.setText("2 " + getString(R.string.days));
		ImageView imgView = (ImageView) view.findViewById(R.id.helperIcon);
		imgView.setImageResource(R.drawable.icon_word_game);
		
		//set onclick listener for the second app
		view = findViewById(R.id.brilavex_my_internet);
		view.setOnClickListener(this);
		textView = (TextView) view.findViewById(R.id.helperText);
		textView.setText(getString(R.string.my_internet));
		
		textView = (TextView) view.findViewById(R.id.helperCoins);
		textView.setText("2 " + getString(R.string.days));
		imgView = (ImageView) view.findViewById(R.id.helperIcon);
		imgView.setImageResource(R.drawable.icon_my_internet);
	}
	
	@Override
	public void onClick(View view) {
		
		String url = null;
		switch (view.getId()) {
		case R.id.brilavex_paint_easy:
			// The store URL is built from a package name kept in a string resource.
			url = "https://play.google.com/store/apps/details?id=" + getString(R.string.word_game_package);
			gotoGooglePlay(url);
			
			break;
		case R.id.brilavex_my_internet:
			url = "https://play.google.com/store/apps/details?id=" + getString(R.string.my_internet_package);
			gotoGooglePlay(url);
			
			break;
			
		case R.id.close_button:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void gotoGooglePlay(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
		// The app-install flag is saved only when preferredData is set; the screen closes after
		// the store page is opened in either case.
		if (preferredData != null) { preferredData.saveCheckForAppInstall(true); }
		finish();
	}
}
