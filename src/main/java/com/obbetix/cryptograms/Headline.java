package com.obbetix.cryptograms;

/**
 * One news item; its title becomes the cryptogram.
 */
public class Headline 
{
	/**
	 * When built by RSSReader each field is trimmed text, empty when the item lacks that tag.
	 */
	public String Title;
	public String Description;
	public String Link;
	
	public Headline(String title, String description, String link)
	{
		Title = title;
		Description = description;
		Link = link;
	}
}
