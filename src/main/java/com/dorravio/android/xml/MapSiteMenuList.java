/*
 * Downloads XML from an endpoint chosen by the current language (sc, en, otherwise tc) and turns
 * it into value objects with a pull parser. parse yields MapSiteVO records, each added when a
 * Branch element closes. parseMenuList groups BSMenuListVO entries under the map keys "FinTV" and
 * "Others". Both methods fetch through getStreaming, which keeps the opened connection in the
 * urlConnection field so their finally blocks can disconnect it. Network and parse failures are
 * printed or reported rather than thrown, so callers get an empty or partial result.
 */
package com.dorravio.android.xml;

import android.util.Xml;

import com.dorravio.android.ConnectionTool;
import com.talrotia.processor.ProcessorController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MapSiteMenuList
{
	/**
	 * Holds the connection most recently opened by getStreaming; each fetch overwrites it, and the
	 * parse method that made the fetch disconnects it.
	 */
	HttpURLConnection urlConnection = null;
	boolean start = false;
	public MapSiteMenuList()
	{
	}

	/**
	 * Any exception while parsing is caught and printed, so the caller receives the branches
	 * completed so far, possibly none.
	 */
	public List<MapSiteVO> parse()
	{

		List<MapSiteVO> list = new ArrayList<MapSiteVO>();
		MapSiteVO msvo = null;

		XmlPullParser parser = Xml.newPullParser();

		String sWebServer = "";
		if (ConnectionTool.checkLan("sc")) {
			sWebServer = "http://menu-host.example/xml/branch_sc.aspx";//简
		} else if (ConnectionTool.checkLan("en")) {
			sWebServer = "http://menu-host.example/xml/branch_en.aspx";//英
		} else {
			sWebServer = "http://menu-host.example/xml/branch_tc.aspx";//繁
		}

		InputStream in = getStreaming(sWebServer);
		try
		{
			parser.setInput(in,"utf-8");
			int eventType = parser.getEventType();

			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if (tag.equals("Name"))
						{
							// a new branch record starts at its Name tag
							msvo = new MapSiteVO();
							msvo.setName(parser.nextText());
						}
						else if (tag.equals("Tel"))
						{
							// Tel, Fax, Address, X and Y fill the record opened by the latest
							// Name, so each must follow a Name.
							msvo.setTel(parser.nextText());
						}
						else if (tag.equals("Fax"))
						{
							msvo.setFax(parser.nextText());
						}
						else if (tag.equals("Address"))
						{
							msvo.setAddress(parser.nextText());
						}
						else if (tag.equals("X"))
						{
							msvo.setX(parser.nextText());
						}
						else if (tag.equals("Y"))
						{
							msvo.setY(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						// A record is added only when its Branch closes, so a Branch cut off by
						// the end of the stream is dropped.
						if (parser.getName().equals("Branch"))
						{
							if(msvo != null)	list.add(msvo);
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		return list;
	}

	/**
	 * A MenuItem whose first attribute is "FinTV" or "Others" opens that section and registers its
	 * list, so a section absent from the XML gets no key. Inside a section, Text starts a record
	 * and Content sets its type from its first attribute and its value from its text. The record
	 * joins the section's list when Content closes, and an Items end tag closes the section.
	 */
	public HashMap<String, ArrayList<BSMenuListVO>> parseMenuList()
	{
		ArrayList<BSMenuListVO> listFinTV = new ArrayList<BSMenuListVO>();
		ArrayList<BSMenuListVO> listOthers = new ArrayList<BSMenuListVO>();
		HashMap<String, ArrayList<BSMenuListVO>> map = new HashMap<String, ArrayList<BSMenuListVO>>();
		BSMenuListVO bsmlvo = null;

		boolean isFinTVSNow = false;
		boolean isOthersNow = false;
		boolean isNeedNext = true;
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
		}
		catch (XmlPullParserException e1)
		{
			e1.printStackTrace();
		}

		String sWebServer;
		String vendor = "?vendor=talrotia";
		if (ConnectionTool.checkLan("sc")) {
			sWebServer = "http://menu-host.example/xml/android/menu_sc.aspx"+vendor;//简
		} else if (ConnectionTool.checkLan("en")) {
			sWebServer = "http://menu-host.example/xml/android/menu_en.aspx"+vendor;//英
		} else {
			sWebServer = "http://menu-host.example/xml/android/menu_tc.aspx"+vendor;//繁
		}
		final InputStream in = getStreaming(sWebServer);
		if (parser!=null) {
			try 
			{
				parser.setInput(handleStream(in),"utf-8");
				int eventType = parser.getEventType();
				boolean done = false;
				while (eventType != XmlPullParser.END_DOCUMENT && !done)
				{
					switch (eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if (tag.equals("MenuItem")) {
								// MenuItem must carry at least one attribute; with none the parser
								// throws and the outer catch stops parsing, leaving the map built
								// so far.
								if (parser.getAttributeValue(0)!=null) {
									if (parser.getAttributeValue(0).equals("FinTV")) {
										isFinTVSNow = true;
										map.put("FinTV", listFinTV);
									}
									if (parser.getAttributeValue(0).equals("Others")) {
										isOthersNow = true;
										map.put("Others", listOthers);
									}
								}
							}
							if (isFinTVSNow || isOthersNow) {
								if (tag.equals("Text")) {
									bsmlvo = new BSMenuListVO();
									bsmlvo.setText(parser.nextText());
									isNeedNext = false;
									// nextText() already moved to the END_TAG; handle it without calling next()
									eventType = parser.getEventType();
									break;
								} else if(tag.equals("Content")) {
									bsmlvo.setType(parser.getAttributeValue(0));
									bsmlvo.setValue(parser.nextText());
									isNeedNext = false;
									// nextText() already moved to the END_TAG; handle it without calling next()
									eventType = parser.getEventType();
									break;
								}
							}
							break;
						case XmlPullParser.END_TAG:
							tag = parser.getName();
							if (tag.equals("Content")) {
								if (bsmlvo!=null) {
									if (isFinTVSNow) {
										listFinTV.add(bsmlvo);
									} else if (isOthersNow) {
										listOthers.add(bsmlvo);
									}
									bsmlvo = null;
								}
							} else if (tag.equals("Items")) {
								isFinTVSNow = false;
								isOthersNow = false;
							}
							break;
					}
					// For <Text>A</Text><Content type="x">B</Content>, the Content end tag reached
					// by nextText() is what adds the record. Calling next() here would consume
					// that end tag and lose the record.
					if (isNeedNext) {
						eventType = parser.next();
					} else {
						isNeedNext = true;
					}
				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (urlConnection != null) urlConnection.disconnect();
				if (in != null) {
					try
					{
						in.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		} else {
			if (urlConnection != null) urlConnection.disconnect();
			if (in != null) {
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	/**
	 * Copies the whole stream into memory, dropping line feeds (10) and carriage returns (13)
	 * before the first other byte. For example "\r\n<?xml" becomes "<?xml", since XML requires its
	 * declaration to come first. On a read error it returns the original stream instead.
	 */
	private InputStream handleStream(InputStream in) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte currentByte;
		// only line breaks before the first content byte are dropped
		boolean skippingLineBreaks = true;
		try {
			while ((currentByte = (byte) in.read()) != -1) {
				if(skippingLineBreaks && (currentByte==10||currentByte==13))
				{
					continue;
				}
				skippingLineBreaks = false;
				baos.write(currentByte);
			}
			baos.flush();
			byte[] b = baos.toByteArray();

			return new ByteArrayInputStream(b);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return in;
	}

	/**
	 * Opens the URL and returns its response stream, or null on any failure. Each failure is
	 * logged and reported through ProcessorController.processorNetError before returning, so
	 * callers must cope with a null stream.
	 */
	public InputStream getStreaming(String urll)
	{
		InputStream in = null;
		try
		{
			URL url = new URL(urll);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			in = urlConnection.getInputStream();
		} catch (MalformedURLException e1)
		{
			e1.printStackTrace();
			ProcessorController.processorNetError(2);
		} catch (FileNotFoundException fe)
		{
			// HttpURLConnection's getInputStream raises this for an HTTP error status such as 404.
			System.err.println("Cant get data from :" + urll);
			ProcessorController.processorNetError(2);
		} catch (NoRouteToHostException re)
		{
			System.err.println(" No route to host :" + urll);
			ProcessorController.processorNetError(2);
		} catch (IOException e)
		{
			e.printStackTrace();
			ProcessorController.processorNetError(2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ProcessorController.processorNetError(2);
		}
		return in;
	}

}
