/*
 * Lets the page check through MainActivity whether the headline update has finished, and fetch a
 * random unfinished puzzle as JSON from the shared DB.
 */
package com.obbetix.cryptograms.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.obbetix.cryptograms.MainActivity;

public class CryptogramInterface 
{
	Context mContext;
	
	public CryptogramInterface(Context c)
	{
		mContext = c;
	}    
	
	 @JavascriptInterface
	 public boolean UpdateFinished() throws Exception
	 {
		 return MainActivity.UpdateFinished();
	 }
	 
	 @JavascriptInterface
	 public String GetPuzzleInfo() throws Exception
	 {
		 // Exceptions from DB.GetPuzzleInfo, such as when no unfinished headline remains, pass
		 // straight to the bridge.
		 return MainActivity.getDB().GetPuzzleInfo();
	 }
}
