/*
 * Declares a single callback that fills a NewsInfo from a raw data string.
 */
package com.talrotia.storage.structformatter.newsformatter;

import com.talrotia.storage.struct.newsstruct.NewsInfo;

public interface NewsFInterface {
	public void formatNews(NewsInfo aNewsStruct, String aData);
	
}
