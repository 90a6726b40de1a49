/*
 * Looks up postal codes and coordinates by fetching XML from a geocoding web service and scanning
 * it with a SAX handler. The public methods reset the shared result flags and call parseAddress or
 * parseLocation. They then read mlat, mlng and postalCode, which the inner handler writes directly
 * as it parses. When the address response has no postal code, getPostalCodeFromAddress falls back
 * to a reverse lookup on the coordinates it found. Results live in instance fields, so calls on
 * one object overwrite each other's results.
 */
package com.welmerio.findsexoffenders.data;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GeoCoderParser   
{  
	public static final String locUrlString = "http://maps.google.com/maps/api/geocode/xml?latlng=";
	public static final String addUrlString = "http://maps.google.com/maps/api/geocode/xml?address=";
  
	private double mlat;  
	private double mlng;
	
	/**
	 * The handler sets locSuc once a lng value is seen and pcSuc once a postal_code component is
	 * seen; both stay false on any failure.
	 */
	public boolean locSuc = false;
	public boolean pcSuc = false;
	/**
	 * Holds the text of the last caught failure; no method clears it when a later lookup succeeds.
	 */
	public String errMsg = "";
	
	private String postalCode = null;
	
	public String getPostalCodeFromAddress(String address)
	{
		postalCode = null;
		locSuc = false;
		pcSuc = false;
		
		parseAddress(address);
		// A postal code from the address response wins; otherwise the coordinates it returned
		// drive a second, reverse request.
		if(pcSuc)
			return postalCode;
		else if(locSuc)
			return getPostalCodeFromLocation(mlat, mlng);
		
		return null;
	}
	
	public ArrayList<Double> getGeoPointFromAddress(String address)
	{
		ArrayList<Double> geoPoint = new ArrayList<Double>();
		
		locSuc = false;
		pcSuc = false;
		
		parseAddress(address);
		
		if(locSuc)
		{
			geoPoint.add(mlat);
			geoPoint.add(mlng);
		}
		else
		{
			// Null, not an empty list, signals that no coordinates were found; on success the list
			// is [lat, lng].
			geoPoint = null;
		}
		
		return geoPoint;
	}
	
	public String getPostalCodeFromLocation(double lat, double lng)
	{
		locSuc = false;
		pcSuc = false;
		postalCode = null;
		
		parseLocation(lat, lng);
		return postalCode;
	}
  
	private void parseLocation(double lat, double lng)
	{	
		// Locale.US keeps a dot as the decimal separator, and %f gives six places, so 40.5, -73.25
		// becomes "40.500000,-73.250000".
		String locStr = String.format(Locale.US, "%f,%f", lat, lng);
		String urlstr = locUrlString + locStr + "&sensor=true";
		
		try 
		{  
			URL url = new URL(urlstr);  
			SAXParserFactory spf = SAXParserFactory.newInstance();  
			// the handler matches localName, which only a namespace-aware parser fills
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();  
			XMLReader xr = sp.getXMLReader();  
			try
			{
				// do not resolve external entities from the downloaded XML
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
			}
			GeoCoderHandler myHandler = new GeoCoderHandler();  
			xr.setContentHandler(myHandler);  
			try (InputStream stream = url.openStream())
			{
				InputSource iptSource = new InputSource(stream);  
				xr.parse(iptSource);  
			}
		} 
		catch (FactoryConfigurationError e)  
		{  
		    // Failures are recorded only in errMsg; the result flags stay false, so the public
		    // methods return null.
		    errMsg = "Internal Error - FactoryConfigurationError";
		}
		catch (MalformedURLException e)  
		{  
			errMsg = "Network Error - MalformedURLException";  
		} 
		catch (SAXException e)  
		{  
			errMsg = "Server Error - SAXException";  
		} 
		catch (ParserConfigurationException e) 
		{  
			errMsg = "Internal Error - ParserConfigurationException";  
		}
		catch (IOException e)
		{  
			errMsg = "Network Error - IOException";  
		}  
	}
	
	private void parseAddress(String addr)
	{
		// Spaces become + and # is dropped so the address fits the query string: " 12 Main St #4 "
		// becomes "12+Main+St+4".
		addr = addr.trim();
		addr = addr.replace(" ", "+");
		addr = addr.replace("#", "");
		
		String urlstr = addUrlString + addr + "&sensor=true";
		
		try 
		{  
			URL url = new URL(urlstr);  
			SAXParserFactory spf = SAXParserFactory.newInstance();  
			// the handler matches localName, which only a namespace-aware parser fills
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();  
			XMLReader xr = sp.getXMLReader();  
			try
			{
				// do not resolve external entities from the downloaded XML
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
			}
			GeoCoderHandler myHandler = new GeoCoderHandler();  
			xr.setContentHandler(myHandler);  
			try (InputStream stream = url.openStream())
			{
				InputSource iptSource = new InputSource(stream);  
				xr.parse(iptSource);  
			}
		} 
		catch (FactoryConfigurationError e)  
		{  
		    errMsg = "Internal Error - FactoryConfigurationError";
		}
		catch (MalformedURLException e)  
		{  
			errMsg = "Network Error - MalformedURLException";  
		} 
		catch (SAXException e)  
		{  
			errMsg = "Server Error - SAXException";  
		} 
		catch (ParserConfigurationException e) 
		{  
			errMsg = "Internal Error - ParserConfigurationException";  
		}
		catch (IOException e)
		{  
			errMsg = "Network Error - IOException";  
		}  
	}
  
	/**
	 * Collects each element's text and updates the outer object's fields at the end tag; as an
	 * inner class it writes postalCode, mlat, mlng and the flags directly.
	 */
	private class GeoCoderHandler extends DefaultHandler   
	{  
		private String contentStr = "";  
		private String tmpPC = "";
	  
		@Override  
		public void characters(char[] ch, int start, int length) throws SAXException  
		{  
			String str = new String(ch, start, length);  
			// Text can arrive in several chunks, so it is appended rather than assigned.
			contentStr += str;  
		}
	  
		@Override  
		public void endElement(String uri, String localName, String name) throws SAXException   
		{  
			// Each long_name is kept as a candidate; the first type element reading postal_code
			// promotes the candidate seen just before it, and pcSuc then stops further changes.
			if( !pcSuc && localName.equals("long_name"))
			{
				// tmp postal code
				tmpPC = contentStr;
			}
			else if( !pcSuc && localName.equals("type") && contentStr.equals("postal_code") )
			{
				// postal code
				postalCode = tmpPC;
				pcSuc = true;
			}
			else if( !locSuc && localName.equals("lat"))  
			{  
				// lat  
				mlat = Double.parseDouble(contentStr);  
			}
			else if( !locSuc && localName.equals("lng"))  
			{  
				// lng
				mlng = Double.parseDouble(contentStr);  
				// Only the first lat/lng pair in document order is kept, because locSuc is set
				// after lng and blocks later pairs.
				locSuc = true;
			}
			
			// Resetting after every end tag keeps one element's text from leaking into the next.
			contentStr = "";  
		}  
	  
		@Override  
		public void startElement(String uri, String localName,   
		                          String name, Attributes attributes)   
		                          throws SAXException   
		{  
			contentStr = "";  
		}   
	}
}
