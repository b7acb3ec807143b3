package com.obbetix.cryptograms;

import android.os.AsyncTask;

import com.obbetix.cryptograms.data.DB;

/**
 * The headline refresh that DB's constructor starts: unfinished headlines are dropped, then the
 * active feeds are read into the database.
 */
public class HeadlineUpdater extends AsyncTask<Void, Void, Void> 
{
	@Override
	protected void onPreExecute()
	{
		MainActivity.updateFinished = false;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		// Waits for MainActivity to store the DB whose constructor started this task.
		DB db = MainActivity.getDB();
		
		// Cleanup goes first, so what remains is the finished headlines plus those just read.
		db.CleanupHeadlines();
		db.UpdateHeadlines();
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		// Runs on the UI thread once both steps have returned.
		MainActivity.updateFinished = true;
	}
}
