/*
 * Keeps two settings in the app's default SharedPreferences: a working directory path and a flag
 * for whether to show a startup alert. Each save commits at once, and each getter returns a fixed
 * default while its key has never been saved.
 */
package com.priledor.paintshop;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferredData {

	private SharedPreferences sharedPreferences = null;
	private static final String WORKING_DIRECTORY = "WorkingDirectory";
	private static final String SHOW_STARTUP_ALERT = "ShowStartupAlert";
	
	public PreferredData(Activity activity) {
		if(sharedPreferences == null) {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		}
	}
	
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
	
	public void saveDirectory(String directory) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(WORKING_DIRECTORY, directory);
		editor.commit();
	}
	
	public String getSavedDirectory() {
		// Returns "/sdcard" until saveDirectory has stored a path.
		return sharedPreferences.getString(WORKING_DIRECTORY, "/sdcard");
	}
	
	public void saveStartupAlert(boolean isShow) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(SHOW_STARTUP_ALERT, isShow);
		editor.commit();
	}
	
	public boolean getStartupAlert() {
		// Defaults to true, so the alert shows until saveStartupAlert(false) is called.
		return sharedPreferences.getBoolean(SHOW_STARTUP_ALERT, true);
	}
	
}
