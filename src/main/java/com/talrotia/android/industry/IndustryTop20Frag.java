/*
 * Shows the top 20 stocks of one industry. A spinner holds the industry names, and four column
 * headers set the sort. getData runs on each resume: it downloads the industry list on a worker
 * thread, fills list_code and list_name, and posts message 0. getSpecificedData downloads the
 * chosen industry's rows into listItem_data and posts message 1, or 2 when nothing came back.
 * _refreshUI applies these messages on the handler's thread. Entering from the up/down page
 * preselects that page's industry code, and tapping a row opens its quote.
 */
package com.talrotia.android.industry;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.SpinerArrayAdapter;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.FreePortfolioFormatter;
import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 行业Top 20
 */
public class IndustryTop20Frag extends RefreshContentFragment implements View.OnClickListener{

	private View IndustryTop20View;
	
	private Spinner industryTop20_spinner;	//下拉列表
	private String current_code;//当前行业code
	private List<String> list_code,list_name;//行业code和行业名list
	private TransTextView code,nominal,change,turnover;
	private ImageView iv_code,iv_nominal,iv_change,iv_turnover;
	private ListView industryTop20_list;
	private SpinerArrayAdapter spinner_adapter;
	private IndustryTop20Adapter adapter;
	/**
	 * Together with sort_code, gives the current sort sent in the query: "A" or "D" for the order,
	 * and a column name as set in onClick.
	 */
	private String column = "Code";
	private String sort_code = "A";
	/**
	 * Set in onCreateView; the first getData run skips the row fetch and leaves it to the
	 * spinner's selection callback, while later resumes fetch the rows directly.
	 */
	private boolean isFirst;
	/**
	 * -1 means "find the position of current_code once the list arrives"; otherwise it is the
	 * spinner position.
	 */
	private int selectIndex = 0;
	private LinearLayout loading,industryTop20_data;
	/**
	 * Both URLs are chosen in initViews by whether the user is streaming.
	 */
	private String url_getname = "";
	private String url = "";
	private ArrayList<HashMap<String,Object>> listItem_data;
	private LayoutInflater mInflater;

	@Override
	public void _refresh(List<DataStruct> info) {
		
	}
	
	@Override
	public void _refreshUI(Message msg) {
		// 0 means the industry list loaded, 1 means the rows loaded, and any other code is treated
		// as a failure.
		switch(msg.what){
		//行业列表加载成功
		case 0:
			spinner_adapter.notifyDataSetChanged();
			// Selecting the saved position can fire onItemSelected, which fetches that industry's
			// rows.
			industryTop20_spinner.setSelection(selectIndex);
			break;
		case 1:
			//行业data下载成功显示
			loading.setVisibility(View.GONE);
			industryTop20_data.setVisibility(View.VISIBLE);
			// The adapter copies the rows, so a later download replacing listItem_data does not
			// change what is shown until the next message 1.
			adapter.setData(listItem_data);
			break;
		default:
			//加载失败
			loading.setVisibility(View.GONE);
			industryTop20_data.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the industry list and, after the first load, refetches the current
		// rows with the current sort.
		getData();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// isFirst is set here, so each newly created view leaves its first row fetch to the
		// spinner.
		IndustryTop20View = inflater.inflate(R.layout.industry_top20, null,false);
		isFirst = true;
		initViews();
		return IndustryTop20View;
	}

	private void initViews() {
		// The flag is read once and cleared, so later entries start at position 0 instead of the
		// carried code.
		if(MQS.isFromMarketLeadingIndustriesUpDown){//行业升跌 - 进入行业Top 20
			current_code = MQS.industryCode;//MQS.industryCode为上期行业的行业code
			MQS.isFromMarketLeadingIndustriesUpDown = false;
			selectIndex = -1;
		}else{
			selectIndex = 0;
		}
		// Streaming users get a separate pair of resource URLs.
		if(MQS.isStreamingUser()){
			url_getname = MQS.overall_resources.getString(R.string.industry_rt_name);
			url = MQS.overall_resources.getString(R.string.industry_rt_clicklistview);
		}else{
			url_getname = MQS.overall_resources.getString(R.string.industry_dl_name);
			url = MQS.overall_resources.getString(R.string.industry_dl_clicklistview);
		}
		industryTop20_spinner = (Spinner) IndustryTop20View.findViewById(R.id.industrytop20_spinner);
		code = (TransTextView) IndustryTop20View.findViewById(R.id.code);
		nominal = (TransTextView) IndustryTop20View.findViewById(R.id.nominal);
		change = (TransTextView) IndustryTop20View.findViewById(R.id.change);
		turnover = (TransTextView) IndustryTop20View.findViewById(R.id.turnover);
		iv_code = (ImageView) IndustryTop20View.findViewById(R.id.imageview_code);
		iv_nominal = (ImageView) IndustryTop20View.findViewById(R.id.imageview_nominal);
		iv_change = (ImageView) IndustryTop20View.findViewById(R.id.imageview_change);
		iv_turnover = (ImageView) IndustryTop20View.findViewById(R.id.imageview_turnover);
		industryTop20_list = (ListView) IndustryTop20View.findViewById(R.id.industry_top20_list);
		loading = (LinearLayout) IndustryTop20View.findViewById(R.id.fullscreen_loading_style);
		industryTop20_data = (LinearLayout) IndustryTop20View.findViewById(R.id.industrytop20);
		code.setOnClickListener(this);
		nominal.setOnClickListener(this);
		change.setOnClickListener(this);
		turnover.setOnClickListener(this);
		adapter = new IndustryTop20Adapter(mInflater);
		industryTop20_list.setAdapter(adapter);
		industryTop20_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Integer.valueOf drops leading zeros, so "00005" becomes "5"; non-numeric
					// text throws NumberFormatException, which is printed, and no navigation
					// happens.
					String code = (String) ((HashMap<String,Object>)adapter.getItem(position)).get("Code");
					
					MQS.searchCode = ""+Integer.valueOf(code);
					MQS.setIsACode();
					// Whether the quote page is opened directly follows MQS.isRTUser.
					MQS.jumpToQuote = MQS.isRTUser();
					MenuFragment.changeMainMenu(MenuFragment.QUOTE);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		list_code = new ArrayList<String>();
		list_name = new ArrayList<String>();
		// list_name is handed to the adapter; getData refills it and message 0 tells the adapter
		// to redraw.
		spinner_adapter = new SpinerArrayAdapter(MQS.overall_activity, R.layout.spinner_layout, list_name);
		spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		industryTop20_spinner.setAdapter(spinner_adapter);
		industryTop20_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing an industry resets the sort to code ascending, so only the code arrow
				// is shown.
				selectIndex = position;
				current_code = list_code.get(selectIndex);
				column = "Code";
				sort_code = "A";
				getSpecificedData(current_code, column, "A");
				//选择之后，显示的当前ivcode,其他图片都隐藏哦,Since默认的当前排序是code&acs  所以只能显示升序那个箭头
				iv_code.setVisibility(View.VISIBLE);
				iv_nominal.setVisibility(View.INVISIBLE);
				iv_change.setVisibility(View.INVISIBLE);
				iv_turnover.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}
	
	/**
	 * 功能：1、连接服务器下载行业列表
	 * 		2、将下载的data显示到相应的View中（通过Handler）
	 */
	private void getData(){
		// The loading panel stays visible and the data panel hidden until message 1 arrives.
		loading.setVisibility(View.VISIBLE);
		industryTop20_data.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				//下载行业列表
				FreePortfolioFormatter fpff = new FreePortfolioFormatter();
				// The download and parsing run off the UI thread; results reach the views only
				// through mHandler.
				ArrayList<HashMap<String,String>> listItem =fpff
						.formatIndexBarContent(ConnectionTool
								.GetFromHttpServerForFree(url_getname));
				// An empty result, such as a failed download, posts message 2 and leaves the
				// previous lists untouched.
				if(listItem.size()>0){
					list_code.clear();
					list_name.clear();
					for(HashMap<String,String> hs:listItem){
						list_code.add(hs.get("IndustryCode"));
						list_name.add(hs.get("IndustryName"));						
					}
					if(selectIndex == -1){
						// Looks up the position of the code carried over from the up/down page.
						selectIndex = list_code.indexOf(current_code);
					}
					
					// With no code yet, the industry at selectIndex becomes current; on a normal
					// first entry that is position 0.
					if(current_code == null){
						current_code = list_code.get(selectIndex);
					}
					if(isFirst){
						isFirst = false;
					}else{
						getSpecificedData(current_code, column, sort_code);
					}
					mHandler.sendEmptyMessage(0);
				}else{
					mHandler.sendEmptyMessage(2);
				}
					
			}
		}.start();
	}
	/**
	 * 功能：1、连接服务器下载所选行业的Top 20 data
	 * 		2、将下载的data显示到相应的View中（通过Handler）
	 */
	private void getSpecificedData(final String industryCode,final String column,final String sort_code){
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				//下载单个industry的信息
				MarketFormatter mf = new MarketFormatter();
				// The query is appended to url, so industry "X" sorted by Turnover descending
				// requests url + "industrycode=X&column=Turnover&order=D".
				listItem_data = mf.formatTop20(ConnectionTool.GetFromHttpServerForFree(url+"industrycode="+industryCode+"&column="+column+"&order="+sort_code));
				
				if(listItem_data.size()>0){
					mHandler.sendEmptyMessage(1);
				}else{
					mHandler.sendEmptyMessage(2);
				}
					
			}
		}.start();
	}
	
	@Override
	public void onClick(View arg0) {
		// Code sorts ascending and the other three headers sort descending; each shows only its
		// own arrow, and tapping the same header again refetches with the same order.
		switch (arg0.getId()) {
		case R.id.code:
			sort_code = "A";
			column = "Code";
			iv_code.setImageResource(R.drawable.sort_arrow_ascend);
			getSpecificedData(current_code, column, sort_code);
			iv_code.setVisibility(View.VISIBLE);
			iv_nominal.setVisibility(View.INVISIBLE);
			iv_change.setVisibility(View.INVISIBLE);
			iv_turnover.setVisibility(View.INVISIBLE);
			break;
		case R.id.nominal:
			sort_code = "D";
			iv_nominal.setImageResource(R.drawable.sort_arrow_descend);
			column = "Nominal";
			getSpecificedData(current_code, column, sort_code);
			iv_code.setVisibility(View.INVISIBLE);
			iv_nominal.setVisibility(View.VISIBLE);
			iv_change.setVisibility(View.INVISIBLE);
			iv_turnover.setVisibility(View.INVISIBLE);
			break;
		case R.id.change:
			sort_code = "D";
			iv_change.setImageResource(R.drawable.sort_arrow_descend);
			column = "PercentChange";
			getSpecificedData(current_code, column, sort_code);
			iv_code.setVisibility(View.INVISIBLE);
			iv_nominal.setVisibility(View.INVISIBLE);
			iv_change.setVisibility(View.VISIBLE);
			iv_turnover.setVisibility(View.INVISIBLE);
			break;
		case R.id.turnover:
			sort_code = "D";
			iv_turnover.setImageResource(R.drawable.sort_arrow_descend);
			column = "Turnover";
			getSpecificedData(current_code, column, sort_code);
			iv_code.setVisibility(View.INVISIBLE);
			iv_nominal.setVisibility(View.INVISIBLE);
			iv_change.setVisibility(View.INVISIBLE);
			iv_turnover.setVisibility(View.VISIBLE);
			break;
		}
		
	}
	/**行业Top 20的df - Adapter
	 */
	public class IndustryTop20Adapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		/**
		 * Clears and copies, so the adapter never shares the list that later downloads replace.
		 */
		public void setData(ArrayList<HashMap<String,Object>> list){
			data.clear();
			data.addAll(list);
			notifyDataSetChanged();
		}
		
		public IndustryTop20Adapter(LayoutInflater inflater){
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder vh ;
			// Rows are recycled, and the ViewHolder in the tag saves repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.industry_top20_listitem, null);
				// The minimum row height scales 45 by MQS.resize and MQS.density, so 1.0 and 2.0
				// give 90 pixels.
				convertView.setMinimumHeight((int) (45 * MQS.resize
						* MQS.density));
				vh = new ViewHolder();
				vh.code = (TransTextView) convertView.findViewById(R.id.code);
				vh.name = (TransTextView) convertView.findViewById(R.id.name);
				vh.nominal = (TransTextView) convertView
						.findViewById(R.id.nominal);
				vh.change = (TransTextView) convertView.findViewById(R.id.change);
				vh.turnover = (TransTextView) convertView
						.findViewById(R.id.turnover);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, Object> hs = data.get(position);

			if (null != hs) {
				final String code = (String) hs.get("Code");
				String name = (String) hs.get("Name");
				String nominal = (String) hs.get("Nominal");
				String change = (String) hs.get("PercentChange");
				String turnover = (String) hs.get("Turnover");
				vh.code.setText(code);
				vh.name.setText(name);
				vh.nominal.setText(nominal);
				
				try {
					// The nominal colour comes from the percent change with "%" removed, with
					// black passed as the default; if this throws, for example on a null change, a
					// recycled row keeps its previous colour.
					vh.nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(
									MQS.overall_context, change.replace("%", ""), R.color.black));
				} catch (Exception e) {
					e.printStackTrace();
				}
				vh.change.setText(change);
				vh.turnover.setText(turnover);
			}
			return convertView;
		}


		private class ViewHolder {
			TransTextView code;
			TransTextView name;
			TransTextView nominal;
			TransTextView change;
			TransTextView turnover;
		}
	}
}
