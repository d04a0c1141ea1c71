/*
 * Reads and writes the app's settings through the default SharedPreferences. These cover the
 * working directory, login details, screen orientation, startup and what's new alerts, app
 * version, reward and install flags, and the time after which an ad may show. Every save method
 * opens an editor, puts one value and commits it, and commit writes synchronously before
 * returning. Every getter supplies a fixed default when its key is missing, so a fresh install
 * reads those defaults.
 */
package com.priledor.paintshop.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

public class PreferredData {
  
  private static final String WORKING_DIRECTORY = "WorkingDirectory";
  private static final String AUTO_LOGIN = "AutoLogin";
  private static final String CUSTOMER_ID = "CustomerId";
  private static final String DISPLAY_NAME = "DisplayName";
  private static final String SYNCED_DEVICE_ID = "SyncedDeviceId";
  
  private static final String SCREEN_ORIENTATION = "ScreenOrientation";
  private static final String SCREEN_ORIENTATION_SHOW = "ShowScreenOrientation";
  private static final String SHOW_AD_AFTER = "ShowAdAfter";
  private static final String SHOW_AD_FULL_SCREEN = "ShowAdFullScreen";
  private static final String APP_MY_INTERNET_REWARDED = "MyInternetRewarded";
  private static final String APP_WORD_GAME_REWARDED = "WordGameRewarded";
  private static final String CHECK_APP_INSTALL = "CheckAppInstall";
  
  private static final String SHOW_STARTUP_ALERT = "ShowStartupAlert";
  private static final String WHATS_NEW_COUNT = "newAlertCount";
  private static final String CURRENT_APP_VERSION = "currentAppVersion";
  
  private SharedPreferences sharedPreferences = null;
  /**
   * Both constructors bind to the same default preferences file, so every instance shares the same
   * stored values.
   */
  public PreferredData(Activity activity){
    if (sharedPreferences == null){
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }
  }
  public PreferredData(Context context){
    if (sharedPreferences == null){
      sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
  }
  public SharedPreferences getSharedPreferences() {
    return sharedPreferences;
  }
  
  public void saveDirectory(String dir){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(WORKING_DIRECTORY, dir);
    editor.commit();
  }
  
  public String getSavedDirectory(){
    // Without a saved directory this returns /sdcard.
    return sharedPreferences.getString(WORKING_DIRECTORY, "/sdcard");
  }
  
  public void saveCustomerId(String cusId){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(CUSTOMER_ID, cusId);
    editor.commit();
    // Saving a null customer id also clears the stored display name, so clearing the id clears the
    // name as well.
    if (cusId == null) saveDisplayName(null);
  }
  
  public String getCustomerId(){
    // Null means no customer id is saved; SwipeyTabsSampleActivity uses this to choose between the
    // login button and the welcome text.
    return sharedPreferences.getString(CUSTOMER_ID, null);
  }
  
  public void saveAutoLogin(boolean autoLogin){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(AUTO_LOGIN, autoLogin);
    editor.commit();
  }
  
  public boolean getAutoLogin(){
    return sharedPreferences.getBoolean(AUTO_LOGIN, false);
  }
  
  public void saveShowFullScreenAd(boolean show){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(SHOW_AD_FULL_SCREEN, show);
    editor.commit();
  }
  
  public boolean getShowFullScreenAd(){
    // Defaults to true, as do showScreenOrientation and getStartupAlert; every other boolean flag
    // here defaults to false.
    return sharedPreferences.getBoolean(SHOW_AD_FULL_SCREEN, true);
  }
  
  /**
   * The parameter stores whether the orientation choice is shown.
   */
  public void saveShowScreenOrientation(boolean show){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(SCREEN_ORIENTATION_SHOW, show);
    editor.commit();
  }
  
  public boolean showScreenOrientation(){
    return sharedPreferences.getBoolean(SCREEN_ORIENTATION_SHOW, true);
  }
  
  public void saveScreenOrientation(int screenOri){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(SCREEN_ORIENTATION, screenOri);
    editor.commit();
  }
  
  public int getScreenOrientation(){
    // Orientation defaults to portrait when nothing is saved.
    return sharedPreferences.getInt(SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }
  
  public void saveDisplayName(String displayName){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(DISPLAY_NAME, displayName);
    editor.commit();
  }
  
  public String getDisplayName(){
    return sharedPreferences.getString(DISPLAY_NAME, null);
  }
  
  public void saveStartupAlert(boolean show){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(SHOW_STARTUP_ALERT, show);
    editor.commit();
  }
  
  public void saveCurrentAppVersion(String version){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(CURRENT_APP_VERSION, version);
    editor.commit();
  }
  
  public String getCurrentAppVersion(){
    return sharedPreferences.getString(CURRENT_APP_VERSION, null);
  }
  
  public boolean getStartupAlert(){
    return sharedPreferences.getBoolean(SHOW_STARTUP_ALERT, true);
  }
  
  public void saveWhatsNewCount(int count){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt(WHATS_NEW_COUNT, count);
    editor.commit();
  }
  
  public int getWhatsNewCount(){
    return sharedPreferences.getInt(WHATS_NEW_COUNT, 0);
  }
  
  /**
   * Stores a boolean flag under the synced device key, not an id.
   */
  public void saveSyncedDeviceId(boolean synced){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(SYNCED_DEVICE_ID, synced);
    editor.commit();
  }
  
  public boolean getSyncedDeviceId(){
    return sharedPreferences.getBoolean(SYNCED_DEVICE_ID, false);
  }
  
  public void saveAppMyInternetRewarded(boolean rewarded){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(APP_MY_INTERNET_REWARDED, rewarded);
    editor.commit();
  }
  
  /**
   * The primitive boolean read here is boxed into a Boolean, and it is never null because a
   * default is supplied.
   */
  public Boolean getAppMyInternetRewarded(){
    return sharedPreferences.getBoolean(APP_MY_INTERNET_REWARDED, false);
  }
  
  public void saveAppWordGameRewarded(boolean rewarded){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(APP_WORD_GAME_REWARDED, rewarded);
    editor.commit();
  }
  
  public Boolean getAppWordGameRewarded(){
    return sharedPreferences.getBoolean(APP_WORD_GAME_REWARDED, false);
  }

  public void saveCheckForAppInstall(boolean check){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean(CHECK_APP_INSTALL, check);
    editor.commit();
  }
  
  public Boolean getCheckForAppInstall(){
    return sharedPreferences.getBoolean(CHECK_APP_INSTALL, false);
  }
  
  public void addShowAdTime(int addMilliSecs){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // The next ad time is the current time plus the given delay, added as a long. For example,
    // adding UIConstants.AD_SHOW_INTERVAL of 180000 stores a moment three minutes ahead.
    long showAdAfter = System.currentTimeMillis();
    showAdAfter+=addMilliSecs;
    editor.putLong(SHOW_AD_AFTER, showAdAfter);
    editor.commit();
  }
  
  public void saveShowAdTime(long adTime){
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putLong(SHOW_AD_AFTER, adTime);
    editor.commit();
  }
  
  public long getShowAdTime(){
    // With nothing saved the current time is returned, so an unset value reads as the present
    // moment.
    return sharedPreferences.getLong(SHOW_AD_AFTER, System.currentTimeMillis());
  }
}
