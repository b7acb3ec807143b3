/*
 * Plays a looping background track and a per-key sound effect for the page. It honours the MUSIC
 * and SOUNDFX flags read through AndroidInterface and stays quiet while the ringer is silent or
 * set to vibrate. MusicPlayer is created in the constructor and first started by PlayMusic, which
 * sets MusicStarted. onResume restarts music only after that first start. OnPause and onResume are
 * not exposed to JavaScript. Because a stopped player cannot simply start again, onResume and
 * RefreshMusic release the old player and create a new one.
 */
package com.obbetix.cryptograms.interfaces;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import com.obbetix.cryptograms.MainActivity;
import com.obbetix.cryptograms.R;

public class AudioInterface 
{
	Context mContext;
	MediaPlayer FXPlayer;
	MediaPlayer MusicPlayer;
	/**
	 * Set only by PlayMusic, this lets onResume tell music that was never requested apart from
	 * music that was paused.
	 */
	boolean MusicStarted;
	
	public AudioInterface(Context c)
	{
		mContext = c;
		MusicPlayer = MediaPlayer.create(mContext, R.raw.bg);
		MusicStarted = false;
	}    
	
	@JavascriptInterface
	 public void KeyTone()
	 {
		 if (new AndroidInterface(mContext).GetStatus("SOUNDFX")) 
		 {
			 // Each key press gets its own player, released when its sound ends, so quick repeated
			 // taps do not cut one another off.
			 FXPlayer = MediaPlayer.create(mContext, R.raw.keytone); 
			 FXPlayer.start();
			 FXPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			 {
			        public void onCompletion(MediaPlayer mp) 
			        {
			        	mp.reset();
			        	mp.release();
			        }
			 });
		 }
	 }
	
	public void OnPause()
	{
		// Stopping leaves MusicPlayer unusable for start, which is why onResume replaces it.
		if (MusicPlayer.isPlaying())
			MusicPlayer.stop();
		
		MusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		 {
		        public void onCompletion(MediaPlayer mp) 
		        {
		        	mp.reset();
		        	mp.release();
		        }
		 });
	}
	
	public void onResume()
	{
		// Music resumes only when the setting is on and PlayMusic has run at least once.
		if (new AndroidInterface(mContext).GetStatus("MUSIC") && MusicStarted)
		 {
			AudioManager am = (AudioManager) MainActivity.getSharedInstance().getSystemService(Context.AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) { return; }
			if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) { return; }
			
		    // A fresh player replaces the one stopped in OnPause, which is released first.
		    MusicPlayer.release();
		    MusicPlayer = MediaPlayer.create(mContext, R.raw.bg);
			MusicPlayer.setLooping(true);
			MusicPlayer.start();
			MusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			 {
			        public void onCompletion(MediaPlayer mp) 
			        {
			        	mp.reset();
			        	mp.release();
			        }
			 });
		 }
	}
	
	@JavascriptInterface
	 public void RefreshMusic()
	 {
		// With music switched off the player is only stopped, not released, so a later
		// RefreshMusic with the setting on can release and replace it.
		if (!new AndroidInterface(mContext).GetStatus("MUSIC")) 
		{
			if (MusicPlayer.isPlaying())
				MusicPlayer.stop();
		}
		else
		{
			// Already playing means nothing to do; otherwise the old player is released and a new
			// one is created because a stopped one cannot restart.
			if (MusicPlayer.isPlaying()) { return; }
			
			AudioManager am = (AudioManager) MainActivity.getSharedInstance().getSystemService(Context.AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) { return; }
			if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) { return; }
			
			MusicPlayer.release();
			MusicPlayer = MediaPlayer.create(mContext, R.raw.bg);
			MusicPlayer.setLooping(true);
			MusicPlayer.start();
		}
		
		MusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		 {
		        public void onCompletion(MediaPlayer mp) 
		        {
		        	mp.reset();
		        	mp.release();
		        }
		 });
	 }
	
	 @JavascriptInterface
	 public void PlayMusic()
	 {
		 if (new AndroidInterface(mContext).GetStatus("MUSIC")) 
		 {
			AudioManager am = (AudioManager) MainActivity.getSharedInstance().getSystemService(Context.AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) { return; }
			if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) { return; }
			
			// The flag is set only after the setting and ringer checks pass, so a blocked first
			// call leaves onResume inactive.
			MusicStarted = true;
		    MusicPlayer.setLooping(true);
			MusicPlayer.start();
			MusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
			 {
			        public void onCompletion(MediaPlayer mp) 
			        {
			        	mp.reset();
			        	mp.release();
			        }
			 });
		 }
	 }
}
