/*
 * Wraps a prebuilt SQLite database, opened from the app's assets, that holds feeds, fetched
 * headlines and a single statistics row. UpdateHeadlines gets active feeds from GetFeeds and
 * existing titles from GetHeadlines, then inserts each RSSReader headline whose upper-cased title
 * is new. GetPuzzleInfo then serves a random headline not yet completed. The statistics methods
 * read the first Statistics row by column position: 1 fastest time and 5 total game time in
 * seconds, 2 completed count, 3 attempted count, 4 highest score. Both update methods write the
 * results back to row id 1.
 */
package com.obbetix.cryptograms.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obbetix.cryptograms.Feed;
import com.obbetix.cryptograms.Headline;
import com.obbetix.cryptograms.HeadlineUpdater;
import com.obbetix.cryptograms.RSSReader;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DB extends SQLiteAssetHelper 
{
	/**
	 * Name of the database file the asset helper opens; SQLiteAssetHelper copies it out of the
	 * app's assets the first time it is opened.
	 */
	private static final String DATABASE_NAME = "Headlines.db";
	private static final int DATABASE_VERSION = 1;
	
	public DB(Context context) throws Exception
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Every construction of a DB starts its own HeadlineUpdater, so creating several instances
		// starts several updates.
		new HeadlineUpdater().execute();
	}
	
	public void CleanupHeadlines()
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			// Only unfinished headlines are removed, so completed rows stay and their titles still
			// block re-insertion in UpdateHeadlines.
			db.delete("FeedHeadline", "IsCompleted = 0", null);
			db.close();
		}
		catch(Exception ex) { ex.printStackTrace(); }
	}
	
	public void UpdateHeadlines()
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			List<Feed> feeds = GetFeeds();
			// Titles come back upper-cased and the check below upper-cases too, so matching
			// ignores case: "Markets Rise" and "MARKETS RISE" count as the same headline.
			List<String> currentHeadlines = GetHeadlines();
			List<Headline> newHeadlines;
			String query = "SELECT * FROM FeedHeadline";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			int added = 0;
			int notAdded = 0;
			
			// An exception from any feed's reader ends the whole pass. Rows inserted before it
			// stay, because the inserts are not wrapped in a transaction.
			for (Feed f : feeds)
			{
				RSSReader reader = new RSSReader(f.URL);
				newHeadlines = reader.GetHeadlines();
				
				for (Headline h : newHeadlines)
				{
					if (!currentHeadlines.contains(h.Title.toUpperCase())) 
					{
						ContentValues values = new ContentValues();
						
						values.put("FeedId", f.Id);
						values.put("Title", h.Title);
						values.put("Description", h.Description);
						values.put("Link", h.Link);
						
						db.insert("FeedHeadline", null, values);
						
						added++;
					}
					else
						notAdded++;
				}
			}
			
			c.close();
			db.close();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * Returns a Feed built from Id and URL for each row with IsActive = 1.
	 */
	public List<Feed> GetFeeds() 
	{
		List<Feed> RET;
		Cursor c = null;
		
		try 
		{
			RET = new ArrayList<Feed>();
			
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "SELECT Id, URL FROM Feed WHERE IsActive = 1";
			c = db.rawQuery(query, null);
			c.moveToFirst();
			
			// On an empty result moveToFirst fails and getString throws. The catch turns that into
			// an empty list, so callers never get null.
			do
			{
				RET.add(new Feed(c.getString(0), c.getString(1)));
			}while (c.moveToNext());
		}
		catch (Exception ex) { RET = new ArrayList<Feed>(); ex.printStackTrace(); }
		finally { if (c != null) c.close(); }
		
		return RET;
	}
	
	/**
	 * Returns the upper-cased title of every headline, completed or not, for the duplicate check
	 * in UpdateHeadlines.
	 */
	public List<String> GetHeadlines()
	{
		List<String> RET;
		Cursor c = null;
		
		try 
		{
			RET = new ArrayList<String>();
			
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "SELECT Title from FeedHeadline";
			c = db.rawQuery(query, null);
			c.moveToFirst();
			
			do
			{
				RET.add(c.getString(0).toUpperCase());
			}while (c.moveToNext());
		}
		catch (Exception ex) { RET = new ArrayList<String>(); ex.printStackTrace(); }
		finally { if (c != null) c.close(); }
		
		return RET;
	}
	
	/**
	 * Only title and link are read; the description is filled with a single space. An unknown id
	 * makes getString throw on the empty cursor, and the method then returns a Headline whose
	 * three fields are all " ".
	 */
	public Headline GetHeadlineById(String id)
	{
		Headline RET = null;
		Cursor c = null;
		
		try 
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "SELECT Title,Link from FeedHeadline WHERE id = ?";
			c = db.rawQuery(query, new String[] { id });
			c.moveToFirst();
			RET = new Headline(c.getString(0), " ", c.getString(1));
		}
		catch (Exception ex) { RET = new Headline(" "," "," "); ex.printStackTrace(); }
		finally { if (c != null) c.close(); }
		
		return RET;
	}
	
	/**
	 * Returns column 5 of the first statistics row as whole seconds. A value that is not an
	 * integer throws NumberFormatException to the caller.
	 */
	public int GetTotalGameTime() throws Exception
	{
		int RET = 0;
		try 
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "SELECT  * FROM Statistics Limit 1";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
				
			RET = Integer.parseInt(c.getString(5));
			
			c.close();
		} 
		catch (SQLException mSQLException) 
		{ 
			throw mSQLException; 
		}
		
		return RET;
	}
	
	/**
	 * Builds the statistics JSON, with the fastest and total times formatted as "hh : mm : ss" by
	 * SecondsToTime.
	 */
	public String GetStatistics() throws Exception
	{
		String RET = "";
		
		try 
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "SELECT  * FROM Statistics Limit 1";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
				
			JSONObject statInfo = new JSONObject();
			
			statInfo.put("FastestTime", SecondsToTime(c.getString(1)));
			
			int completionPercent = 0;
			
			// The guard skips the division when nothing has been attempted, leaving 0. For 2
			// completed of 3 attempted, 2/3*100 = 66.67, and the cast truncates it to 66.
			if (Integer.parseInt(c.getString(3)) != 0) 
				completionPercent = (int)((Double.parseDouble(c.getString(2)) / Double.parseDouble(c.getString(3))) * 100.0);
			
			statInfo.put("CompletionPercent", completionPercent);
			statInfo.put("HeadlinesCompleted", c.getString(2));
			statInfo.put("HeadlinesAttempted", c.getString(3));
			statInfo.put("TotalGameTime", SecondsToTime(c.getString(5)));
			
			RET = statInfo.toString();
			
			c.close();
		} 
		catch (SQLException mSQLException) 
		{ 
			throw mSQLException; 
		}
		
		return RET;
	}
	
	/**
	 * Same JSON as GetStatistics, but the fastest and total times stay as raw second strings.
	 */
	public String GetStatisticsRaw() throws Exception
	{
		String RET = "";
		
		try 
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "SELECT  * FROM Statistics Limit 1";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
				
			JSONObject statInfo = new JSONObject();
			
			statInfo.put("FastestTime", c.getString(1));
			
			int completionPercent = 0;
			
			if (Integer.parseInt(c.getString(3)) != 0) 
				completionPercent = (int)((Double.parseDouble(c.getString(2)) / Double.parseDouble(c.getString(3))) * 100.0);
			
			statInfo.put("CompletionPercent", completionPercent);
			statInfo.put("HeadlinesCompleted", c.getString(2));
			statInfo.put("HeadlinesAttempted", c.getString(3));
			statInfo.put("TotalGameTime", c.getString(5));
			
			RET = statInfo.toString();
			
			c.close();
		} 
		catch (SQLException mSQLException) 
		{ 
			throw mSQLException; 
		}
		
		return RET;
	}
	
	
    /**
     * Splits whole seconds into hours, minutes and seconds. For "3725": 3725/3600 = 1 h, 125/60 =
     * 2 min, 3725%60 = 5 s, which gives "01 : 02 : 05". Hours are not capped, so 100 hours prints
     * as "100".
     */
    public String SecondsToTime(String s)
	{
		String RET = "";
		
		int secs = Integer.parseInt(s);
	
		int hours = secs / 3600;
		int minutes = (secs %3600) / 60;
		int seconds = secs %60;
		
		RET += twoDigitString(hours) +" : ";
		RET += twoDigitString(minutes) +" : ";
		RET += twoDigitString(seconds);
		
		return RET;
	}
    
	/**
	 * Pads 0 to 9 with a leading zero; 10 and above are returned unchanged.
	 */
	private String twoDigitString(int number) 
	{
		if (number == 0) 
			return "00";
		
		if (number / 10 == 0) 
			return "0" + number;
		
		return String.valueOf(number);
   }
	
	public void UpdateStatisticsPostCompletion(String id, String gameTime, String score) throws Exception
	{
		try 
		{
			SQLiteDatabase db = this.getWritableDatabase();
			String query = "SELECT  * FROM Statistics Limit 1";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			ContentValues newValues = new ContentValues();
			
			// A stored FastestTime of 0 means no completion yet, so any time is taken. Otherwise
			// only a strictly smaller time replaces it: stored 120 and game 95 gives 95.
			if (Integer.parseInt(c.getString(1)) == 0) newValues.put("FastestTime", gameTime);
			if (Integer.parseInt(gameTime) < Integer.parseInt(c.getString(1))) newValues.put("FastestTime", gameTime);
			
			// A completion also counts as an attempt, so both counters go up by one.
			newValues.put("HeadlinesCompleted", Integer.parseInt(c.getString(2)) + 1);
			newValues.put("HeadlinesAttempted", Integer.parseInt(c.getString(3)) + 1);
			
			// HighestScore changes only when the new score is strictly greater.
			if (Integer.parseInt(score) > Integer.parseInt(c.getString(4))) newValues.put("HighestScore", score);
			
			newValues.put("TotalGameTime", Integer.parseInt(c.getString(5)) + Integer.parseInt(gameTime));
			c.close();
			
			// The write targets id 1, so the statistics row read above by LIMIT 1 must carry that
			// id.
			db.update("Statistics", newValues, "id=1", null);
			// Marking the headline completed removes it from GetPuzzleInfo's pool and protects it
			// from CleanupHeadlines.
			db.execSQL("UPDATE FeedHeadline SET IsCompleted = 1 WHERE id = ?", new Object[] { id });
			
			db.close();
		} 
		catch (SQLException mSQLException) { throw mSQLException; }
	}
	
	/**
	 * A failed game adds one attempt and its time. Completed count, fastest time and high score
	 * stay untouched.
	 */
	public void UpdateStatisticsPostFail(String gameTime) throws Exception
	{
		try 
		{
			
			SQLiteDatabase db = this.getWritableDatabase();
			String query = "SELECT  * FROM Statistics Limit 1";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			ContentValues newValues = new ContentValues();
			
			newValues.put("HeadlinesAttempted", Integer.parseInt(c.getString(3)) + 1);
			
			newValues.put("TotalGameTime", Integer.parseInt(c.getString(5)) + Integer.parseInt(gameTime));
			c.close();
			
			db.update("Statistics", newValues, "id=1", null);
			
			db.close();
		} 
		catch (SQLException mSQLException) { throw mSQLException; }
	}
	
	public String GetPuzzleInfo() throws Exception
	{
		String RET = "";
		
		try 
		{
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "SELECT count(*) FROM FeedHeadline where IsCompleted = 0";
			Cursor c = db.rawQuery(query, null);
			c.moveToFirst();
			// With no unfinished headlines this count is 0, chosen stays 0, and reading the empty
			// cursor throws to the caller.
			int totalHeadlines = Integer.parseInt(c.getString(0));
			c.close();
			
			// Index is drawn from 0 to count-1, so every unfinished headline can be picked.
			int chosen = (int)(Math.random() * totalHeadlines);
			
			query = "SELECT * FROM FeedHeadline where IsCompleted = 0";
			c = db.rawQuery(query, null);
			
			if (chosen == 0)
				c.moveToFirst();
			else
				c.moveToPosition(chosen);
			
			JSONObject puzzleInfo = new JSONObject();
			// Columns are read by position: 0 id, 2 title, 3 description, 4 link.
			puzzleInfo.put("Id", c.getString(0));
			puzzleInfo.put("Title", c.getString(2));
			puzzleInfo.put("Link", c.getString(4));
			puzzleInfo.put("Description", c.getString(3));
			
			RET = puzzleInfo.toString();
			
			c.close();
			db.close();
		} 
		catch (SQLException mSQLException) 
		{ 
			throw mSQLException; 
		}
		
		return RET;
	}
	
	
}
