package com.obbetix.cryptograms;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the items of one RSS document.
 */
public class RSSReader 
{
	private String url;
	
	public RSSReader(String url)
	{
		this.url = url;
	}
	
	/**
	 * One Headline per item, from its title, description and link; a feed that cannot be read
	 * gives none, so the other feeds are still read.
	 */
	public List<Headline> GetHeadlines()
	{
		List<Headline> RET = new ArrayList<Headline>();
		
		// The stream is closed whether parsing succeeds or throws.
		try (InputStream in = new URL(url).openStream())
		{
			// Items are found at any depth in document order; the default factory ignores
			// namespaces.
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item");
			
			for (int i = 0; i < items.getLength(); i++)
			{
				Element item = (Element) items.item(i);
				RET.add(new Headline(ChildText(item, "title"), ChildText(item, "description"), ChildText(item, "link")));
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
		
		return RET;
	}
	
	private String ChildText(Element item, String tag)
	{
		NodeList nodes = item.getElementsByTagName(tag);
		
		// Only the first match counts; a missing tag gives "" so no field is null.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
