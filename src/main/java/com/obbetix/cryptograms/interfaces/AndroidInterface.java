/*
 * Exposes activity-level actions to the WebView's JavaScript: ads, rating, sharing, exit, screen
 * orientation, vibration and toasts. Each annotated method forwards to the MainActivity shared
 * instance or its static methods, so that instance must exist before the page calls in. The Set
 * and Get pairs store booleans and strings in the activity's preferences, and AudioInterface reads
 * its MUSIC and SOUNDFX flags through GetStatus. Methods marked @JavascriptInterface run on a
 * WebView thread, not the UI thread.
 */
package com.obbetix.cryptograms.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obbetix.cryptograms.MainActivity;

public class AndroidInterface 
{
	Context mContext;
	
	public AndroidInterface(Context c)
	{
		mContext = c;
	}
	
	@JavascriptInterface
	public boolean IsAdFree() throws Exception
	{
		// Reads the activity's AdFree field directly on each call.
		return MainActivity.getSharedInstance().AdFree;
	}    
	
	@JavascriptInterface
	public void DetermineAds() throws Exception
	{
		 MainActivity.getSharedInstance().DetermineAds();
	} 
	
	@JavascriptInterface
	public void RemoveAds() throws Exception
	{
		MainActivity.getSharedInstance().RemoveAds();
	}
	
	@JavascriptInterface
	public void ShowBanner() throws Exception
	{
		MainActivity.getSharedInstance().ShowBanner();
	}
	
	@JavascriptInterface
	public void HideBanner() throws Exception
	{
		MainActivity.getSharedInstance().HideBanner();
	}
	
	@JavascriptInterface
	public void DetermineInterstitialAds() throws Exception
	{
		 MainActivity.getSharedInstance().DetermineInterstitialAds();
	}
	
	@JavascriptInterface
	public void RateApplication() throws Exception
	{
		MainActivity.RateApplication();
	}
	
	@JavascriptInterface
	public void RateApp() throws Exception
	{
		MainActivity.RateApp();
	}
	
	@JavascriptInterface
	public void ShareVia()
	{
		MainActivity.getSharedInstance().ShareApplication();
	}
	
	 @JavascriptInterface
	 public void ShareHeadline(String title, String link)
	 {
		 MainActivity.getSharedInstance().ShareHeadline(title,link);
	 }
	 
	 @JavascriptInterface
	 public void ExitApplication()
	 {
		 MainActivity.getSharedInstance().ExitApplication();
	 }
	 
	 @JavascriptInterface
	 public void SetMenuOrientation()
	 {
		 MainActivity.getSharedInstance().SetMenuOrientation();
	 }
	 
	 @JavascriptInterface
	 public void SetPuzzleOrientation()
	 {
		 MainActivity.getSharedInstance().SetPuzzleOrientation();
	 }
	 
	 @JavascriptInterface
	 public void SetStatus(String setting, boolean status)
	 {
		 // commit writes synchronously, so a GetStatus call right after it sees the new value.
		 MainActivity.getSharedInstance().prefs.edit().putBoolean(setting, status).commit(); 
	 }
	 
	 @JavascriptInterface
	 public boolean GetStatus(String setting)
	 {
		 // A key never stored reads as false, so a missing flag counts as off.
		 return  MainActivity.getSharedInstance().prefs.getBoolean(setting, false);
	 }
	 
	 @JavascriptInterface
	 public void SetSetting(String setting, String value)
	 {
		 MainActivity.getSharedInstance().prefs.edit().putString(setting, value).commit(); 
	 }
	 
	 @JavascriptInterface
	 public String GetSetting(String setting)
	 {
		 // A key never stored reads as an empty string.
		 return  MainActivity.getSharedInstance().prefs.getString(setting, ""); 
	 }
	 
	 @JavascriptInterface
	 public void Vibration()
	 {
		 MainActivity.getSharedInstance().Vibration();
	 }
	 
   	 @JavascriptInterface
   	 public void showToast(String toast) 
   	 {
   		 // The toast uses the Context passed to the constructor.
   		 Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
   	 }
}
