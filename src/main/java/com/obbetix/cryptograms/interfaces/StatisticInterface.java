/*
 * Forwards the page's statistics calls to MainActivity's shared DB. The reads return JSON strings,
 * one with formatted times and one with raw seconds. The updates record a finished or failed game.
 */
package com.obbetix.cryptograms.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.obbetix.cryptograms.MainActivity;

public class StatisticInterface 
{
	Context mContext;
	
	public StatisticInterface(Context c)
	{
		mContext = c;
	}    
	
	@JavascriptInterface
	 public String GetStatistics() throws Exception
	 {
		 return MainActivity.getDB().GetStatistics();
	 }
	
	 @JavascriptInterface
	 public String GetStatisticsRaw() throws Exception
	 {
		 return MainActivity.getDB().GetStatisticsRaw();
	 }
	 
	 @JavascriptInterface
	 public void UpdateStatisticsPostCompletion(String id, String gameTime, String score) throws Exception
	 {
		 // gameTime and score must parse as integers inside DB, and id should match a FeedHeadline
		 // id for the completion flag to be set.
		 MainActivity.getDB().UpdateStatisticsPostCompletion(id, gameTime, score);
	 }
	 
	 @JavascriptInterface
	 public void UpdateStatisticsPostFail(String gameTime) throws Exception
	 {
		 MainActivity.getDB().UpdateStatisticsPostFail(gameTime);
	 }
	 
	 
}
