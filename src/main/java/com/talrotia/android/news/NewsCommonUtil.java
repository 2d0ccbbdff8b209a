package com.talrotia.android.news;

import com.talrotia.android.ipo.IPOMainFM;
import com.talrotia.global.MQS;

public class NewsCommonUtil {

	/**
	 * Set elsewhere; only read through this class.
	 */
	public static int whichBase;//which side base fragment has been implemented
	public static String news_ID = null;
	public static String news_time = null;
	public static int textSizeLevel = 0;//initial level
	public static float textSize  = 18 * MQS.resize;//initial size
	/**
	 * NewsMain and IpoMain share values with Talrotia and COMMENT, so the meaning of 1 or 2 depends
	 * on which field it is compared to.
	 */
	public final static int Talrotia = 1;
	public final static int NewsMain = 1;
	public final static int COMMENT = 2;
	public final static int RUMOR = 3;
	public final static int IpoMain = 2;
	public static int author_id = 0;
	public static int whichRefresh;//which frag need refresh
	public static String news_type;
	
	public static int getBaseFragMentName(){
		//which base is current
		MQS.currentMainFragment.getClass().getName();
		// Stays -1 when the current main fragment is neither news nor IPO.
		int FragmentName = -1;
		if(MQS.currentMainFragment instanceof NewsMainFM)//if current main fragment is news
		{
			FragmentName = NewsMain;
		}
		else if(MQS.currentMainFragment instanceof IPOMainFM)//if current main fragment is ipo
		{
			FragmentName = IpoMain;
		}

		return FragmentName;
	}
}
