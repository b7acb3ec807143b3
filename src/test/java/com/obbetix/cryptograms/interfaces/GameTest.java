/*
 * Drives MainActivity end to end under Robolectric: a local HTTP server serves an RSS document,
 * and the bundled headline database is copied into place and pointed at that server. The activity
 * is then started and held until its background headline refresh reports done. Each test calls the
 * script objects taken from the WebView's shadow as the page would, then checks the database,
 * statistics JSON, preferences, media players, banner, dialogs and started intents. The feed
 * string is read on each request, so a test can change it before asking for another refresh. The
 * static purchase flag is reset after each test.
 */
package com.obbetix.cryptograms.interfaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import billing.Billing;

import com.obbetix.cryptograms.MainActivity;
import com.obbetix.cryptograms.data.DB;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts MainActivity as the program does, with its active feeds served on 127.0.0.1, and calls
 * the interfaces registered on its WebView as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	private HttpServer server;
	/**
	 * The server reads this on every request, so reassigning it changes what the next refresh
	 * downloads.
	 */
	private String feed = Rss("Markets rally", "Storm hits coast", "Team wins cup");
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private View banner;
	private DB db;
	
	private static String Rss(String... titles)
	{
		StringBuilder items = new StringBuilder();
		for (String title : titles)
			items.append("<item><title>" + title + "</title><description>About " + title
					+ "</description><link>http://news.test/" + title.length() + "</link></item>");
		return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>" + items + "</channel></rss>";
	}
	
	@Before
	public void Start() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back below to build the feed
		// URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only paths under /feed are handled, so the /missing URL given to feed 1 gets a not-found
		// reply and that feed yields no headlines.
		server.createContext("/feed", exchange -> 
		{
			byte[] body = feed.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		
		// The bundled database, in place before the start, with an unfinished headline left from
		// before, feed 1 unreadable, feed 2 served here and the others inactive.
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath("Headlines.db");
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open("databases/Headlines.db"))
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		SQLiteDatabase setup = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Points every feed at the server and switches them all off first, so the next two
		// statements only need to override feeds 1 and 2.
		setup.execSQL("UPDATE Feed SET URL = ?, IsActive = 0", new Object[] { base + "/feed" });
		setup.execSQL("UPDATE Feed SET URL = ?, IsActive = 1 WHERE Id = 1", new Object[] { base + "/missing" });
		setup.execSQL("UPDATE Feed SET IsActive = 1 WHERE Id = 2");
		setup.execSQL("INSERT INTO FeedHeadline (FeedId, Title) VALUES (2, ?)", new Object[] { "Old news" });
		setup.close();
		
		// Gives every data source default media info, so the players AudioInterface creates can be
		// prepared and started here.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// setup runs create, start and resume, so the DB and its refresh already exist when it
		// returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The content view's one child is the LinearLayout built in onCreate, with the WebView
		// first and the banner second.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		webView = (WebView) layout.getChildAt(0);
		banner = layout.getChildAt(1);
		
		CryptogramInterface cryptogram = (CryptogramInterface) Interface("Cryptogram");
		// Waits up to 400 rounds of 25 ms, 10 seconds in all, idling the main looper each round so
		// the task's completion posted there can run and set the flag.
		for (int i = 0; i < 400 && !cryptogram.UpdateFinished(); i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cryptogram.UpdateFinished());
		db = MainActivity.getDB();
	}
	
	@After
	public void Stop()
	{
		// The purchase flag is static and outlives the test, so it is reset for the next one.
		Billing.SetPurchased(false);
		server.stop(0);
	}
	
	private Object Interface(String name)
	{
		return shadowOf(webView).getJavascriptInterface(name);
	}
	
	private JSONObject Statistics() throws Exception
	{
		// The raw form keeps numbers as ints, while GetStatistics formats times as text.
		return new JSONObject(((StatisticInterface) Interface("Statistic")).GetStatisticsRaw());
	}
	
	@Test
	public void StartLoadsThePageWithTheFiveInterfaces()
	{
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(Interface("Android") instanceof AndroidInterface);
		assertTrue(Interface("Audio") instanceof AudioInterface);
		assertTrue(Interface("Cryptogram") instanceof CryptogramInterface);
		assertTrue(Interface("Statistic") instanceof StatisticInterface);
		assertTrue(Interface("Time") instanceof TimeInterface);
		assertSame(activity, MainActivity.getSharedInstance());
	}
	
	@Test
	public void RefreshStoresNewHeadlinesOnceWhateverTheirCase()
	{
		// The old unfinished headline is gone; feed 1 fails and feed 2 is still read.
		assertEquals(3, db.GetHeadlines().size());
		// GetHeadlines returns titles in upper case, whatever case the feed used.
		assertTrue(db.GetHeadlines().contains("STORM HITS COAST"));
		
		// Three of these match stored titles once case is ignored, so only "Rates fall" is added
		// and the count goes from 3 to 4.
		feed = Rss("MARKETS RALLY", "storm hits coast", "Team wins cup", "Rates fall");
		db.UpdateHeadlines();
		assertEquals(4, db.GetHeadlines().size());
	}
	
	@Test
	public void CleanupDropsOnlyUnfinishedHeadlines() throws Exception
	{
		JSONObject puzzle = new JSONObject(((CryptogramInterface) Interface("Cryptogram")).GetPuzzleInfo());
		((StatisticInterface) Interface("Statistic")).UpdateStatisticsPostCompletion(puzzle.getString("Id"), "30", "100");
		
		// Only the headline just completed survives, because the other two were never finished.
		db.CleanupHeadlines();
		assertEquals(1, db.GetHeadlines().size());
		// Compared in upper case because GetHeadlines returns titles that way.
		assertTrue(db.GetHeadlines().contains(puzzle.getString("Title").toUpperCase()));
	}
	
	@Test
	public void PuzzleIsAnyUnfinishedHeadline() throws Exception
	{
		Set<String> titles = new HashSet<String>();
		// The test expects each of the three unfinished headlines to turn up within 100 draws.
		for (int i = 0; i < 100; i++)
		{
			JSONObject puzzle = new JSONObject(((CryptogramInterface) Interface("Cryptogram")).GetPuzzleInfo());
			titles.add(puzzle.getString("Title"));
			if (puzzle.getString("Title").equals("Team wins cup"))
			{
				// Both come from Rss: "About " plus the title, and the 13 characters of "Team wins
				// cup".
				assertEquals("About Team wins cup", puzzle.getString("Description"));
				assertEquals("http://news.test/13", puzzle.getString("Link"));
			}
		}
		assertEquals(3, titles.size());
	}
	
	@Test
	public void CompletionAndFailUpdateStatisticsAndMarkTheHeadline() throws Exception
	{
		StatisticInterface statistic = (StatisticInterface) Interface("Statistic");
		CryptogramInterface cryptogram = (CryptogramInterface) Interface("Cryptogram");
		assertEquals(0, Statistics().getInt("CompletionPercent"));
		
		String id = new JSONObject(cryptogram.GetPuzzleInfo()).getString("Id");
		// One completion in 30 s and one failure in 20 s give 1 completed of 2 attempted, 50
		// percent, and 30 + 20 = 50 s of total time.
		statistic.UpdateStatisticsPostCompletion(id, "30", "100");
		statistic.UpdateStatisticsPostFail("20");
		JSONObject stats = Statistics();
		assertEquals(30, stats.getInt("FastestTime"));
		assertEquals(1, stats.getInt("HeadlinesCompleted"));
		assertEquals(2, stats.getInt("HeadlinesAttempted"));
		assertEquals(50, stats.getInt("CompletionPercent"));
		assertEquals(50, stats.getInt("TotalGameTime"));
		// A completed headline is no longer offered as a puzzle.
		for (int i = 0; i < 30; i++)
			assertNotEquals(id, new JSONObject(cryptogram.GetPuzzleInfo()).getString("Id"));
	}
	
	@Test
	public void FastestTimeAndHighestScoreChangeOnlyWhenBeaten() throws Exception
	{
		StatisticInterface statistic = (StatisticInterface) Interface("Statistic");
		// The second completion is slower and scores lower, so neither record moves; the third one
		// beats both.
		statistic.UpdateStatisticsPostCompletion("1", "30", "100");
		statistic.UpdateStatisticsPostCompletion("2", "40", "50");
		assertEquals(30, Statistics().getInt("FastestTime"));
		assertEquals(100, HighestScore());
		
		statistic.UpdateStatisticsPostCompletion("3", "20", "200");
		assertEquals(20, Statistics().getInt("FastestTime"));
		assertEquals(200, HighestScore());
	}
	
	private int HighestScore()
	{
		// Read straight from the first row of the Statistics table.
		Cursor c = db.getReadableDatabase().rawQuery("SELECT HighestScore FROM Statistics", null);
		c.moveToFirst();
		return c.getInt(0);
	}
	
	@Test
	public void StatisticsShowTimesAndHeadlines() throws Exception
	{
		String id = new JSONObject(((CryptogramInterface) Interface("Cryptogram")).GetPuzzleInfo()).getString("Id");
		((StatisticInterface) Interface("Statistic")).UpdateStatisticsPostCompletion(id, "3725", "10");
		
		// 3725 s is 1 h, 2 min and 5 s, shown as "01 : 02 : 05"; one attempt and one completion
		// give 100 percent.
		JSONObject stats = new JSONObject(((StatisticInterface) Interface("Statistic")).GetStatistics());
		assertEquals("01 : 02 : 05", stats.getString("FastestTime"));
		assertEquals("01 : 02 : 05", stats.getString("TotalGameTime"));
		assertEquals(100, stats.getInt("CompletionPercent"));
		assertEquals(3725, db.GetTotalGameTime());
		assertFalse(db.GetHeadlineById(id).Link.trim().isEmpty());
		// An id with no headline gives a Headline whose title is a single space.
		assertEquals(" ", db.GetHeadlineById("999").Title);
	}
	
	@Test
	public void TimerCountsAndHoldsWhileThePageIsPaused()
	{
		TimeInterface time = (TimeInterface) Interface("Time");
		// The test expects each UpdateTime call to add one second, so two calls read "00 : 02".
		time.StartTime();
		time.UpdateTime();
		assertEquals("00 : 02", time.UpdateTime());
		
		// While paused, UpdateTime leaves the count where it was; after resume it counts on from 2
		// to 3.
		controller.pause();
		assertEquals("00 : 02", time.UpdateTime());
		controller.resume();
		assertEquals("00 : 03", time.UpdateTime());
		assertEquals("3", time.GetTotalTime());
	}
	
	@Test
	public void SettingsAreStoredInThePrefs()
	{
		AndroidInterface android = (AndroidInterface) Interface("Android");
		// Unset keys read as false and empty, and SetStatus and SetSetting write to the activity's
		// preferences under the same key.
		assertFalse(android.GetStatus("MUSIC"));
		assertEquals("", android.GetSetting("NAME"));
		
		android.SetStatus("MUSIC", true);
		android.SetSetting("NAME", "Ada");
		assertTrue(android.GetStatus("MUSIC"));
		assertTrue(activity.prefs.getBoolean("MUSIC", false));
		assertEquals("Ada", android.GetSetting("NAME"));
	}
	
	@Test
	public void SoundFollowsSettingsRingerPauseAndResume()
	{
		AndroidInterface android = (AndroidInterface) Interface("Android");
		AudioInterface audio = (AudioInterface) Interface("Audio");
		// With SOUNDFX and MUSIC both unset, no effect player is made and the music player stays
		// silent.
		audio.KeyTone();
		audio.PlayMusic();
		assertNull(audio.FXPlayer);
		assertFalse(audio.MusicPlayer.isPlaying());
		
		android.SetStatus("SOUNDFX", true);
		android.SetStatus("MUSIC", true);
		audio.KeyTone();
		audio.PlayMusic();
		assertTrue(audio.FXPlayer.isPlaying());
		assertTrue(audio.MusicPlayer.isPlaying());
		
		// A stopped player is released when a new one replaces it.
		MediaPlayer stopped = audio.MusicPlayer;
		// Pausing stops the music, and resuming starts a new player and ends the one held before.
		controller.pause();
		assertFalse(audio.MusicPlayer.isPlaying());
		controller.resume();
		assertTrue(audio.MusicPlayer.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		
		// Turning MUSIC off and back on through RefreshMusic swaps in a new player and releases
		// the old one in the same way.
		android.SetStatus("MUSIC", false);
		audio.RefreshMusic();
		assertFalse(audio.MusicPlayer.isPlaying());
		stopped = audio.MusicPlayer;
		android.SetStatus("MUSIC", true);
		audio.RefreshMusic();
		assertTrue(audio.MusicPlayer.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		
		android.SetStatus("MUSIC", false);
		audio.RefreshMusic();
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		android.SetStatus("MUSIC", true);
		// With the ringer silent the music stays off even though MUSIC is on.
		audio.RefreshMusic();
		assertFalse(audio.MusicPlayer.isPlaying());
	}
	
	@Test
	public void AdsShowUntilRemoveAdsIsBought() throws Exception
	{
		AndroidInterface android = (AndroidInterface) Interface("Android");
		// Nothing is purchased, so DetermineAds leaves AdFree false and shows the banner;
		// runOnUiThread runs at once on the test's main thread, so visibility can be checked
		// straight away.
		android.DetermineAds();
		assertFalse(android.IsAdFree());
		assertEquals(View.VISIBLE, banner.getVisibility());
		android.HideBanner();
		assertEquals(View.GONE, banner.getVisibility());
		android.ShowBanner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		android.DetermineInterstitialAds();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		
		// The purchase is not bought while the flag is unset, so AdFree stays false.
		android.RemoveAds();
		assertFalse(android.IsAdFree());
		
		Billing.SetPurchased(true);
		android.RemoveAds();
		assertTrue(android.IsAdFree());
		assertEquals(View.GONE, banner.getVisibility());
		// Once ad-free, ShowBanner keeps the banner hidden and no new interstitial opens, so the
		// latest dialog is still the one dismissed above.
		android.ShowBanner();
		android.DetermineInterstitialAds();
		assertEquals(View.GONE, banner.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
	
	@Test
	public void RatingAsksThenOpensTheStorePage() throws Exception
	{
		((AndroidInterface) Interface("Android")).RateApplication();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Nothing is started until the positive button is pressed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the click's handling run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.obbetix.cryptograms", intent.getDataString());
	}
	
	@Test
	public void SharingSendsTheAppOrTheHeadline()
	{
		AndroidInterface android = (AndroidInterface) Interface("Android");
		// The chooser carries the ACTION_SEND intent in EXTRA_INTENT, and the app share's text
		// begins with the app name and a space.
		android.ShareVia();
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Cryptograms "));
		
		android.ShareHeadline("Storm hits coast", "http://news.test/16");
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Storm hits coast http://news.test/16", send.getStringExtra(Intent.EXTRA_TEXT));
	}
	
	@Test
	public void OrientationFollowsMenuAndPuzzle()
	{
		AndroidInterface android = (AndroidInterface) Interface("Android");
		android.SetPuzzleOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		android.SetMenuOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}
	
	@Test
	public void VibrationToastAndExit()
	{
		AndroidInterface android = (AndroidInterface) Interface("Android");
		android.Vibration();
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		
		android.showToast("No headlines");
		assertEquals("No headlines", ShadowToast.getTextOfLatestToast());
		
		android.ExitApplication();
		assertTrue(activity.isFinishing());
	}
}
