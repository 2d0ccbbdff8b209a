/*
 * Shows an "about us" page inside a web view under a titled header with a return button.
 * onCreateView inflates the shared website layout, and initViews sets the title from resources. It
 * then hands the web view, the loading overlay and the aboutus string resource to
 * WebViewUtil.handleWebView. The return button and the back key both go to MQS.backToPrePage, and
 * the two refresh hooks inherited from RefreshContentFragment are left empty.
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

public class AboutUsFrag extends RefreshContentFragment {
    private WebView mywebview;
    private View aboutUsView;

    RelativeLayout my_linearlayout_loading;
    Button newsContent_returnbutton;
    ProgressBar myprogressbar;
    PopupWindow popupWindow;
    TransTextView titleOne;
    View view;
    LinearLayout.LayoutParams params;
    String frompage;

    @Override
    public View onCreateView(LayoutInflater aboutUsInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means any layout parameters on the layout's root element
        // are not applied.
        aboutUsView= aboutUsInflater.inflate(R.layout.website,null);
        initViews(aboutUsView);
        return aboutUsView;
    }

    /**
     * Left empty, so refresh messages sent to this fragment change nothing on screen.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void _refresh(List<DataStruct> updateDataStructList) {

    }

    private void initViews(View aboutUsView){
        mywebview = (WebView) aboutUsView.findViewById(R.id.myWebView);
        titleOne = (TransTextView) aboutUsView.findViewById(R.id.title_one);
        titleOne.setText(MQS.overall_resources.getString(R.string.home_aboutus));
        my_linearlayout_loading = (RelativeLayout) aboutUsView.findViewById(R.id.fullscreen_linearlayout);
        // Passes the loading overlay together with the web view, so the overlay must be looked up
        // on the line above before this call.
        WebViewUtil.handleWebView(mywebview,my_linearlayout_loading, MQS.overall_resources.getString(R.string.aboutus),true);
        newsContent_returnbutton = (Button) aboutUsView.findViewById(R.id.newsContent_returnbutton);
        newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MQS.backToPrePage();
            }
        });

    }

    /**
     * Returns true after going back, which matches what the return button does.
     */
    @Override
    public boolean onBackPressed() {
        MQS.backToPrePage();
        return true;
    }

}
