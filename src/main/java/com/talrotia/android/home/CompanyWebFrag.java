/*
 * Shows the company website in a web view under a titled header with a return button. onCreateView
 * inflates the shared website layout, and initViews puts the menu_website title on the header. It
 * then passes the web view, its loading overlay and the website string resource to
 * WebViewUtil.handleWebView. The return button and the back key both call MQS.backToPrePage, and
 * the refresh hooks from RefreshContentFragment do nothing.
 */
package com.talrotia.android.home;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

public class CompanyWebFrag  extends RefreshContentFragment {
    private WebView mywebview;
    private View companyWebsiteView;

    RelativeLayout my_linearlayout_loading;
    Button newsContent_returnbutton;
    ProgressBar myprogressbar;
    PopupWindow popupWindow;
    TransTextView title_one;
    View view;
    LinearLayout.LayoutParams params;
    String frompage;


    @Override
    public View onCreateView(LayoutInflater companyWebsiteInflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout parameters on the layout's root element are ignored.
        companyWebsiteView= companyWebsiteInflater.inflate(R.layout.website,null);
        initViews(companyWebsiteView);
        return companyWebsiteView;
    }

    /**
     * Empty, so refresh messages leave this page unchanged.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void _refresh(List<DataStruct> updateDataStructList) {

    }

    private void initViews(View companyWebsiteView){
        mywebview = (WebView) companyWebsiteView.findViewById(R.id.myWebView);
        title_one = (TransTextView) companyWebsiteView.findViewById(R.id.title_one);
        title_one.setText(MQS.overall_resources.getString(R.string.menu_website));
        my_linearlayout_loading = (RelativeLayout) companyWebsiteView.findViewById(R.id.fullscreen_linearlayout);
        // The loading overlay is passed in with the web view, so it has to be found before this
        // call.
        WebViewUtil.handleWebView(mywebview,my_linearlayout_loading, MQS.overall_resources.getString(R.string.website),true);
        newsContent_returnbutton = (Button) companyWebsiteView.findViewById(R.id.newsContent_returnbutton);
        newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MQS.backToPrePage();
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        // Returns true once it has navigated back, just as the return button does.
        MQS.backToPrePage();
        return true;
    }
}
