/*
 * Shows an e-IPO prospectus page in a zoomable WebView, loading the URL from the
 * "eipo_prospectus_url" argument; without arguments or that key, the page stays blank. The
 * IPOMainFM comes from the constructor or, failing that, from the parent fragment. When one is
 * found, its title is set and the shared static re_back button is pointed at its removeFramgent.
 */
package com.telvezo.eipo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorravio.android.R;
import com.talrotia.android.ipo.IPOMainFM;

/**
 * Shows an e-IPO prospectus that is not a PDF (argument "eipo_prospectus_url") in a WebView over
 * the IPO screen; the IPO screen's back button closes it.
 */
public class EIPOProspectusFM extends Fragment {
	IPOMainFM ipoMainFM;
	WebView webView;

	public EIPOProspectusFM() {
	}

	public EIPOProspectusFM(IPOMainFM ipoMain) {
		ipoMainFM = ipoMain;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		// A plain WebViewClient keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setBuiltInZoomControls(true);
		String url = getArguments() == null ? null : getArguments().getString("eipo_prospectus_url");
		if (url != null)
			webView.loadUrl(url);
		// When the no-argument constructor was used, as on re-creation by the system, the parent
		// fragment is the only source of the IPO screen.
		if (ipoMainFM == null && getParentFragment() instanceof IPOMainFM)
			ipoMainFM = (IPOMainFM) getParentFragment();
		if (ipoMainFM != null) {
			ipoMainFM.setTitle(R.string.eiposubscription_button_prospectus);
			// re_back is static and shared, so this replaces whatever click listener the back
			// button had before.
			IPOMainFM.re_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ipoMainFM.removeFramgent();
				}
			});
		}
		return webView;
	}
}
