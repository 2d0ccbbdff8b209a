/*
 * Shows a watchlist screen: on each resume it copies the global watchlist codes, fetches their
 * quotes on a background thread and posts handler messages that fill a per-code result map and
 * redraw a draggable list. portfolioCodes gives the row order, and resultMap holds one
 * PorDataStruct per code, recreated by initPortfolioCodes before getData runs. listItem holds the
 * filtered quotes and doubles as the lock shared by the fetch thread and initResultMap. Edit mode,
 * toggled by buttons held in WatchListBmpMainFM, shows drag and delete icons. A reorder or delete
 * sets hasEdit, and pressing finish writes the new order through MQS.editWatchList.
 */
package com.talrotia.android.portfolio;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.FreePortfolioFormatter;
import com.talrotia.components.TouchInterceptor;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioBMPFrag extends RefreshContentFragment implements View.OnClickListener {
  private View view;
  private TouchInterceptor listView;
  private MyAdapter adapter;
  private LinearLayout loadingLayout;
  
  /**
   * Row order, changed by drag, by delete and by the fetch thread's blank-entry filter. The
   * adapter only sees it through setCodes copies.
   */
  List<String> 	portfolioCodes = new ArrayList<String>();
  /**
   * Keys are the watchlist code strings. initResultMap looks entries up by the quote code with its
   * leading zeros removed.
   */
  Map<String,PorDataStruct> resultMap = new HashMap<String,PorDataStruct>();
  /**
   * Codes left out of the display because every name field and the nominal are blank. They are
   * only ever appended here.
   */
  List<String> specialCodes = new ArrayList<String>();
  /**
   * Set by a drag or delete and cleared when edit mode starts or the order is saved. It decides
   * whether finishing edit persists the order.
   */
  private boolean hasEdit;
  /**
   * Entries that passed the blank-entry filter. This object is also the lock guarding the fetch
   * result.
   */
  ArrayList<HashMap<String, String>> listItem;
  /**
   * Raw quote list from the last successful fetch, before filtering.
   */
  ArrayList<HashMap<String, String>> listItem_first;
  /**
   * Query suffix such as "?code=5,700" appended to the portfolio URL.
   */
  private String param = "";
  String timestamp = "--";
  String titleTitle = "";
  ArrayList<Object> totalList;
  TransTextView timestamp_textview;
  private FreePortfolioFormatter portFormatter;
  
  @Override
  public void _refresh(List<DataStruct> component) {
  }
  @Override
  public void _refreshUI(Message msg) {
   // 10000 follows a parse that produced both timestamp and list, and 10002 follows one that did
   // not. Any other message, such as 10003 from onClick, falls to default.
   switch (msg.what) {
    case 10000:
     timestamp_textview
     .setText(titleTitle + timestamp);
     // Must run before the redraw because getView reads names and prices from resultMap.
     initResultMap();
     // The fetch thread may have removed blank-entry codes from portfolioCodes, so the adapter
     // takes a fresh copy.
     adapter.setCodes(portfolioCodes);
     adapter.notifyDataSetChanged();
     break;
    case 10002:
     // On failure both the loading indicator and the list are hidden.
     loadingLayout.setVisibility(View.GONE);
     listView.setVisibility(View.GONE);
     timestamp_textview.setText("--");
     break;
    default:
    	break;
   }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
   view = inflater.inflate(R.layout.recent_search_layout, null);
   initView();
   return view;
  }
  @Override
  public void onResume() {
  	// Reloading codes and refetching on every resume keeps the list in step with the current
  	// MQS.watchListCode.
  	super.onResume();
  	initPortfolioCodes();
  	getData();
  }
  /**
   * Resets edit state here and in WatchListBmpMainFM, wires the shared edit buttons to this
   * fragment and sets up tap-to-quote.
   */
  private void initView() {
   if (view != null) {
    hasEdit = false;
    WatchListBmpMainFM.isShow = false;
    titleTitle = MQS.overall_resources.getString(R.string.tip_submenu_refresh);
    loadingLayout = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
    timestamp_textview = (TransTextView) view.findViewById(R.id.time);
    listView = (TouchInterceptor) view.findViewById(R.id.listView);
    adapter = new MyAdapter();
    listView.setAdapter(adapter);
    listItem = new ArrayList<HashMap<String,String>>();
    listItem_first = new ArrayList<HashMap<String,String>>();
    portFormatter=new FreePortfolioFormatter();

    // The edit buttons are static fields of WatchListBmpMainFM, so their clicks go to whichever
    // fragment set these listeners last.
    WatchListBmpMainFM.edit_mywatch.setOnClickListener(this);
    WatchListBmpMainFM.edit_finish.setOnClickListener(this);
    listView.setDropListener(mDropListener);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

     @Override
     public void onItemClick(AdapterView<?> parent, View itemView, int position,
       long id) {

      // only open the quote when not in drag/edit mode
      if (parent.getChildAt(0) == null
              || parent.getChildAt(0).findViewById(R.id.drag_icon)
                .getVisibility() != View.VISIBLE) {
               // Positions match portfolioCodes because the adapter was filled from a copy of that
               // same list.
               String code=portfolioCodes.get(position);
                
               MQS.searchCode = code;
               if (MQS.isRTUser()) {
                MQS.jumpToQuote=true;
               } else {
                MQS.jumpToQuote=false;
               }
               MenuFragment.changeMainMenu(MenuFragment.QUOTE);
      }
     }
    });
   }
  }
  
  /**
   * Loads the watchlist codes, builds the code query and resets the result map.
   */
  private void initPortfolioCodes() {
	  try {
		  // Clearing both collections first keeps the resultMap keys equal to the codes just
		  // copied.
		  portfolioCodes.clear();
		  resultMap.clear();
		  param="?code=";
		  	portfolioCodes.addAll(MQS.watchListCode);
  			if (portfolioCodes.size()>0)
  			{
  				for (String code1 : portfolioCodes) {
  					param+=code1+",";
  					resultMap.put(code1, new PorDataStruct());
  				}
  				// Drops the trailing comma: codes "5" and "700" give "?code=5,700". With no codes,
  				// param stays "?code=" and getData sends nothing.
  				param=param.substring(0, param.length()-1);
  			}
	} catch (Exception e) {
		e.printStackTrace();
	}
  }
  
  @Override
  public void changeCode(String act) {
	  super.changeCode(act);
	  // Refetches with the current param and does not reload the codes.
	  getData();
  }
  
  
  
  
  private void getData() {
	  // With an empty watchlist no request is made and the views keep their current state.
	  if(portfolioCodes.size()>0)
    {
    // The loading indicator stays up until initResultMap calls showListView(true) after message
    // 10000.
    showListView(false);
  Thread t =new Thread(){
   public void run() {
    //connect
    ArrayList<Object> fetched = portFormatter.formatForFreePortfolioContent(ConnectionTool.GetFromHttpServerForFree(
      MQS.overall_resources.getString(R.string.portfolio_dl) + param));
    // The network call and parsing finish before the lock is taken, so initResultMap waits only
    // for the copy.
    synchronized (listItem) {
     totalList = fetched;
     // Anything shorter than [timestamp, list] counts as a failure and posts 10002.
     if (totalList.size()>=2) {
      timestamp = totalList.get(0).toString();
      listItem_first.clear();
      listItem.clear();
      listItem_first.addAll((ArrayList<HashMap<String, String>>)totalList.get(1));
      
   if(listItem_first.size()>0)
   {
    for (HashMap<String, String> hs : listItem_first) {
     // An entry whose three names and nominal are all null, "-" or "--" is a special code. It is
     // taken out of the display order and recorded in specialCodes instead of being listed.
     if ((hs.get("stknametc")==null||hs.get("stknametc").equals("-")||hs.get("stknametc").equals("--")) &&
       (hs.get("nominal")==null||hs.get("nominal").equals("-")||hs.get("nominal").equals("--")) && 
       (hs.get("stknamesc")==null||hs.get("stknamesc").equals("-")||hs.get("stknamesc").equals("--")) &&
       (hs.get("stknameeng")==null||hs.get("stknameeng").equals("-")||hs.get("stknameeng").equals("--"))){
      //special code not display
      portfolioCodes.remove(hs.get("Code"));
      specialCodes.add(hs.get("Code"));
    
     }else{
      listItem.add(hs);
     }
     
    }
   } 
      // The views are updated in _refreshUI case 10000, not on this worker thread.
      mHandler.sendEmptyMessage(10000);
     }
     else {
      /// fail
    mHandler.sendEmptyMessage(10002);
    
     }
    }
   }
  };
  t.start();
    
    }
  }
  /**
   * Shows the list and timestamp, or the loading indicator.
   * @param isShow true to show the list
   */
  private void showListView(boolean isShow){
    if (isShow) {
     timestamp_textview.setVisibility(View.VISIBLE);
     loadingLayout.setVisibility(View.GONE);
     listView.setVisibility(View.VISIBLE);
    } else {
     
     timestamp_textview.setVisibility(View.GONE);
     listView.setVisibility(View.GONE);
     loadingLayout.setVisibility(View.VISIBLE);
    }
  }
  /**
   * Fills the PorDataStruct of each listed quote whose normalized code is already a key and which
   * has at least one non-blank name or nominal. Other quotes are skipped, so their rows show what
   * a new PorDataStruct holds.
   */
  private void initResultMap() {
   synchronized (listItem) {
    for (HashMap<String, String> hs : listItem) {
     String code = "";
     if(hs.get("code")==null){
      code="";
     }else{
      // Integer.parseInt drops leading zeros, so "00700" becomes "700". A non-numeric code throws
      // NumberFormatException out of this method.
      code=String.valueOf(Integer.parseInt(hs.get("code")));
     }
     if (resultMap.containsKey(code)
       &&(hs.get("stknametc")!=null&&!hs.get("stknametc").equals("-")&&!hs.get("stknametc").equals("--")||
        hs.get("nominal")!=null&&!hs.get("nominal").equals("-")&&!hs.get("nominal").equals("--")||
        hs.get("stknamesc")!=null&&!hs.get("stknamesc").equals("-")&&!hs.get("stknamesc").equals("--")||
        hs.get("stknameeng")!=null&&!hs.get("stknameeng").equals("-")&&!hs.get("stknameeng").equals("--"))) {
      PorDataStruct ds = resultMap.get(code);
      ds.setCode(code);
      
      // Name fallback uses the language's own name if it is non-empty, then a second name, then
      // "". For example, in sc with stknamesc "" and stknameeng "ABC", the name is "ABC". The en
      // setting falls back to tc, and tc or any other language falls back to English.
      if(MQS.checkLan("sc"))
      {
    	  ds.setName(hs.get("stknamesc")!=null&&!hs.get("stknamesc").equals("")?
		    		  hs.get("stknamesc"):hs.get("stknameeng")!=null?hs.get("stknameeng"):"");
      }else if(MQS.checkLan("en"))
      {
    	  ds.setName(hs.get("stknameeng")!=null&&!hs.get("stknameeng").equals("")?
		    		  hs.get("stknameeng"):hs.get("stknametc")!=null?hs.get("stknametc"):"");
      }else if(MQS.checkLan("tc"))
      {
    	  ds.setName(hs.get("stknametc")!=null&&!hs.get("stknametc").equals("")?
		    		  hs.get("stknametc"):hs.get("stknameeng")!=null?hs.get("stknameeng"):"");
      }else{    
    	  ds.setName(hs.get("stknametc")!=null&&!hs.get("stknametc").equals("")?
    			  hs.get("stknametc"):hs.get("stknameeng")!=null?hs.get("stknameeng"):"");
      }
      
      // A missing field becomes "" without formatting. chg and perchg both go through
      // formatPercentChange.
      ds.setNominal(hs.get("nominal")==null?"":StockFormatter.formatnormal(hs.get("nominal")));
      ds.setChg(hs.get("chg")==null?"":StockFormatter.formatPercentChange(hs.get("chg")));
      ds.setChgPercent(hs.get("perchg")==null?"":StockFormatter.formatPercentChange(hs.get("perchg")));
     }
    }
   }
   // Only the first successful refresh switches from the loading indicator to the list. Later
   // refreshes leave visibility as it is.
   if(listView.getVisibility()==View.GONE){
    showListView(true);
   }
   
  }
  /**
   * Moves the dragged code from index "from" to index "to". After the removal the list is one
   * shorter, so a target at or past the new size is appended. With 3 codes, a drag from 0 to 2
   * removes the first code and then appends it at index 2.
   */
  private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
   public void drop(int from, int to) {

    if (from != to) {
    
     // Only a real move marks the list as edited.
     hasEdit = true;
     String code = portfolioCodes.get(from);
     portfolioCodes.remove(from);

     if (to < (portfolioCodes.size()))
      portfolioCodes.add(to, code);
    
     else {
      int index = portfolioCodes.size() ;
      portfolioCodes.add(index, code);
    
     }
     adapter.setCodes(portfolioCodes);
     adapter.notifyDataSetChanged();
    }
   }
  };
  @Override
  public void onClick(View v) {
   switch (v.getId()) {
   case R.id.edit_mywatch:
    WatchListBmpMainFM.changeEditState(true);
    // Starting edit mode clears hasEdit, so only changes made in this session are saved.
    hasEdit = false;
    adapter.setCodes(portfolioCodes);
    adapter.notifyDataSetChanged();
    break;
   case R.id.edit_finish:
    WatchListBmpMainFM.changeEditState(false);
    if (hasEdit) {
    //save the edited watchlist
     MQS.editWatchList(portfolioCodes,false);
     hasEdit = false;
     if(portfolioCodes.size()<=0){
      mHandler.sendEmptyMessage(10003);
     }
    }
    // The adapter redraws in both cases so the row icons follow the new edit state.
    adapter.setCodes(portfolioCodes);
    adapter.notifyDataSetChanged();
    break;

   default:
    break;
   }
  }
  
  /**
   * Caches one row's views and is stored as that row's tag.
   */
  private class ViewHolder {
   LinearLayout stock;
   TransTextView change;
   TransTextView code;
   TransTextView name;
   TransTextView nominal;
   TransTextView change_per;
   ImageView delete_icon;
   ImageView drag_icon;
   ImageView arrow;
  }
  
  /**
   * Rows come from the adapter's own copy of the codes, and each row's data is looked up in
   * resultMap by code.
   */
  class MyAdapter extends BaseAdapter {
   List<String> codeList = new ArrayList<String>();
   
   /**
    * Replaces the codes shown by the adapter.
    * @param codes
    */
   public void setCodes(List<String> codes) {
	   codeList.clear();
	   // Keeping a copy means changes to portfolioCodes reach the rows only through the next
	   // setCodes call or an explicit removal here.
	   codeList.addAll(codes);
   }

   @Override
   public int getCount() {
   return codeList.size();
   }

   @Override
   public Object getItem(int position) {
    // Returns the position, not the code.
    return position;
   }

   @Override
   public long getItemId(int position) {
    return position;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    final int inner_position = position;
    if (convertView == null) {
     convertView = LayoutInflater.from(MQS.overall_context).inflate(
       R.layout.watch_list_adapter_layout, null);
     holder = new ViewHolder();
     holder.stock = (LinearLayout) convertView
       .findViewById(R.id.stock);
     holder.delete_icon = (ImageView) convertView
       .findViewById(R.id.delete_icon);
     holder.code = (TransTextView) convertView.findViewById(R.id.code);
     holder.arrow = (ImageView) convertView
       .findViewById(R.id.arrow_img);
     holder.nominal = (TransTextView) convertView
       .findViewById(R.id.nominal);
     holder.name = (TransTextView) convertView
       .findViewById(R.id.name);
     holder.change = (TransTextView) convertView
       .findViewById(R.id.change);
     holder.change_per = (TransTextView) convertView
       .findViewById(R.id.change_per);
     holder.drag_icon = (ImageView) convertView
       .findViewById(R.id.drag_icon);
     convertView.setTag(holder);
    } else
     holder = (ViewHolder) convertView.getTag();

    final String code = codeList.get(position);
    holder.stock.setOnClickListener(new View.OnClickListener() {

     @Override
     public void onClick(View v) {
      // A row click opens the quote only outside edit mode.
      if(!WatchListBmpMainFM.isShow)
      {
    	  MQS.searchCode = code;
    	  MQS.jumpToQuote=MQS.isRTUser();
    	  MenuFragment.changeMainMenu(MenuFragment.QUOTE);
      }
      
     }
    });
    // Relies on every adapter code having a resultMap entry, which initPortfolioCodes creates for
    // each watchlist code.
    PorDataStruct ds=resultMap.get(code);
    
    holder.code.setText(StockFormatter.formatCode(ds.getCode()));
    
    holder.name.setText(ds.getName()); 
    // A nominal of "0.000" means no price, so nominal, change and percent are all blanked.
    if(ds.getNominal().equals("0.000")){
     holder.nominal.setText("");
     holder.change.setText("");
     holder.change_per.setText("");
    }else{
     holder.nominal.setText(ds.getNominal());
     holder.change.setText(ds.getChg());
     if(ds.getChgPercent().equals("")){
      holder.change_per.setText("");
     }else{
      // A non-empty percent is shown in parentheses after the change.
      holder.change_per.setText("(" + ds.getChgPercent()  + ")");
     }
    
    // With no change value, the nominal is drawn black and the arrow is hidden.
    if(ds.getChg()==null || ds.getChg().equals("")){
     
      holder.nominal.setTextColor(Color.BLACK);
      holder.arrow.setVisibility(View.INVISIBLE);
 }
 else{
   // The plus sign is stripped first. The returned array is used as [text colour, arrow background
   // resource, arrow visibility].
   int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context,
     ds.getChg().replace("+", ""),R.color.black);
   holder.nominal.setTextColor(array[0]);
   holder.change.setTextColor(array[0]); 
   holder.change_per.setTextColor(array[0]); 
   holder.arrow.setBackgroundResource(array[1]);
   holder.arrow.setVisibility(array[2]);  
 }
    }
    if (WatchListBmpMainFM.isShow) {
     holder.delete_icon.setVisibility(View.VISIBLE);
     holder.drag_icon.setVisibility(View.VISIBLE);
     holder.delete_icon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
       // inner_position is the row position at bind time. The code is removed from both lists so
       // the rows and the saved order agree, and hasEdit makes finish persist the deletion.
       portfolioCodes.remove(inner_position);
       codeList.remove(inner_position);
       adapter.notifyDataSetChanged();
       hasEdit = true;
      }
     });
    } else {
     holder.delete_icon.setVisibility(View.GONE);
     holder.drag_icon.setVisibility(View.GONE);

    }

    return convertView;
   }

  }

}
