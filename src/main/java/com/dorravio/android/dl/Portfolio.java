/*
 * Shows a two-tab list of stock quotes, recent searches or the watch list, under an index bar for
 * HSI, AOI and CEI. Tab changes, the refresh button and onResume all go through initPortfolioCodes
 * and then sendRequest. sendRequest fetches data on background threads, which post numbered
 * messages to mHandler; mHandler updates the views on the UI thread. portfolioCodes fixes row
 * order, and resultMap holds each row's display values keyed by code. A Timer alternates the AOI
 * and CEI panels. In edit mode, watch-list rows can be dragged or deleted, and the new order is
 * saved when editing finishes.
 */
package com.dorravio.android.dl;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.Keyboard_Activity;
import com.dorravio.android.R;
import com.dorravio.android.portfolio.DLPortfolioFormatter;
import com.talrotia.components.TouchInterceptor;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Portfolio extends ListActivity {
    /**
     * Selects the data source: 0 loads ConnectionTool.searchCodeHistory (recent tab), anything
     * else loads ConnectionTool.watchListCode; editing controls appear only when it is 1.
     */
    int pageIndex;	
    View footer;
    
    /**layout control*/
    ImageView search_recent_btn;
    ImageView mywatchlist_btn;
    ImageView mywatch_searchImage;
    ImageView edit_mywatch;
    Button    edit_finish;
    ImageView refresh;
    ImageView index_imageview;
    LinearLayout fullscreen_loading_style;
    
    TextView tip_indexbar_dl15min;
    TextView tip_portfolio_timestamp;
    TextView tip_portfolio_datafrometnet;
    /**
     * indexbar
     */
    TextView index_hsi_title,nominal,change;
    TextView index_aoi_title,turnover;    
    TextView index_cei_title,index_cei_nominal,index_cei_change;
    TextView index_qizhi_title,index_qizhi_nominal,index_qizhi_change;
    TextView index_hqi_title,index_hqi_nominal,index_hqi_change;
   
    LinearLayout hsi_linearlayout,aoi_linearlayout,cei_linearlayout,qizhi_linearlayout,hqi_linearlayout;    
    /**
     * Pause state of the index bar rotation: 1 means the timer runs and the pause icon shows, 2
     * means it is stopped and the play icon shows.
     */
    private int m = 1;
	/**an adapter*/
	MyAdapter adapter;
	TouchInterceptor list;
	List<String> arrayText;	
	
	/**
	 * Row order of the list; the adapter counts and binds rows from this list, and drag or delete
	 * edits only this list.
	 */
	List<String> portfolioCodes = new ArrayList<String>();
		
	String code_hsi_aoi_cei;
	String Timestamp_pre;
	
	String _code ="1";
	/**
	 * True while edit mode is on; getView reads it to show the delete and drag icons.
	 */
	Boolean isShow = false;
	
	/**
	 * Each code in portfolioCodes must have an entry here, because getView dereferences the
	 * lookup; initPortfolioCodes creates a blank entry per code before any data arrives.
	 */
	Map<String,DataStruct> resultMap = new HashMap<String,DataStruct>();
	boolean judgeWhetherNeedRefresh = false;
	
	/**
	 * Query suffix built by initPortfolioCodes, for example "?code=5,700", appended to the
	 * portfolio URL.
	 */
	String param = "";	
	String Timestamp = "--";
	
	DLPortfolioFormatter dlpf;
	ArrayList<HashMap<String, String>> listItem;
	ArrayList<Object> totalList;
    ArrayList<HashMap<String, String>> listItemIndexbar;
    public static ArrayList<QuoteQueue> quoteQueueList;
    
    /**
     * Set when rows are reordered or deleted, so finishing an edit sends the list to the server
     * only if something changed.
     */
    boolean hasEdit;
    
    private TouchInterceptor.DropListener mDropListener =
        new TouchInterceptor.DropListener() {
            // Moves one code to a new index; for codes [A,B,C], drop(0,2) removes A to get [B,C],
            // then inserts it at 2 to give [B,C,A].
            public void drop(int from, int to) {
                if(from != to){               
                	String item = portfolioCodes.get(from);
            		portfolioCodes.remove(item);
            		portfolioCodes.add(to, item);
            		
            		hasEdit = true;
            		adapter.notifyDataSetChanged();                
                }
            }
    };
  
    private TouchInterceptor.RemoveListener mRemoveListener = 
        new TouchInterceptor.RemoveListener() {
            public void remove(int which) {
                
            }
    };
	
	
	/**
	 * The list view is fetched before addFooter because that method attaches the footer to it, and
	 * addFooter also sets Timestamp_pre and tip_portfolio_timestamp, which later handlers read.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protfolio_main);			
		pageIndex = 1;
		hasEdit = false;
		
		list = (TouchInterceptor) getListView();	
		addFooter();		
		getText();
		
		search_recent_btn = (ImageView)findViewById(R.id.search_recent_btn);
		mywatchlist_btn = (ImageView)findViewById(R.id.mywatchlist_btn);
		mywatch_searchImage = (ImageView)findViewById(R.id.mywatch_searchImage);
		edit_mywatch = (ImageView) findViewById(R.id.edit_mywatch);
		edit_finish = (Button) findViewById(R.id.edit_finish);
		refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
	    fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
	    
	    
	    index_hsi_title = (TextView)findViewById(R.id.index_hsi_title);
	    nominal = (TextView)findViewById(R.id.nominal);
	    change = (TextView)findViewById(R.id.change);	   
	    index_aoi_title = (TextView)findViewById(R.id.index_aoi_title);
	    turnover = (TextView)findViewById(R.id.turnover);
	    
	    index_cei_title = (TextView)findViewById(R.id.index_cei_title);
	    index_cei_nominal = (TextView)findViewById(R.id.index_cei_nominal);
	    index_cei_change = (TextView)findViewById(R.id.index_cei_change);	
	    index_qizhi_title = (TextView)findViewById(R.id.index_qizhi_title);
	    index_qizhi_nominal = (TextView)findViewById(R.id.index_qizhi_nominal);
	    index_qizhi_change = (TextView)findViewById(R.id.index_qizhi_change);	
	    index_hqi_title = (TextView)findViewById(R.id.index_hqi_title);
	    index_hqi_nominal = (TextView)findViewById(R.id.index_hqi_nominal);
	    index_hqi_change = (TextView)findViewById(R.id.index_hqi_change);	 
	    index_imageview = (ImageView)findViewById(R.id.index_imageview);	
	    
	    hsi_linearlayout = (LinearLayout)findViewById(R.id.hsi_linearlayout);
	    aoi_linearlayout = (LinearLayout)findViewById(R.id.aoi_linearlayout);
	    cei_linearlayout = (LinearLayout)findViewById(R.id.cei_linearlayout);
	    qizhi_linearlayout = (LinearLayout)findViewById(R.id.qizhi_linearlayout);
	    hqi_linearlayout = (LinearLayout)findViewById(R.id.hqi_linearlayout);
	    
	    // Only the HSI panel starts visible; timer messages 1 and 2 later alternate the AOI and
	    // CEI panels.
	    aoi_linearlayout.setVisibility(View.GONE);
	    cei_linearlayout.setVisibility(View.GONE);
	    qizhi_linearlayout.setVisibility(View.GONE);
	    hqi_linearlayout.setVisibility(View.GONE);
	    
	    // One params object sized to 2.4/5 of ConnectionTool.ScreenWidth is shared by three
	    // panels; for a width of 480 that is 230 pixels each.
	    LinearLayout.LayoutParams params =new LinearLayout.LayoutParams((int)(ConnectionTool.ScreenWidth*2.4/5), ViewGroup.LayoutParams.WRAP_CONTENT);
	    hsi_linearlayout.setLayoutParams(params);
	    aoi_linearlayout.setLayoutParams(params);
	    cei_linearlayout.setLayoutParams(params);
	    
	    // Toggles rotation and stores the state in ConnectionTool.isPaused_logout, so onResume can
	    // restore the play icon and the last panel shown.
	    index_imageview.setOnClickListener(new OnClickListener() {			
			public void onClick(View arg0) {
				if(m==1){
					ConnectionTool.isPaused_logout = true;
					m=2;
					index_imageview.setImageResource(R.drawable.indexbar_play);
					stopTimer();
				}else{
					ConnectionTool.isPaused_logout = false;
					m=1;							
					index_imageview.setImageResource(R.drawable.indexbar_pause);							
					startTimer();
				}				
			}
		});
	   		
	   
	    tip_indexbar_dl15min = (TextView)findViewById(R.id.tip_indexbar_dl15min);	    
	    
	    
	    quoteQueueList = new ArrayList<QuoteQueue>();
	
	    
	    adapter = new MyAdapter();
		setListAdapter(adapter);	
		
		
		// The footer is removed while editing and put back when editing finishes; hasEdit is reset
		// so only changes made in this session count.
		edit_mywatch.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {	
				changeEditState(true);
				hasEdit = false;
				list.removeFooterView(footer);
			}
		});	
		
		// Saves the edited order only when something changed; if every row was deleted, no request
		// follows, so the footer text is reset here.
		edit_finish.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {					
				list.addFooterView(footer, null, false);
				changeEditState(false);
				if(hasEdit){
					ConnectionTool.editWatchList(portfolioCodes);
					hasEdit = false;	
					if(portfolioCodes.size()<=0){
						tip_portfolio_timestamp.setText(Timestamp_pre+"--");
					}
				}
			}
		});
		
		
		list.setDropListener(mDropListener);
                
        // Column widths are fifths of the screen: 1.7+1+1.1+1.2 fills all five; for width 480 they
        // come to 163, 96, 105 and 115, matching the widths getView gives each row.
        sreemWidth = this.getWindowManager().getDefaultDisplay().getWidth();	
        
        tablerow_fortest = (TableRow)findViewById(R.id.tablerow_fortest);
        ((TextView)tablerow_fortest.getChildAt(0)).setWidth((int)(sreemWidth*1.7/5));		
      	((TextView)tablerow_fortest.getChildAt(1)).setWidth((int)(sreemWidth*1/5));		
      	((TextView)tablerow_fortest.getChildAt(2)).setWidth((int)(sreemWidth*1.1/5));
      	((TextView)tablerow_fortest.getChildAt(3)).setWidth((int)(sreemWidth*1.2/5));	
        
      	
      	
      	
      	// The footer is re-added only if edit mode had removed it, so it is never added twice;
      	// both edit buttons are hidden because editing applies only to the watch list.
      	search_recent_btn.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if(pageIndex !=0){
					if(list.getFooterViewsCount()<=0){
						list.addFooterView(footer, null, false);
					}
					judgeWhetherNeedRefresh = false;
					search_recent_btn.setImageResource(R.drawable.tab_recent_selected);
					mywatchlist_btn.setImageResource(R.drawable.tab_watch_normal);
					edit_mywatch.setVisibility(View.GONE);
					edit_finish.setVisibility(View.GONE);
					changePageIndex(0);		
					
				}		
			}
		});
      	
      	
      	// changeEditState(false) leaves edit mode before the watch list reloads; an empty list
      	// sends no request, so the timestamp shows "--".
      	mywatchlist_btn.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if(pageIndex !=1){
					judgeWhetherNeedRefresh = false;
					search_recent_btn.setImageResource(R.drawable.tab_recent_normal);
					mywatchlist_btn.setImageResource(R.drawable.tab_watch_selected);									
					changeEditState(false);					
					changePageIndex(1);
					if(portfolioCodes.size()<=0){
						tip_portfolio_timestamp.setText(Timestamp_pre+"--");
					}
				}		
			}
		});
      	
      	// Taps are ignored while the first row's drag icon is visible, which means edit mode;
      	// position checks against portfolioCodes size skip the footer row.
      	list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(arg0.getChildAt(0) == null || arg0.getChildAt(0).findViewById(R.id.drag_icon).getVisibility()!=View.VISIBLE){
					if(arg2<portfolioCodes.size()){
						/******get stock number or stock code*****/
				        String code = portfolioCodes.get(arg2);
				        
				        ConnectionTool.searching_code = code;	    
				        ConnectionTool.jumpToQuote(getParent());	        
					}
			    }		  				         
			}
      	 });
      	
      	// Opens the keyboard screen for code entry; the result is handled in onActivityResult.
      	mywatch_searchImage.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
					Intent intent = new Intent(Portfolio.this,Keyboard_Activity.class);				
					startActivityForResult(intent,0);	
				}		
		});
           
      	// A manual refresh reloads both the index bar and the quotes, because sendRequest(true)
      	// also starts the index-bar thread.
      	refresh.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				judgeWhetherNeedRefresh = true;
				sendRequest(true);						
			}
		});
      	
      	
      	
      	dlpf = new DLPortfolioFormatter();
      	listItem = new ArrayList<HashMap<String, String>>();      	   
        totalList = new ArrayList<Object>();
        listItemIndexbar = new ArrayList<HashMap<String,String>>();

        // Comma-separated index codes sent as the code parameter of the index-bar request.
        code_hsi_aoi_cei = "HSI,AOI,CEI";
        
        tip_indexbar_dl15min.setVisibility(View.GONE);
        
        // Sets the AOI title's layout weight to zero on its existing params object.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) index_aoi_title.getLayoutParams();
        ll.weight = (float) 0.0;     
        
        ConnectionTool.changeImageViewMatrix(this, 
        		R.drawable.tab_recent_normal, (float) 0.0, (float) 0.0, search_recent_btn,mywatchlist_btn);
      	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Only RESULT_OK opens the quote screen, through the parent activity; other results leave
		// this screen unchanged.
		switch(resultCode){
		case RESULT_OK:
			ConnectionTool.jumpToQuote(getParent());
			break;
		}			
	}
	
	Timer timer;
	/**
	 * Runs on the Timer's thread, so it only posts messages to mHandler; after 1 s and then every
	 * 2 s it steps ConnectionTool.i_logout 1→2→1, and the handler shows CEI on 2 and AOI on 1.
	 */
	private void startTimer(){		
		  timer = new Timer();
		  timer.scheduleAtFixedRate(new TimerTask() {					
				public void run() {		
							ConnectionTool.i_logout++;
							if(ConnectionTool.i_logout>2){
								ConnectionTool.i_logout =1;
							}
							Message message = new Message();
							message.what = ConnectionTool.i_logout;
							mHandler.sendMessage(message);
				}
			},1000,2000);	
	}
	
	/**
	 * Safe to call repeatedly; a cancelled Timer cannot be reused, so startTimer always creates a
	 * new one.
	 */
	private void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	/**
	 * initPortfolioCodes must run first, because sendRequest reads portfolioCodes and param.
	 */
	private void changePageIndex(int index){
		pageIndex = index;
		initPortfolioCodes();	
		sendRequest(false);
	}
	
	/**
	 * Redraws all rows so getView can switch icons according to the new flag.
	 */
	private void changeEditState(boolean isShow){
		this.isShow = isShow;	
		if(this.isShow){
			edit_mywatch.setVisibility(View.GONE);
			edit_finish.setVisibility(View.VISIBLE);
		}else{
			edit_mywatch.setVisibility(View.VISIBLE);
			edit_finish.setVisibility(View.GONE);
		}			
		adapter.notifyDataSetChanged();
	}
	   
	/**
	 * Binds row views from portfolioCodes and resultMap; getItem returns just the position.
	 */
	class MyAdapter extends BaseAdapter{
		Context mContext;		
		private LayoutInflater	mInflater;		
		
		public MyAdapter() {
			mInflater = getLayoutInflater();
		}
		
		public int getCount() {			
			return portfolioCodes.size();
		}

		public Object getItem(int position) {			
			return position;
		}

		public long getItemId(int position) {			
			return position;
		}
		
		/**
		 * Uses the ViewHolder tag so recycled rows skip findViewById; column widths are set only
		 * on inflation because recycled views keep them.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {	
			ViewHolder holder;
			final int inner_position = position;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.portfolio_list_layout, null);
				holder = new ViewHolder();
				holder.delete_icon = (ImageView)convertView.findViewById(R.id.delete_icon);
				holder.code = (TextView)convertView.findViewById(R.id.code);
				holder.nominal = (TextView)convertView.findViewById(R.id.nominal);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.change = (TextView)convertView.findViewById(R.id.change);
				holder.change_per = (TextView)convertView.findViewById(R.id.change_per);
				holder.drag_icon = (ImageView)convertView.findViewById(R.id.drag_icon);
				convertView.setTag(holder);
				
				holder.name.setWidth((int)(sreemWidth*1.7/5));		
				holder.nominal.setWidth((int)(sreemWidth*1/5));		
				holder.change.setWidth((int)(sreemWidth*1.1/5));
				holder.change_per.setWidth((int)(sreemWidth*1.2/5));
				
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			String code = portfolioCodes.get(position);
			// The lookup has no null check, so this relies on initPortfolioCodes having created an
			// entry for every code.
			DataStruct ds = resultMap.get(code);
			
			holder.code.setText(ds.getCode());
			holder.name.setText(ds.getName());
			holder.nominal.setText(ds.getNominal());
			holder.change.setText(ds.getChange());
			holder.change_per.setText(ds.getChange_per());
			// Colours the nominal price from the sign of the change text; a blank change falls
			// back to black.
			if(ds.getChange()!=null&&!ds.getChange().equals("")){
				holder.nominal.setTextColor(ColorArrowUtil.
						getCurrentColorInt(Portfolio.this, ds.getChange(), R.color.black));// nominal color
			}else{
				holder.nominal.setTextColor(getResources().getColor(R.color.black));
			}
			
			// Hides change_per to make room for the icons; the delete listener is rebound on every
			// getView, so after notifyDataSetChanged each row removes its current position.
			if(isShow&&pageIndex==1){
				holder.delete_icon.setVisibility(View.VISIBLE);
				holder.drag_icon.setVisibility(View.VISIBLE);
				holder.change_per.setVisibility(View.GONE);
				holder.delete_icon.setOnClickListener(new OnClickListener() {				
					public void onClick(View v) {			
							portfolioCodes.remove(inner_position);
							adapter.notifyDataSetChanged();				
						    hasEdit = true;
						    Log.e("adapter",String.valueOf(inner_position));
					}
				});
			}else{
				holder.delete_icon.setVisibility(View.GONE);
				holder.drag_icon.setVisibility(View.GONE);
				holder.change_per.setVisibility(View.VISIBLE);
			}
			return convertView;
		}		
	}
	
	private class ViewHolder{
		ImageView delete_icon;
		TextView code;
		TextView nominal;
		TextView name;
		TextView change;
		TextView change_per;
		ImageView drag_icon;
	}
	
	/**
	 * add ListFooter
	 */
	private void addFooter(){
		// Prefix shared by every timestamp text; the footer shows it followed by Timestamp or
		// "--".
		Timestamp_pre = getResources().getString(R.string.tip_portfolio_bottom);
		
		footer = getLayoutInflater().inflate(R.layout.portfolio_list_footer, null);
		tip_portfolio_timestamp = (TextView)footer.findViewById(R.id.tip_portfolio_timestamp);
		tip_portfolio_datafrometnet = (TextView)footer.findViewById(R.id.tip_portfolio_datafrometnet);	    
	    list.addFooterView(footer, null, false);		
	}
	
	/***
	 * 
	 * initiate the title text list.
	 */
	public void getText(){
		arrayText = new ArrayList<String>();
	}

	private int sreemWidth;
	TableRow tablerow_fortest;	
	/**
	 * Runs on the UI thread after a successful fetch; it copies listItem into resultMap and then
	 * redraws, and leaves the loading screen if it was up.
	 */
	private void _refresh(){		
		initResultMap();	
		adapter.notifyDataSetChanged();	
    	tip_portfolio_timestamp.setText(Timestamp_pre+Timestamp);
        
    	if(list.getVisibility() == View.GONE){
    		showListView(true);
    	}
	}
	/**
	 * Looks up each index row by its "Code"; for "en" the AOI turnover goes through
	 * formatLogoutIndexOfAOI with a "B" suffix, and other languages use the raw value plus the
	 * billion string; a missing value shows blank.
	 */
	private void _refreshIndexBar(){
    	if(listItemIndexbar.size() > 0){    			
			for(HashMap<String,String> hs:listItemIndexbar){									
				if(hs.containsKey("Code")&&hs.get("Code")!=null&&hs.get("Code").equals("AOI")){				
					if(ConnectionTool.checkLan("en")){
						turnover.setText(hs.get("Turnover")==null?"":
			    			StockFormatter.formatLogoutIndexOfAOI((String)hs.get("Turnover"), "10",3)+"B");	
					}else{
						turnover.setText(hs.get("Turnover")==null?"":
			    			(String)hs.get("Turnover")+this.getResources().getString(R.string.measurement_billion));	
					}
							
				}
				if(hs.containsKey("Code")&&hs.get("Code")!=null&&hs.get("Code").equals("HSI")){
					nominal.setText(hs.get("Last")==null?"":(String)hs.get("Last"));
					change.setText(hs.get("Change")==null?"":(String)hs.get("Change"));
					if(hs.get("Change")!=null&&!hs.get("Change").equals("")){
						nominal.setTextColor(ColorArrowUtil.
								getCurrentColorInt(this, hs.get("Change"), R.color.black));// nominal color
					}
				}				
				if(hs.containsKey("Code")&&hs.get("Code")!=null&&hs.get("Code").equals("CEI")){
					index_cei_nominal.setText(hs.get("Last")==null?"":(String)hs.get("Last"));
					index_cei_change.setText(hs.get("Change")==null?"":(String)hs.get("Change"));
					if(hs.get("Change")!=null&&!hs.get("Change").equals("")){
						index_cei_nominal.setTextColor(ColorArrowUtil.
								getCurrentColorInt(this, hs.get("Change"), R.color.black));// nominal color
					}
				}					
			}
    	}
	}
	/**
	 * The index-bar fetch runs only when isRefresh is true and blanks the HSI and AOI fields
	 * first; the product id "1" selects the indexbar_rt URL, and anything else selects
	 * indexbar_dl.
	 */
	private void sendRequest(boolean isRefresh){		
		if(isRefresh){			
			turnover.setText("");
			nominal.setText("");
			change.setText("");
			new Thread(){			
	        	public void run() {        	     	
			        if(ConnectionTool.userProductId.equals("1"))	{
			        	listItemIndexbar = dlpf.formatIndexBarContent(ConnectionTool.onlyTestForNewsGetFromHttpServer(
			        		      	(String)getResources().getString(R.string.indexbar_rt)+"?code="+code_hsi_aoi_cei));
			        	}else{
			        	listItemIndexbar = dlpf.formatIndexBarContent(ConnectionTool.onlyTestForNewsGetFromHttpServer(
				        		(String)getResources().getString(R.string.indexbar_dl)+"?code="+code_hsi_aoi_cei));
			        	}			           				        
					mHandler.sendEmptyMessage(10001);
		    	}
		    }.start();
		}
        
		// With no codes, no request is sent, and message 10003 only resets the footer text.
		if(portfolioCodes.size()>0){			
			showListView(false);
			new Thread(){			
	        	public void run() {        		
	        		// Locks listItem so initResultMap cannot read it while it is cleared and
	        		// refilled here.
	        		synchronized(listItem){
	        			totalList = dlpf.formatDLPortfolioContent(ConnectionTool.onlyTestForNewsGetFromHttpServer(
	        					(String)getResources().getString(R.string.portfolio_dl)+param));
				    	// Expects index 0 to hold the timestamp and index 1 the row maps; a
				    	// shorter result posts 10002, which cancels loading and shows "--".
				    	if(totalList.size()>=2){				        	
				        	/**1.timestamp*/
				        	Timestamp = (String)totalList.get(0);	
				        	Log.e("Timestamp",Timestamp);
				        	/**add portfolio data*/
				        	listItem.clear();
				        	listItem.addAll((ArrayList<HashMap<String,String>>)totalList.get(1));
				        	mHandler.sendEmptyMessage(0);				        	
				        }else{
				        	mHandler.sendEmptyMessage(10002);
				        }
	        		}
		    	}
		    }.start();		    
		}else{
			mHandler.sendEmptyMessage(10003);
		}		
	}
	

	/**
	 * Blanks every index value and resets the footer timestamp to "--".
	 */
	private void clearIndexBar(){	
		nominal.setText("");
		change.setText("");
		turnover.setText("");
		index_cei_nominal.setText("");
		index_cei_change.setText("");		
		tip_portfolio_timestamp.setText(Timestamp_pre+"--");
	}
	/**
	 * true shows the list and the current timestamp; false hides the list behind the full-screen
	 * loading view until _refresh or cancelLoad.
	 */
	private void showListView(boolean b){
		if(b){
			fullscreen_loading_style.setVisibility(View.GONE);	
			list.setVisibility(View.VISIBLE);
			tip_portfolio_timestamp.setText(Timestamp_pre + Timestamp);
		}else{
			list.setVisibility(View.GONE);
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Row codes are normalised through Integer.parseInt, so "00005" becomes "5"; rows whose code
	 * has no resultMap entry are skipped, and a non-numeric code throws NumberFormatException.
	 */
	private void initResultMap(){		
		synchronized(listItem){
			String code;
			for(HashMap<String,String> hs:listItem){
				code = (hs.get("code")==null?"":String.valueOf(Integer.parseInt(hs.get("code"))));
			    if(resultMap.containsKey(code)){
			    	/**add quote history*/
			    	RecentSearchStruct rss = new RecentSearchStruct();
			    	rss.setCode(code);
			    	rss.setName_tc(StockFormatter.formatNoData(hs.get("stknametc")));
			    	rss.setName_sc(StockFormatter.formatNoData(hs.get("stknamesc")));
			    	rss.setName_eng(StockFormatter.formatNoData(hs.get("stknameeng")));	
			    	rss.setBoardLot(StockFormatter.formatNoData(hs.get("lotsize")));
			    	rss.setCurrency(StockFormatter.formatNoData(hs.get("currency"))==null?null:
			    		((String)hs.get("currency")).length()>=3?((String)hs.get("currency")).substring(0, 3):null);
			    	rss.setSpreadType(StockFormatter.formatNoData(hs.get("spreadtbltype")));
			    	rss.setQuoteType("D");			    	
			    	ConnectionTool.saveSearchStock(rss);
			    	
			        DataStruct ds = resultMap.get(code); 
			        ds.setCode(code);		        
			        
			        // The name uses the current language's field and falls back when it is blank:
			        // "sc" and "tc" fall back to the English name, and "en" falls back to the
			        // traditional name; another language is handled like "tc".
			        if(ConnectionTool.checkLan("sc")){
			        	ds.setName(hs.get("stknamesc")!=null&&!hs.get("stknamesc").equals("")?
			            		hs.get("stknamesc"):hs.get("stknameeng")==null?"":hs.get("stknameeng"));
			        }else if(ConnectionTool.checkLan("en")){
			        	ds.setName(hs.get("stknameeng")!=null&&!hs.get("stknameeng").equals("")?
			            		hs.get("stknameeng"):hs.get("stknametc")==null?"":hs.get("stknametc"));
			        }else if(ConnectionTool.checkLan("tc")){
			        	ds.setName(hs.get("stknametc")!=null&&!hs.get("stknametc").equals("")?
			            		hs.get("stknametc"):hs.get("stknameeng")==null?"":hs.get("stknameeng"));
			        }else{
			        	ds.setName(hs.get("stknametc")!=null&&!hs.get("stknametc").equals("")?
			            		hs.get("stknametc"):hs.get("stknameeng")==null?"":hs.get("stknameeng"));
			        }
			        
			        ds.setNominal(hs.get("nominal")==null?"":StockFormatter.formatnormal(hs.get("nominal")));
			        ds.setChange(StockFormatter.formatChg(hs.get("chg")));
			        // "%" is appended only to a non-empty result, so a missing change stays blank
			        // rather than showing "%".
			        String chg_per = StockFormatter.formatChg(hs.get("perchg"));
			        if(!chg_per.equals("")){
			        	chg_per = chg_per+"%";
			        }
			        ds.setChange_per(chg_per);			        
			    }
			}
		}
	}
	
	/**
	 * Clears both the codes and resultMap, so stale rows from the other tab never show; for codes
	 * [5,700] the loop builds "?code=5,700," and the last comma is then dropped.
	 */
	private void initPortfolioCodes(){	
		portfolioCodes.clear();
		resultMap.clear();
		this.param = "?code=";
		
		if(pageIndex==0){
			portfolioCodes.addAll(ConnectionTool.searchCodeHistory);
		}else{
			portfolioCodes.addAll(ConnectionTool.watchListCode);
		}
	
		if(portfolioCodes.size()>0){
			String s="";
			for(String code:portfolioCodes){
				this.param+=code+",";
				resultMap.put(code, new DataStruct());
			}
			s = this.param.substring(0, this.param.length()-1);
			this.param = s;
		}	
	}
	
	/**
	 * Fields default to empty strings so rows render blank until initResultMap fills them.
	 */
	class DataStruct{
		String code = "";
		String name ="";
		String nominal ="";
		String change ="";
		String change_per ="";
		
		public DataStruct(){
			
		}		
		public DataStruct(String code,String name,String nominal,String change,String change_per){
			this.code = code;
			this.name = name;
			this.nominal = nominal;
			this.change = change;
			this.change_per = change_per;
		}

		private String getCode() {
			return code;
		}

		private void setCode(String code) {
			this.code = code;
		}

		private String getName() {
			return name;
		}

		private void setName(String name) {
			this.name = name;
		}

		private String getNominal() {
			return nominal;
		}

		private void setNominal(String nominal) {
			this.nominal = nominal;
		}

		private String getChange() {
			return change;
		}

		private void setChange(String change) {
			this.change = change;
		}

		private String getChange_per() {
			return change_per;
		}

		private void setChange_per(String changeper) {
			this.change_per = changeper;
		}
	}
	

	@Override
	protected void onResume() {
		Log.e("error","Portfolio onResume");
/***indexbar*/
		super.onResume();
		if(ConnectionTool.isPaused_logout){			
			index_imageview.setImageResource(R.drawable.indexbar_play);
			if(ConnectionTool.showWhich_logout==1){
				mHandler.sendEmptyMessage(1);
			}else{
				mHandler.sendEmptyMessage(2);
			}
			m=2;
		}else{
			startTimer();
		}	
/***portfolio*/	
		initPortfolioCodes();
		sendRequest(true);		
		
	}
	@Override
	protected void onPause() {
		Log.e("error","Portfolio onPause");
/***indexbar**/		
		super.onPause();		
		fullscreen_loading_style.setVisibility(View.GONE);
		stopTimer();
	}
	
	@Override
	protected void onStop() {
		// Calling stopTimer again after onPause does nothing, because stopTimer checks for null.
		super.onStop();
		stopTimer();	
		Log.e("error","Portfolio onStop");
	}
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		Log.e("error","Portfolio onDestroy");
	}

	/**
	 * Returns false without calling the superclass, so this activity takes no action of its own on
	 * any key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return false;
	}
	
	/**
	 * Message codes: 0 fills rows, 1 shows AOI and 2 shows CEI, 3 cancels loading, 10000 updates
	 * the timestamp and resultMap without a redraw, 10001 fills the index bar, 10002 marks a
	 * failed fetch and 10003 marks an empty list.
	 */
	public Handler mHandler = new Handler(){	
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);			
			switch(msg.what){			
		       case 0:
		    	   _refresh();
		    	   break;
		       case 1:  //隐藏cei下一个
		    	   ConnectionTool.showWhich_logout = msg.what;
		    	   cei_linearlayout.setVisibility(View.GONE);
		    	   aoi_linearlayout.setVisibility(View.VISIBLE);
		    	   break;
		       case 2:
		    	   ConnectionTool.showWhich_logout = msg.what;
		    	   cei_linearlayout.setVisibility(View.VISIBLE);
		    	   aoi_linearlayout.setVisibility(View.GONE);
		    	   break;
		       case 3:
		    	   cancelLoad();
		    	   break;
		       case 10000:
		    	   tip_portfolio_timestamp.setText(Timestamp_pre+Timestamp);
		    	   initResultMap();
		    	   break;
		       case 10001:
		    	   _refreshIndexBar();
		    	   break;
		       // Falls through into 10003, so the timestamp is set to "--" twice.
		       case 10002:
		    	   cancelLoad();
		    	   tip_portfolio_timestamp.setText(Timestamp_pre+"--");
		       case 10003:
		    	   tip_portfolio_timestamp.setText(Timestamp_pre+"--");
		    	   break;
			}
		}
	};
	
	
	/**
	 * Resets the timestamp to "--" before showing the list, so the footer shows no stale time.
	 */
	private void cancelLoad(){
		Timestamp = "--";
		showListView(true);
	}
}
