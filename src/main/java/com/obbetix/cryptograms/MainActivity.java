/*
 * Hosts the whole game in one WebView loaded from the bundled index.html, with five script objects
 * registered for the page to call into and an ad banner below that starts hidden. onCreate keeps
 * the instance, the private preferences and the DB in fields that the script objects and the
 * background headline refresh reach through the static getters. Pause and resume are passed on to
 * the audio and timer objects. Banner changes are posted to the UI thread because script calls
 * arrive on other threads.
 */
package com.obbetix.cryptograms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import ads.BannerView;
import ads.Interstitial;
import billing.Billing;

import com.obbetix.cryptograms.data.DB;
import com.obbetix.cryptograms.interfaces.AndroidInterface;
import com.obbetix.cryptograms.interfaces.AudioInterface;
import com.obbetix.cryptograms.interfaces.CryptogramInterface;
import com.obbetix.cryptograms.interfaces.StatisticInterface;
import com.obbetix.cryptograms.interfaces.TimeInterface;

/**
 * The game's one screen: a WebView page that reaches the app through five script interfaces, with
 * an ad banner below it.
 */
public class MainActivity extends Activity 
{
	private static MainActivity sharedInstance;
	private static DB db;
	/**
	 * Set by the refresh task on the UI thread and read by script calls on other threads, so
	 * volatile makes each change visible to them.
	 */
	static volatile boolean updateFinished;
	
	public SharedPreferences prefs;
	public boolean AdFree;
	
	private AudioInterface audio;
	private TimeInterface time;
	private BannerView banner;
	
	public static MainActivity getSharedInstance()
	{
		return sharedInstance;
	}
	
	/**
	 * Holds the caller until onCreate has stored the DB, since the DB's constructor starts the
	 * refresh that asks for it.
	 */
	public static synchronized DB getDB()
	{
		return db;
	}
	
	public static boolean UpdateFinished()
	{
		return updateFinished;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sharedInstance = this;
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		
		try
		{
			// Takes the same class lock as the static synchronized getDB, which is how that method
			// is held until this assignment completes.
			synchronized (MainActivity.class) { db = new DB(this); }
		}
		catch (Exception ex) { ex.printStackTrace(); }
		
		audio = new AudioInterface(this);
		time = new TimeInterface(this);
		
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new AndroidInterface(this), "Android");
		webView.addJavascriptInterface(audio, "Audio");
		webView.addJavascriptInterface(new CryptogramInterface(this), "Cryptogram");
		webView.addJavascriptInterface(new StatisticInterface(this), "Statistic");
		webView.addJavascriptInterface(time, "Time");
		
		banner = new BannerView(this);
		// Stays gone until DetermineAds or ShowBanner decides from the purchase state.
		banner.setVisibility(View.GONE);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 gives the WebView all the height the banner leaves free.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(banner);
		setContentView(layout);
		
		webView.loadUrl("file:///android_asset/index.html");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		audio.OnPause();
		time.PauseTime();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		audio.onResume();
		time.ResumeTime();
	}
	
	/**
	 * AdFree is false until this reads Billing or a bought RemoveAds sets it, so ShowBanner and
	 * DetermineInterstitialAds called earlier treat the user as not ad-free.
	 */
	public void DetermineAds()
	{
		AdFree = Billing.IsPurchased();
		ShowBanner();
	}
	
	/**
	 * Shows the banner only when not ad-free, while HideBanner hides it whatever AdFree holds.
	 */
	public void ShowBanner()
	{
		SetBannerVisible(!AdFree);
	}
	
	public void HideBanner()
	{
		SetBannerVisible(false);
	}
	
	private void SetBannerVisible(final boolean visible)
	{
		// Script calls arrive off the UI thread.
		runOnUiThread(() -> banner.setVisibility(visible ? View.VISIBLE : View.GONE));
	}
	
	public void DetermineInterstitialAds()
	{
		if (!AdFree)
			runOnUiThread(() -> Interstitial.Show(this));
	}
	
	public void RemoveAds()
	{
		// The callback changes nothing when the purchase is not bought, so AdFree keeps its
		// earlier value.
		Billing.Purchase(bought -> 
		{
			if (bought)
			{
				AdFree = true;
				HideBanner();
			}
		});
	}
	
	public static void RateApplication()
	{
		// Being static, this works through the activity last stored in onCreate, and it builds the
		// dialog on the UI thread.
		final MainActivity activity = sharedInstance;
		
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_yes, (dialog, which) -> RateApp())
				.setNegativeButton(R.string.rate_no, null)
				.show());
	}
	
	public static void RateApp()
	{
		sharedInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sharedInstance.getPackageName())));
	}
	
	public void ShareApplication()
	{
		Share(getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + getPackageName());
	}
	
	public void ShareHeadline(String title, String link)
	{
		Share(title, link);
	}
	
	private void Share(String subject, String link)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, subject + " " + link);
		startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
	}
	
	public void ExitApplication()
	{
		finish();
	}
	
	public void SetMenuOrientation()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void SetPuzzleOrientation()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	public void Vibration()
	{
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
	}
}
