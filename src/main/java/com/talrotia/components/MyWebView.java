package com.talrotia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView used in layouts by class name (company information pages).
 */
public class MyWebView extends WebView {
	public MyWebView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
