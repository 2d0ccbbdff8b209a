/*
 * Downloads XML feeds over HTTP for the current language setting and turns them into value
 * objects: a list of branch records, and a map of menu entries grouped by section. Both public
 * parsers build a URL from menuHost and the language, open it through getStreaming, and walk the
 * document with an XmlPullParser event loop. getStreaming keeps the connection in the shared
 * urlConnection field, and the calling parser disconnects it when it finishes; the field holds
 * only the latest connection. The menu parser first passes the stream through handleStream. Errors
 * are caught and printed, and network failures are reported to ProcessorController, so a failed
 * fetch yields an empty or partial result.
 */
package com.talrotia.android.xml;

import android.util.Xml;

import com.talrotia.global.SettingHandler;
import com.talrotia.processor.ProcessorController;
import com.talrotia.utilities.LoadConfig;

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

public class MapSiteMenuList {
	boolean start = false;
	/**
	 * Set by getStreaming and released by whichever parser made the call, so every fetch on one
	 * instance shares it.
	 */
	HttpURLConnection urlConnection = null;
	// host of the menu and branch XML (login.properties menu_host)
	static final String menuHost = LoadConfig.readValues("login.properties").get("menu_host");
	public List<MapSiteVO> parse(){
		List<MapSiteVO> list = new ArrayList<MapSiteVO>();
		MapSiteVO msvo = null;

		try {
			XmlPullParser parser = Xml.newPullParser();
			boolean done = false;	
			String menuUrl = "" ;
			// The sc and en settings get their own feeds; any other setting falls through to
			// branch_tc.
			if(SettingHandler.checkLan("sc"))
			{
				menuUrl = menuHost + "/xml/branch_sc.aspx";
			}
			else if(SettingHandler.checkLan("en"))
			{
				menuUrl = menuHost + "/xml/branch_en.aspx";
			}
			else
			{
				menuUrl = menuHost + "/xml/branch_tc.aspx";
			}

			InputStream in = getStreaming(menuUrl);	
			try {
				parser.setInput(in, "utf-8");
				int eventType = parser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT && !done) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// A Name tag starts a new record; Tel, Fax, Address, X and Y are written
						// to the record most recently started, so they rely on a Name having been
						// read first.
						if (parser.getName().equals("Name")){
							msvo = new MapSiteVO();
							msvo.setName(parser.nextText());
						}
						else if (parser.getName().equals("Tel")){
							msvo.setTel(parser.nextText());
						}
						else if (parser.getName().equals("Fax")){
							msvo.setFax(parser.nextText());
						}
						else if (parser.getName().equals("Address")){
							msvo.setAddress(parser.nextText());
						}
						else if (parser.getName().equals("X")){
							msvo.setX(parser.nextText());
						}
						else if (parser.getName().equals("Y")){
							msvo.setY(parser.nextText());
						}

						break;
					case XmlPullParser.END_TAG:
						// A closing Branch adds the current record; the null check skips a Branch
						// that closes before any Name has been seen.
						if (parser.getName().equals("Branch")&&msvo!=null){
							list.add(msvo);
						}

						break;
					}

					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();						
			} catch (IOException e) {
				e.printStackTrace();	
			} catch (Exception e) {
				e.printStackTrace();	
			} 
		} 
		finally {
			//close the connection at the end
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return list;
	}
	
	public HashMap<String, ArrayList<BSMenuListVO>> parseMenuList(){
		ArrayList<BSMenuListVO> listFinTV = new ArrayList<BSMenuListVO>();
		ArrayList<BSMenuListVO> listOthers = new ArrayList<BSMenuListVO>();
		// A key is added only for a section that actually appears, and the map holds the same list
		// objects, so items added after the put still appear in it.
		HashMap<String, ArrayList<BSMenuListVO>> map = new HashMap<String, ArrayList<BSMenuListVO>>();
		BSMenuListVO bsmlvo = null;
		boolean isFinTVSNow = false;
        boolean isOthersNow = false;
        boolean isNeedNext = true;

		XmlPullParserFactory pullParserFactory; 
		XmlPullParser parser = null; 
		try { 
			pullParserFactory = XmlPullParserFactory.newInstance(); 
			parser = pullParserFactory.newPullParser();
		} catch (XmlPullParserException e) { 
			e.printStackTrace(); 
		}
		boolean done = false;	
		String menuUrl = "" ;
		if(SettingHandler.checkLan("sc"))
		{
			menuUrl = menuHost + "/xml/android/menu_sc.aspx?vendor=sampleapp";
		}
		else if(SettingHandler.checkLan("en"))
		{
			menuUrl = menuHost + "/xml/android/menu_en.aspx?vendor=sampleapp";
		}
		else
		{
			menuUrl = menuHost + "/xml/android/menu_tc.aspx?vendor=sampleapp";
		}

		InputStream in = getStreaming(menuUrl);	
		// If the parser could not be created, the else branch only releases the connection and
		// stream, and an empty map is returned.
		if(parser != null){
			try {
				parser.setFeature(Xml.FEATURE_RELAXED, true);
				parser.setInput(handleStream(in), "utf-8");
				
				int eventType = parser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT && !done) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// The section is chosen by the value of the first attribute alone,
						// whatever that attribute is called.
						if (parser.getName().equals("MenuItem") && (parser.getAttributeValue(0) != null)) {
                            if (parser.getAttributeValue(0).equals("FinTV")) {
                                isFinTVSNow = true;
                                map.put("FinTV", listFinTV);
                            }
                            if (parser.getAttributeValue(0).equals("Others")) {
                                isOthersNow = true;
                                map.put("Others", listOthers);
                            }
                        }
                        // For example, inside a FinTV section, a Text of "A" followed by a Content
                        // whose first attribute is "url" and whose text is "B" gives one item with
                        // text A, type url and value B, added to listFinTV when Content closes.
                        if ((isFinTVSNow || isOthersNow)) {
                            // nextText() already moves the parser on, so the next call to next() is skipped
                            if (name.equals("Text")){
                                bsmlvo = new BSMenuListVO();
                                bsmlvo.setText(parser.nextText());
                                isNeedNext = false;
                                // After nextText the parser sits on the closing tag; reusing that
                                // event lets the END_TAG case see the closing Content and store
                                // the item, which a plain next() would step past.
                                eventType = parser.getEventType();
                            }
                            else if (name.equals("Content")){
                                bsmlvo.setType(parser.getAttributeValue(0));
                                bsmlvo.setValue(parser.nextText());
                                isNeedNext = false;
                                eventType = parser.getEventType();
                            }
                        }

						break;

					case XmlPullParser.END_TAG:
                        if (parser.getName().equals("Content")&& bsmlvo != null){
                            // If both flags are set, the item goes to FinTV only.
                            if (isFinTVSNow) {
                                listFinTV.add(bsmlvo);
                            } else {
                                if (isOthersNow) {
                                    listOthers.add(bsmlvo);
                                }
                            }
                            bsmlvo = null;
                        }else{
                            // A closing Items ends the current section, so Text and Content tags
                            // outside a FinTV or Others section are ignored.
                            if (parser.getName().equals("Items")) {
                                isFinTVSNow = false;
                                isOthersNow = false;
                            }
                        }

						break;
					}

					if(isNeedNext){
                        eventType = parser.next();
                    }else{
                        isNeedNext = true;
                    }
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();						
			} catch (IOException e) {
				e.printStackTrace();	
			} catch (Exception e) {
				e.printStackTrace();	
			} 
			finally {
				//close the connection at the end
				if (urlConnection != null)
					urlConnection.disconnect();
				// This is still the network stream from getStreaming, because handleStream's
				// reassignment of its parameter does not change this variable.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			if (urlConnection != null)
				urlConnection.disconnect();
			
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}
	
	// Copies the stream into memory, dropping CR/LF bytes that come before the first other byte
	private InputStream handleStream(InputStream in) {	
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
          char cr = '\r';
          char nl = '\n';
            // The outer loop repeats only while the leading bytes are CR or LF; the first other
            // byte is kept, and the inner loop then copies the rest. Whitespace before an XML
            // declaration is not allowed in XML, which is what stripping it avoids.
            while (true) {
                byte bi = (byte) in.read();
                if (bi != -1) {
                    if (bi == nl || bi == cr) {
                        continue;
                    }
                    bo.write(bi);
                }

                while (true) {
                    byte b = (byte) in.read();
                    if (b != -1) {
                        bo.write(b);
                    } else {
                        // The parameter is swapped for the in-memory copy only on reaching end of
                        // stream; if a read throws, the original stream is returned, already
                        // advanced past the bytes consumed.
                        byte[] bs = bo.toByteArray();
                        in = new ByteArrayInputStream(bs);
                        break;
                    }
                }
                break;
            }
        }catch (IOException e) {
			e.printStackTrace();
		}finally {
		
		try {
			bo.flush();
			bo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}			}
		
		return in;
	}
		
	/**
	 * Returns null on any failure, after reporting it through processNetError with code 2.
	 * urlConnection may already be set at that point, so callers still disconnect it.
	 */
	public InputStream getStreaming(String urlString) {
		InputStream in =  null;
		try{
		URL url = new URL(urlString);
		urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setDoInput(true);
		urlConnection.connect();
		 in = urlConnection.getInputStream();
		}
		catch(MalformedURLException mue){
			mue.printStackTrace();
			ProcessorController.processNetError(2, "");
		}
		catch(FileNotFoundException fne){
			System.err.println("Cant get data from :"+urlString);
			ProcessorController.processNetError(2, "");
		}
		catch(NoRouteToHostException ne)
		{
			System.err.println(" No route to host :"+urlString);
			ProcessorController.processNetError(2, "");
		}
		catch(IOException ie){
			ie.printStackTrace();
			ProcessorController.processNetError(2, "");
		}catch(Exception e){
			e.printStackTrace();
			ProcessorController.processNetError(2, "");
		}
		return in;
	}
}
