/*
 * Shows one of three server-sorted top lists for the market type named by the "type" extra:
 * turnover, gainers or losers. Tabs and the refresh button call getData, which fetches and parses
 * the list over HTTP on a background thread. The result is handed to mHandler, which builds a new
 * MarketTop20Adapter on the UI thread. pageIndex tracks the selected tab, and the page number
 * passed on is pageIndex plus one.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.market.MarketFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class Market_Top20Stk extends Activity {

	ListView market_top_listview;
	ImageView market_top_turnover;
	ImageView market_top_gainers;
	ImageView market_top_losers;
	LinearLayout fullscreen_loading_style;
	LinearLayout footer;
	String urlString_turnover,urlString_up,urlString_down;
	/**
	 * 0 = turnover, 1 = gainers, 2 = losers.
	 */
	int pageIndex ;
    /**
     * Replaced whole by the fetch thread and read by the handler once its message arrives.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    MarketFormatter mf;
    int sreemWidth;
	TableRow  tablerow_fortest;
	ImageView refresh;
	TextView market_top_lasttitle;
	/**
	 * msg.what carries the page number (1 to 3) into the new adapter; loading is hidden and a
	 * fresh adapter is set on every fetch.
	 */
	Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fullscreen_loading_style.setVisibility(View.GONE);
            market_top_listview.setVisibility(View.VISIBLE);
            market_top_listview.setAdapter(new MarketTop20Adapter(Market_Top20Stk.this,listItem,sreemWidth,msg.what));
        }
};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_top20stk);
		
		 Intent intent = getIntent();
	     String type = intent.getStringExtra("type");
	     initUrl(type);
		footer = new LinearLayout(this);
		market_top_turnover = (ImageView)findViewById(R.id.market_top_turnover);
		market_top_gainers= (ImageView)findViewById(R.id.market_top_gainers);
		market_top_losers= (ImageView)findViewById(R.id.market_top_losers);
		market_top_lasttitle = (TextView)findViewById(R.id.market_top_lasttitle);
		market_top_listview =(ListView)findViewById(R.id.market_top_listview);
		fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		refresh = (ImageView) ((com.dorravio.android.dl.MarketMain)getParent()).findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		pageIndex = 0;
		// The footer is filled and attached here, before any adapter is set by the handler;
		// isSelectable false keeps it from taking clicks.
		addFooter();
		market_top_listview.addFooterView(footer,null,false);
		
		mf = new MarketFormatter();
		Display display = this.getWindowManager().getDefaultDisplay(); 
        sreemWidth = display.getWidth();
        tablerow_fortest = (TableRow) findViewById(R.id.tablerow_fortest);
        ((TextView)tablerow_fortest.getChildAt(0)).setWidth(sreemWidth*1/6);
        ((TextView)tablerow_fortest.getChildAt(1)).setWidth(sreemWidth*2/6);
        ((TextView)tablerow_fortest.getChildAt(3)).setWidth(sreemWidth*1/6);
        ((TextView)tablerow_fortest.getChildAt(4)).setWidth((int) (sreemWidth*1.2/6));
        
        // The first load is the turnover page.
        getData(1,urlString_turnover);
		
		market_top_turnover.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing; the refresh button
				// reloads it.
				if(pageIndex!=0){
					pageIndex = 0;
					market_top_turnover.setImageResource(R.drawable.tab_turnover_selected);
					market_top_gainers.setImageResource(R.drawable.tab_gainers_normal);
					market_top_losers.setImageResource(R.drawable.tab_losers_normal);
					market_top_lasttitle.setText(getResources().getString(R.string.turnover_other));
					getData(1,urlString_turnover);
				}
			}
		});
		market_top_gainers.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(pageIndex!=1){
					pageIndex = 1;
					market_top_turnover.setImageResource(R.drawable.tab_turnover_normal);
					market_top_gainers.setImageResource(R.drawable.tab_gainers_selected);
					market_top_losers.setImageResource(R.drawable.tab_losers_normal);
					market_top_lasttitle.setText(getResources().getString(R.string.changeper));
					getData(2,urlString_up);
				}
			}
		});
		market_top_losers.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(pageIndex!=2){
					pageIndex = 2;
					market_top_turnover.setImageResource(R.drawable.tab_turnover_normal);
					market_top_gainers.setImageResource(R.drawable.tab_gainers_normal);
					market_top_losers.setImageResource(R.drawable.tab_losers_selected);
					market_top_lasttitle.setText(getResources().getString(R.string.changeper));
					getData(3,urlString_down);
				}
			}
		});
		market_top_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item at the clicked position is taken as the stock code.
				String code = (String) ((Adapter)parent.getAdapter()).getItem(position);
				ConnectionTool.searching_code = code;
				ConnectionTool.jumpToQuote(getParent().getParent());

			}
			
		});
		refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (pageIndex) {
				case 0:
					getData(1,urlString_turnover);
					break;
				case 1:
					getData(2,urlString_up);
					break;
				case 2:
					getData(3,urlString_down);
					break;
				// An unknown index falls back to turnover.
				default:
					getData(1,urlString_turnover);
				}
				
			}
			
		});
	}
	/**
	 * Shows loading, then fetches and formats on a new thread and posts pageno to mHandler, so
	 * views are touched only on the UI thread.
	 */
	private void getData(final int pageno,final String url){
		market_top_listview.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		new Thread(){
			@Override
			public void run() {
				super.run();
				//1.get the string from the server
				//2.format the string into ArrayList<HashMap> structure
				listItem= mf.formatTop20(ConnectionTool.onlyTestForNewsGetFromHttpServer(url));
				mHandler.sendMessage(mHandler.obtainMessage(pageno)); 
			}
		}.start();
	}
	/**
	 * A null name leaves all three URLs null; an unknown name sets them to "". "stk" has no
	 * maintype, while "war" and "cbbc" add their own maintype.
	 */
	private void initUrl(String indexname) {
		String url = "";
		if(indexname!=null){
			url = this.getResources().getString(R.string.top20_up);
			if(indexname.equals("stk")){
				urlString_turnover = url+"?subtype=turnover";
				urlString_up = url+"?subtype=up";
				urlString_down = url+"?subtype=down";
			}else if(indexname.equals("war")){
				urlString_turnover = url+"?subtype=turnover&maintype=war";
				urlString_up = url+"?subtype=up&maintype=war";
				urlString_down = url+"?subtype=down&maintype=war";
			}else if(indexname.equals("cbbc")){
				urlString_turnover = url+"?subtype=turnover&maintype=cbbc";
				urlString_up = url+"?subtype=up&maintype=cbbc";
				urlString_down = url+"?subtype=down&maintype=cbbc";
			}else{
				urlString_turnover = "";
				urlString_up = "";
				urlString_down = "";
			}
		}
	}
	
	/**
	 * The last setGravity call, CENTER, replaces the earlier LEFT | CENTER_VERTICAL.
	 */
	public void addFooter(){
		
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		TextView footerTv = new TextView(this);
		footerTv.setTextSize(13);
		footerTv.setTextColor(getResources().getColor(R.color.Grey));
		footerTv.setText(getResources().getString(R.string.tip_market_dl15min1));
		footer.addView(footerTv,new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		footer.setGravity(Gravity.CENTER);
	}
}
