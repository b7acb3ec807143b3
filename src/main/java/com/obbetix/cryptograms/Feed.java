package com.obbetix.cryptograms;

/**
 * An RSS feed the headlines are read from, as stored in the Feed table.
 */
public class Feed 
{
	public String Id;
	public String URL;
	
	/**
	 * Both values are stored as given; neither is checked or trimmed.
	 */
	public Feed(String id, String url)
	{
		Id = id;
		URL = url;
	}
}
