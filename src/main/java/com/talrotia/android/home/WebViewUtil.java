package com.talrotia.android.home;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a page into a WebView and shows the loading view until the page is done.
 */
public class WebViewUtil {
	/**
	 * @param webView the view that shows the page
	 * @param loading the view shown while the page loads
	 * @param url the page
	 * @param isNormalPage true for an ordinary page (zoom, links open in the same view); false for
	 *            the start-up notice, which is shown fitted to the screen and not zoomed
	 */
	public static void handleWebView(WebView webView, final View loading, String url, final boolean isNormalPage) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Together with overview mode, the page is laid out at its own viewport width and zoomed
		// out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(isNormalPage);
		settings.setSupportZoom(isNormalPage);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading links itself. A normal page loads
				// the link in the same view; the start-up notice ignores link taps.
				if (isNormalPage) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (loading != null) {
					loading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}
		});
		// Shown before loadUrl so the loading view appears even before onPageStarted fires.
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
		webView.loadUrl(url);
	}
}
