/*
 * Scrapes offender listings from HTML pages: parseSearchResult turns a results page into
 * name-and-link records, and parseDetail follows one record's link and fills a
 * SingleOffenderDetail from the labelled table cells. Both methods fetch the page and clean it
 * with HtmlCleaner. Network and parse failures propagate to the caller, while malformed single
 * cells are skipped.
 */
package com.welmerio.findsexoffenders.data;

import java.net.URL;
import java.util.ArrayList;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class CriminalCheckParser {
	public static ArrayList<SingleOffenderRecord> parseSearchResult(String urlstr) throws Exception
	{
		HtmlCleaner cleaner= new HtmlCleaner();
		URL url= new URL(urlstr);
		TagNode rootnode=cleaner.clean(url);

		ArrayList<SingleOffenderRecord> records = new ArrayList<SingleOffenderRecord>();
		
		// The search is recursive and case-sensitive, and only td matches are used, so other
		// elements with this class are ignored.
		TagNode [] lst = rootnode.getElementsByAttValue("class", "srch_results", true, true);
		for(TagNode tn : lst)
		{
			if(0==tn.getName().compareToIgnoreCase("td"))
			{
				SingleOffenderRecord record = new SingleOffenderRecord();
				
	            // A cell without a resultlink element makes tnlst[0] throw, and the catch skips
	            // that cell; the record is added only after both fields have been read.
	            TagNode [] tnlst = tn.getElementsByAttValue("class", "resultlink", true, true);
	            
	            try 
		        {	            	
		        	String detailAdd = tnlst[0].getAttributeByName("href");
		        	String name = tnlst[0].getText().toString();	        	
		        	record.mDetailURL = detailAdd;
		        	record.mName = name;		        	
		        	records.add(record);
		        }
		        catch (Exception e)
		        {	        	        	
		        }
			}
		}
		
		return records;
	}
	
	public static SingleOffenderDetail parseDetail(SingleOffenderRecord record) throws Exception
	{
		SingleOffenderDetail result = new SingleOffenderDetail(record);
		// parse detail page
		{			
			String detailAdd = record.mDetailURL;
			HtmlCleaner cleaner= new HtmlCleaner();
			URL detailurl= new URL(detailAdd);
			TagNode rootnode=cleaner.clean(detailurl);

			// If the page has no details_results element, indexing [0] throws and the whole
			// parseDetail call fails.
			TagNode div = rootnode.getElementsByAttValue("id", "details_results", true, true)[0];
	        TagNode [] tdlst = div.getElementsByName("td", true);	        
	        for(TagNode tn : tdlst)
	        {
	        	{
	        		TagNode [] alst = tn.getElementsByName("a", true);
	        		// A cell without links holds a label in its first font element followed by the
	        		// value; parseAttributes strips the label off the full cell text.
	        		if(alst.length == 0)
	        		{	        			
	        			TagNode [] flst = tn.getElementsByName("font", true);
	        			String name = "";
	        			String attributes = "";
	        			try
	        			{
	        				name = flst[0].getText().toString();
	        				attributes = tn.getText().toString(); 	        				
	        			}
	        			catch(Exception e)
	        			{
	        				continue;
	        			}
	        			
	        			result.parseAttributes(name, attributes);
	        		}
	        		else
	        		{
	        			try
		        			{
		        				// A linked cell is read as the photo, and each later linked cell
		        				// with an image overwrites mPhotoURL.
		        				tn = alst[0];
		        				TagNode [] imgs = tn.getElementsByName("img", true);
		        				result.mPhotoURL = imgs[0].getAttributeByName("src");
		        			}
		        			catch(Exception e)
		        			{
		        				
		        			}
	        		}
	        		
	            }
	        }	        	
		}
		
		return result;
	}
}
