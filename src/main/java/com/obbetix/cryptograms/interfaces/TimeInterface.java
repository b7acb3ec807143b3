/*
 * Keeps a puzzle timer for the page. StartTime resets the count, each UpdateTime call adds one
 * second unless paused, and GetTotalTime returns the raw count for the statistics calls. The count
 * tracks real time only if the page calls UpdateTime once a second.
 */
package com.obbetix.cryptograms.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class TimeInterface 
{
	Context mContext;
	private  int totalSecs;
	private boolean isPaused;

	public TimeInterface(Context c)
	{
		mContext = c;
	}    
	
	@JavascriptInterface
	 public void StartTime()
	 {
		totalSecs = 0;
		isPaused = false;
	 }
	
	@JavascriptInterface
	 public String UpdateTime()
	 {
		if (!isPaused)
			totalSecs++;
	 
		// Hours are dropped from the display: 3725 seconds shows as "02 : 05".
		int minutes = (totalSecs % 3600) / 60;
		int seconds = totalSecs % 60;
	 
		String time = "";
	 
		time += twoDigitString(minutes) +" : ";
		time +=  twoDigitString(seconds);

		return time;
	 }
	
	private String twoDigitString(int number) 
	{
		if (number == 0) 
			return "00";
		
		if (number / 10 == 0) 
			return "0" + number;
		
		return String.valueOf(number);
   }
	
	public void PauseTime()
	{
		isPaused = true;
	}
	
	
	public void ResumeTime()
	{
		isPaused = false;
	}
	
	@JavascriptInterface
	 public String GetTotalTime()
	 {
		 return String.valueOf(totalSecs);
	 }
	
}
