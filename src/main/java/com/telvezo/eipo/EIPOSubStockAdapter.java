/*
 * Renders a mixed list of IPO section headers and stock rows, and drives each row's subscribe and
 * prospectus actions. getView binds a recycled row holder, tracks which rows are expanded in
 * expendMap, and wires click listeners. A prospectus link ending in .pdf is opened from local
 * storage, downloaded, or queued under a cap shared through static Util download collections.
 * Other links are probed for their Content-Type on a background thread. Background work reports
 * back through downloadHandler on the main looper, whose message codes trigger refreshes, result
 * dialogs, navigation, the next queued download, or a no-reader toast.
 */
package com.telvezo.eipo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.ipo.IPOMainFM;
import com.telvezo.struct.IPOStockStruct;
import com.telvezo.util.FileDownloader;
import com.telvezo.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Adapter over a list whose items are either String section keys or IPOStockStruct rows; any other
 * item type leaves the row as it was when recycled.
 */
public class EIPOSubStockAdapter extends BaseAdapter {

	/**
	 * Raw list shared with the caller; setSubStockList swaps the reference without calling
	 * notifyDataSetChanged, so the caller must refresh the view itself.
	 */
	private List subStockList;
	LayoutInflater mInflater;
	Context mContext;
	Fragment fm;
	/**
	 * Placeholder shown by formartIPODate for a missing date.
	 */
	private static final String datastrblank = "---";
	/**
	 * Base offer-price text size in dip. getView subtracts from it according to string length, and
	 * also uses the same 13 as the first length threshold.
	 */
	private static int textSize = 13;
	Map<String, View> viewmape = new HashMap<String, View>();
	ProgressDialog progressDialog = null;
	HttpURLConnection urlConnection = null;
	/**
	 * Set by the background probe in checkContentType and read later on the main thread by
	 * gotoNext, after message 2 arrives.
	 */
	boolean isPdf = false;
	Toast toast = null;
	IPOMainFM ipoMainFM;
	Resources res;
	/**
	 * Language code picked in the constructor from the device locale, with zh_TW as the fallback.
	 */
	String language = "zh_TW";
	/**
	 * Keys are list positions of expanded rows; the value is a placeholder and only key presence
	 * matters. Because keys are positions, replacing the list keeps the same indexes expanded.
	 */
	private Map<Integer, String> expendMap = new HashMap<Integer, String>();
	ListView sub_list_view;

	/**
	 * Takes the context from the fragment's activity, so the fragment must already be attached to
	 * an activity when the adapter is built.
	 */
	public EIPOSubStockAdapter(Fragment fm, List appStockList, ListView sub_list_view, IPOMainFM ipoMainFM) {
		this.fm = fm;
		subStockList = appStockList;
		mContext = fm.getActivity();
		mInflater = LayoutInflater.from(mContext);
		this.ipoMainFM = ipoMainFM;
		this.res = mContext.getResources();
		Configuration config = mContext.getResources().getConfiguration();
		// Locales are compared by reference with the predefined constants; any locale that is not
		// one of these three falls back to zh_TW.
		if (config.locale == Locale.TRADITIONAL_CHINESE) {
			language = "zh_TW";
		} else if(config.locale == Locale.SIMPLIFIED_CHINESE) {
			language = "zh_CN";
		} else if(config.locale == Locale.ENGLISH) {
			language = "en";
		} else {
			language = "zh_TW";
		}
		this.sub_list_view = sub_list_view;
	}

	public List getSubStockList() {
		return subStockList;
	}

	public void setSubStockList(List appStockList) {
		subStockList = appStockList;
	}

	@Override
	public int getCount() {
		return subStockList.size();
	}

	@Override
	public Object getItem(int position) {
		return subStockList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewStockHolder holder;
		if (convertView == null) {
			holder = new ViewStockHolder();
			convertView = mInflater.inflate( R.layout.eipo_applist_stockappitem_division, null);
			holder.eipo_stockcode_desc = (TextView) convertView.findViewById(R.id.eipo_stockcode_desc);
			holder.eipo_stockcode = (TextView) convertView.findViewById(R.id.eipo_sub_stockcode);
			holder.eipo_stockname = (TextView) convertView.findViewById(R.id.eipo_sub_stockname);
			holder.eipo_onlineAppdate = (TextView) convertView.findViewById(R.id.eipo_sub_netdate);
			holder.eipo_denomination = (TextView) convertView.findViewById(R.id.eipo_denomination);
			holder.eipo_totalshares = (TextView) convertView.findViewById(R.id.eipo_totalshares);
			holder.eipo_handlingfee = (TextView) convertView.findViewById(R.id.eipo_handlingfee);
			holder.eipo_publicshares = (TextView) convertView.findViewById(R.id.eipo_publicshares);
			holder.eipo_ismarginuse = (TextView) convertView.findViewById(R.id.eipo_ismarginuse);
			holder.eipo_pricefixdate = (TextView) convertView.findViewById(R.id.eipo_pricefixdate);
			holder.eipo_announcedate = (TextView) convertView.findViewById(R.id.eipo_announcedate);
			holder.eipo_refunddate = (TextView) convertView.findViewById(R.id.eipo_refunddate);
			holder.eipo_subscribe_btn = (Button) convertView.findViewById(R.id.eipo_subscribe_btn);
			holder.eipo_prospectus_btn = (Button) convertView.findViewById(R.id.eipo_reset_btn);
			holder.eipo_item_sub_viewimage = (LinearLayout) convertView.findViewById(R.id.eipo_item_sub_viewimage);
			holder.eipo_item_sub_tabHead = (LinearLayout) convertView.findViewById(R.id.eipo_item_sub_tabHead);
			holder.eipo_item_sub_tabbottom = (LinearLayout) convertView.findViewById(R.id.eipo_item_sub_tabbottom);
			holder.header_eipo_listingdate = (TextView) convertView.findViewById(R.id.header_eipo_listingdate);
			holder.bottom_eipo_listingdate = (TextView) convertView.findViewById(R.id.bottom_eipo_listingdate);
			holder.header_eipo_offerprice = (TextView) convertView.findViewById(R.id.header_eipo_offerprice);
			holder.bottom_eipo_offerprice = (TextView) convertView.findViewById(R.id.bottom_eipo_offerprice);
			holder.header_listingdate = (LinearLayout) convertView.findViewById(R.id.header_listingdate);
			holder.bottom_listingdate = (LinearLayout) convertView.findViewById(R.id.bottom_listingdate);
			holder.header_offerprice = (LinearLayout) convertView.findViewById(R.id.header_offerprice);
			holder.bottom_offerprice = (LinearLayout) convertView.findViewById(R.id.bottom_offerprice);
			holder.bottom_totalshares = (LinearLayout) convertView.findViewById(R.id.bottom_totalshares);
			holder.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
			convertView.setTag(holder);
		}else {
			holder = (ViewStockHolder) convertView.getTag();
		}
		// Section header item: hides both stock panes and shows only the description line. The
		// keys currentIPO, futureIPO and closeIPO map to localized titles; any other string is
		// shown as it is.
		if (subStockList.get(position) instanceof String) {
			String subdesc = (String) subStockList.get(position);
			holder.eipo_item_sub_tabHead.setVisibility(View.GONE);
			holder.eipo_item_sub_tabbottom.setVisibility(View.GONE);
			holder.eipo_stockcode_desc.setVisibility(View.VISIBLE);
			if("currentIPO".equals(subdesc)) {
				holder.eipo_stockcode_desc.setText(res.getString(R.string.eiposubscription_section_current));
			} else if("futureIPO".equals(subdesc)) {
				holder.eipo_stockcode_desc.setText(res.getString(R.string.eiposubscription_section_future));
			} else if("closeIPO".equals(subdesc)) {
				holder.eipo_stockcode_desc.setText(res.getString(R.string.eiposubscription_section_closed));
			} else {
				holder.eipo_stockcode_desc.setText(subdesc);
			}
			// Headers are made non-clickable. If this view is later reused for a stock row, that
			// branch sets a new click listener, which makes it clickable again.
			convertView.setClickable(false);
		} else if (subStockList.get(position) instanceof IPOStockStruct) {
			final IPOStockStruct appStruct = (IPOStockStruct) subStockList.get(position);
			// Stores the row's list position on the struct; the waiting-queue removal below and
			// downloadNext use it to find the row and to report results by index.
			appStruct.setPosition(position);
			holder.eipo_item_sub_tabHead.setVisibility(View.VISIBLE);
			holder.eipo_stockcode_desc.setVisibility(View.GONE);
			// Expanded rows show the bottom detail pane and move listing date and offer price into
			// it; collapsed rows show those two in the header instead. The two branches set the
			// same seven views to opposite visibilities.
			if(expendMap.containsKey(position)) {
				holder.eipo_item_sub_tabbottom.setVisibility(View.VISIBLE);
				holder.eipo_item_sub_viewimage.setVisibility(View.GONE);
				holder.bottom_listingdate.setVisibility(View.VISIBLE);
				holder.bottom_offerprice.setVisibility(View.VISIBLE);
				holder.header_listingdate.setVisibility(View.GONE);
				holder.header_offerprice.setVisibility(View.GONE);
				holder.bottom_totalshares.setVisibility(View.VISIBLE);
				
				// The spinner stays visible while the prospectus URL is either downloading or
				// waiting in the queue, so it survives row recycling and list refreshes.
				if(Util.DOWNLOAD_TASK_LIST.containsKey(appStruct.getUrl()) || Util.WAITING_DOWNLOAD_MAP.containsKey(appStruct.getUrl())) {
					holder.download_progress.setVisibility(View.VISIBLE);
				} else {
					holder.download_progress.setVisibility(View.GONE);
				}
			} else {
				holder.eipo_item_sub_tabbottom.setVisibility(View.GONE);
				holder.eipo_item_sub_viewimage.setVisibility(View.VISIBLE);
				holder.bottom_listingdate.setVisibility(View.GONE);
				holder.bottom_offerprice.setVisibility(View.GONE);
				holder.header_listingdate.setVisibility(View.VISIBLE);
				holder.header_offerprice.setVisibility(View.VISIBLE);
				holder.bottom_totalshares.setVisibility(View.GONE);
			}
			// Toggles expansion for this position. It updates the holder at once and records the
			// change in expendMap, and the notifyDataSetChanged that follows rebinds every row
			// from the map, so the state holds after recycling.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(expendMap.containsKey(position)) {
						holder.eipo_item_sub_tabbottom.setVisibility(View.GONE);
						holder.eipo_item_sub_viewimage.setVisibility(View.VISIBLE);
						holder.bottom_listingdate.setVisibility(View.GONE);
						holder.bottom_offerprice.setVisibility(View.GONE);
						holder.header_listingdate.setVisibility(View.VISIBLE);
						holder.header_offerprice.setVisibility(View.VISIBLE);
						holder.bottom_totalshares.setVisibility(View.GONE);
						expendMap.remove(position);
					} else {
						expendMap.put(position, "");
						holder.eipo_item_sub_tabbottom.setVisibility(View.VISIBLE);
						holder.eipo_item_sub_viewimage.setVisibility(View.GONE);
						holder.bottom_listingdate.setVisibility(View.VISIBLE);
						holder.bottom_offerprice.setVisibility(View.VISIBLE);
						holder.header_listingdate.setVisibility(View.GONE);
						holder.header_offerprice.setVisibility(View.GONE);
						holder.bottom_totalshares.setVisibility(View.VISIBLE);
					}
					notifyDataSetChanged();
					
					// Scrolls so that a newly expanded row's detail pane comes into view.
					sub_list_view.smoothScrollToPosition(position);
				}
			});
			holder.eipo_stockcode.setText(appStruct.getStockCode());
			holder.eipo_stockname.setText(appStruct.getStockName());

			String subdate;
			// A postponed IPO shows a label instead of the subscription start and close times.
			if("Y".equals(appStruct.getIsPostponed())) {
				subdate = res.getString(R.string.eiposubscription_label_postponed);
			} else {
				subdate = Util.iPODateFormatterLong(appStruct.getStartTime(), mContext) + " - " + Util.iPODateFormatterLong(appStruct.getCloseTime(), mContext);
			}
			holder.eipo_onlineAppdate.setText(subdate);
			// Offer range is the currency, the formatted lower bound, a dash and the formatted
			// upper bound; the header and bottom copies get the same text.
			String eipo_offerprice = appStruct.getStockCcy() + " " + Util.getFormattedMoney(appStruct.getOfferPriceLower())
			+ "-" + Util.getFormattedMoney(appStruct.getOfferPriceHigher());
			holder.header_eipo_offerprice.setText(eipo_offerprice);
			holder.bottom_eipo_offerprice.setText(eipo_offerprice);
			
			// Shrink the offer price text as it gets longer
			int len = eipo_offerprice.length();
			// Resulting sizes: lengths 14 to 16 give 11, 17 to 25 give 10, 27 to 32 give 6, and
			// above 32 give 3. Anything else, meaning lengths up to 13 and exactly 26, keeps 13.
			// For example, a 20-character range is drawn at 10 dip. The final else also resets a
			// size shrunk on a recycled row.
			if(len > textSize && len < 17) {
				holder.header_eipo_offerprice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
				holder.bottom_eipo_offerprice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
			} else if (len >= 17 && len < 26) {
				holder.header_eipo_offerprice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 3);
				holder.bottom_eipo_offerprice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 3);
			} else if (len > 26 && len <= 32) {
				holder.header_eipo_offerprice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 7);
				holder.bottom_eipo_offerprice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 7);
			} else if (len > 32) {
				holder.header_eipo_offerprice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 10);
				holder.bottom_eipo_offerprice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 10);
			} else {
				holder.header_eipo_offerprice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				holder.bottom_eipo_offerprice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			}
			holder.eipo_denomination.setText(Util.getFormattedQty(appStruct.getDenomination()));
			// getTotalShare and getPublicShare are unboxed with doubleValue, so both must be
			// non-null. The handling fee is converted with Double.valueOf before formatting.
			holder.eipo_totalshares.setText(Util.getFormattedQty(appStruct.getTotalShare().doubleValue()));
			holder.eipo_handlingfee.setText(appStruct.getHandlingFeeCcy() + " " + Util.getFormattedMoney(Double.valueOf(appStruct.getHandlingFee()).doubleValue()));
			holder.eipo_publicshares.setText(Util.getFormattedQty(appStruct.getPublicShare().doubleValue()));
			String isMarginUse = appStruct.getIsMarginUse();
			if("Y".equals(isMarginUse)) {
				holder.eipo_ismarginuse.setText(res.getString(R.string.eipoapplications_ismarginuse_yes));
			} else {
				holder.eipo_ismarginuse.setText(res.getString(R.string.eipoapplications_ismarginuse_no));
			}
			holder.eipo_pricefixdate.setText(formartIPODate(appStruct.getPriceFixDate()));
			holder.header_eipo_listingdate.setText(formartIPODate(appStruct.getListingDate()));
			holder.bottom_eipo_listingdate.setText(formartIPODate(appStruct.getListingDate()));

			holder.eipo_announcedate.setText(formartIPODate(appStruct.getAnnounceDate()));
			holder.eipo_refunddate.setText(formartIPODate(appStruct.getEstRefundDate()));
			// Subscribe is offered only when the flag is exactly Y; the prospectus button appears
			// only when a non-empty URL is present.
			if("Y".equals(appStruct.getAllowSubscribe())) {
				holder.eipo_subscribe_btn.setVisibility(View.VISIBLE);
			} else {
				holder.eipo_subscribe_btn.setVisibility(View.GONE);
			}

			if(appStruct.getUrl() == null || "".equals(appStruct.getUrl())) {
				holder.eipo_prospectus_btn.setVisibility(View.GONE);
			} else {
				holder.eipo_prospectus_btn.setVisibility(View.VISIBLE);
			}

			// Opens the subscription screen for this IPO, passing its ipoId in the fragment
			// arguments and letting ipoMainFM swap the screen in.
			holder.eipo_subscribe_btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Bundle mBundle=new Bundle();
					mBundle.putString("ipoId", appStruct.getIpoId());
					EIPOSubscriptionFM eipoSubscriptionFM = new EIPOSubscriptionFM(ipoMainFM);
					eipoSubscriptionFM.setArguments(mBundle);
					ipoMainFM.initFragment(eipoSubscriptionFM);
				}

			});
			
			// For .pdf links the button works as a toggle. A click cancels a running download or
			// dequeues a waiting one; otherwise it opens a stored copy, or starts or queues a
			// download. Other links go to the content-type probe.
			holder.eipo_prospectus_btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(appStruct.getUrl() != null && !appStruct.getUrl().equals("")) {
						// Adds an http scheme when none is given. This rewrites the URL stored on
						// the struct, so later lookups in the download collections use the
						// prefixed form.
						if(!appStruct.getUrl().startsWith("http://") && !appStruct.getUrl().startsWith("https://")) {
							appStruct.setUrl("http://" + appStruct.getUrl());
						}
						if(appStruct.getUrl().endsWith(".pdf")) {
							// The local file name is the last path segment, so a link ending in
							// /docs/a.pdf is saved as a.pdf under core/pdf in the base storage
							// path. Links with the same final segment share one file.
							String[] tmpUrl = appStruct.getUrl().split("/");
							final String fileName = tmpUrl[tmpUrl.length - 1];
							final String baseFilePath = Util.getBasePath(Util.STORAGE_MODE, mContext) + "/core/pdf/";
							final String filePath = baseFilePath + fileName;
							
							// Running downloads are keyed by URL; stopping the task and removing
							// its entry lets a later click start it again.
							if(Util.DOWNLOAD_TASK_LIST.containsKey(appStruct.getUrl())) {							
								//Download in progress, cancel the task, remove from DOWNLOAD_TASK_LIST
								Util.DOWNLOAD_TASK_LIST.get(appStruct.getUrl()).stopDownload();
								Util.DOWNLOAD_TASK_LIST.remove(appStruct.getUrl());
								//Hide progressBar
								holder.download_progress.setVisibility(View.GONE);
							} else {
								if(Util.WAITING_DOWNLOAD_MAP.containsKey(appStruct.getUrl())){
									//If click the button again, cancel the queued task, remove from WAITING_DOWNLOAD_MAP.
									Util.WAITING_DOWNLOAD_MAP.remove(appStruct.getUrl());
									//Hide progressBar
									holder.download_progress.setVisibility(View.GONE);
									//Remove the item from WAITING_DOWNLOAD_LIST
									int size = Util.WAITING_DOWNLOAD_LIST.size();
									// The waiting list is matched by stored list position rather
									// than by URL, and only the first match is removed.
									for(int i = 0; i < size; i++) {
										if(Util.WAITING_DOWNLOAD_LIST.get(i).getPosition() == appStruct.getPosition()) {
											Util.WAITING_DOWNLOAD_LIST.remove(i);
											break;
										}
									}
								} else {
									if(Util.checkFileExists(filePath)) {
										// The PDF is opened off the main thread. Any exception,
										// such as no app able to view PDFs, is routed to message 4
										// so the toast is shown on the main looper.
										new Thread(new Runnable() {
											public void run() {
												try {
													openPDF(filePath);
												} catch (Exception e) {
													e.printStackTrace();
													downloadHandler.sendEmptyMessage(4);
												}
											}
										}).start();
									} else {
										//Check if download tasks have reached the limit
										if(Util.DOWNLOAD_TASK_LIST.size() < Util.DOWNLOAD_TASK_LIST_SIZE) {
											// Below the concurrency cap, the target directory is
											// created first and the download starts at once. At or
											// above the cap, the struct joins the waiting list in
											// click order, and its URL goes into the map used for
											// lookups.
											Util.checkAndCreateDirectory(baseFilePath, mContext);
											downloadFileFromURL(appStruct.getUrl(), filePath, position);
											holder.download_progress.setVisibility(View.VISIBLE);
										} else {
											//Add the task in waiting list
											Util.WAITING_DOWNLOAD_LIST.add(appStruct);
											Util.WAITING_DOWNLOAD_MAP.put(appStruct.getUrl(), appStruct.getUrl());
											holder.download_progress.setVisibility(View.VISIBLE);
										}
									}
								}

							}
						} else {
							// Links without a .pdf ending are classified by the server's response
							// headers before a viewer is chosen.
							checkContentType(appStruct);
						}					
					}
				}

			});

		}
		return convertView;
	}

	/**
	 * Returns the --- placeholder for null or empty input, otherwise the date formatted by Util.
	 */
	String formartIPODate(String datestr) {
		String fixDate = datestr;
		if(fixDate == null || fixDate.length() < 1){
			fixDate = datastrblank;
		} else {
			fixDate = Util.iPODateFormatter(datestr);
		}
		return fixDate;
	}

	/**
	 * View cache kept in each row's tag so findViewById runs only when a row is first inflated.
	 */
	class ViewStockHolder {
		TextView eipo_stockcode;
		TextView eipo_stockname;
		TextView eipo_onlineAppdate;
		TextView eipo_denomination;
		TextView eipo_totalshares;
		TextView eipo_handlingfee;
		TextView eipo_publicshares;
		TextView eipo_ismarginuse;
		TextView eipo_pricefixdate;
		TextView eipo_announcedate;
		TextView eipo_refunddate;
		TextView eipo_stockcode_desc;
		LinearLayout eipo_item_sub_viewimage;
		LinearLayout eipo_item_sub_tabHead;
		LinearLayout eipo_item_sub_tabbottom;
		TextView bottom_eipo_listingdate;
		TextView bottom_eipo_offerprice;
		TextView header_eipo_listingdate;
		TextView header_eipo_offerprice;
		LinearLayout header_listingdate;
		LinearLayout bottom_listingdate;
		LinearLayout header_offerprice;
		LinearLayout bottom_offerprice;
		LinearLayout bottom_totalshares;
		ProgressBar download_progress;
		Button eipo_subscribe_btn;
		Button eipo_prospectus_btn;

	}

	/**
	 * Shows a non-cancelable loading dialog, then on a worker thread connects to the URL and sets
	 * isPdf when a Content-Type header contains application/pdf. The caller does not use the
	 * return value; the outcome reaches gotoNext through message 2.
	 */
	private boolean checkContentType(final IPOStockStruct appStruct) {

		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(mContext.getResources().getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(){
			public void run(){
				try {
					// Reset first so a previous probe's result does not carry over. Any connection
					// error also leaves it false, which sends the link to the in-app prospectus
					// screen.
					isPdf = false;
					URL url = new URL( appStruct.getUrl() );
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
					urlConnection.connect();
					Map<String, List<String>> map = urlConnection.getHeaderFields();
					Set<String> keys = map.keySet();
					for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
						String key = iterator.next();
						String tmp = map.get(key).toString().toLowerCase();
						// Header values are lowercased before the check, but the key must be
						// spelled exactly Content-Type.
						if(key != null && key.equals("Content-Type") && tmp.contains("application/pdf")) {
							isPdf = true;
						}					
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					isPdf = false;
				}catch (IOException e) {
					e.printStackTrace();
					isPdf = false;
				} finally {
					// The finally block runs on success and on error, so the connection is closed,
					// the dialog dismissed and message 2 sent in every case.
					if(urlConnection != null) {
						urlConnection.disconnect();
					}
					urlConnection = null;
					if(progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Message msg = downloadHandler.obtainMessage();
					msg.what = 2;
					msg.obj = appStruct;
					downloadHandler.sendMessage(msg);
				}		
			}
		}.start();
		return isPdf;
	}

	/**
	 * PDF responses go to an external viewer through ACTION_VIEW on the remote URL; anything else
	 * opens EIPOProspectusFM with the URL in its arguments.
	 */
	private void gotoNext(IPOStockStruct appStruct) {
		if(isPdf) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(appStruct.getUrl());
			intent.setData(content_url);
			mContext.startActivity(intent);
		} else {

			Bundle bundle = new Bundle();
			bundle.putString("eipo_prospectus_url", appStruct.getUrl());
			EIPOProspectusFM eipoProspectusFM = new EIPOProspectusFM(ipoMainFM);
			eipoProspectusFM.setArguments(bundle);
			ipoMainFM.initFragment(eipoProspectusFM);
		}
	}

	/**
	 * Bound to the main looper so background threads and the downloader can post UI work. The
	 * codes are: 0 for a failed download and 1 for a successful one, both with arg1 as the list
	 * index; 2 carries the probed struct in obj; 3 starts the next queued download; 4 shows the
	 * no-reader toast.
	 */
	private Handler downloadHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Download failed
			case 0: {
				// Rebinds rows so spinner visibility is recomputed from the download collections
				// before the result dialog appears.
				notifyDataSetChanged();
				showAlertDialog(false, (IPOStockStruct) subStockList.get(msg.arg1));
				break;
			}
			// Download successfully
			case 1: {
				notifyDataSetChanged();
				showAlertDialog(true, (IPOStockStruct) subStockList.get(msg.arg1));
				break;
			}
			//Goto the next page
			case 2: {
				IPOStockStruct appStruct = (IPOStockStruct)msg.obj;
				gotoNext(appStruct);
				break;
			}
			//Download the next file
			case 3: {
				downloadNext();
				break;
			}
			//No PDF reader
			case 4: {
				Util.showToast(mContext, R.string.no_reader_found);
				break;
			}
			default: break;
			}
		}
	};

	/**
	 * Refreshes rows, then hands the URL, target path, this handler and the row position to
	 * FileDownloader and starts it with execute.
	 */
	public void downloadFileFromURL(String url, String filePath, int childPosition){
		notifyDataSetChanged();
		new FileDownloader(mContext, url, filePath, downloadHandler, childPosition).execute();
	}

	/**
	 * Builds the result dialog. On success it offers to open the saved file, rebuilding the same
	 * path from the URL's last segment. Message 3 is queued before the dialog shows, so the next
	 * waiting download starts whether this one succeeded or failed.
	 */
	private void showAlertDialog(boolean isSuccess, final IPOStockStruct ipoStockStruct) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle(res.getText(R.string.firstlogin_message_title));
		if(isSuccess) {
			builder.setMessage(ipoStockStruct.getStockName() + " " + res.getString(R.string.eiposubscription_button_prospectus) + " " + res.getString(R.string.ipo_download_success) + res.getString(R.string.ipo_open_file));
			builder.setPositiveButton(res.getText(R.string.confirm),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String[] tmpUrl = ipoStockStruct.getUrl().split("/");
					final String fileName = tmpUrl[tmpUrl.length - 1];
					final String baseFilePath = Util.getBasePath(Util.STORAGE_MODE, mContext)+"/core/pdf/";
					final String filePath = baseFilePath + fileName;
					new Thread(new Runnable() {
						public void run() {
							try {
								openPDF(filePath);
							} catch (Exception e) {
								e.printStackTrace();
								downloadHandler.sendEmptyMessage(4);
							}
						}
					}).start();
				}
			});
			builder.setNegativeButton(res.getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		else {
			builder.setMessage(ipoStockStruct.getStockName() + " " + res.getString(R.string.eiposubscription_button_prospectus) + " " + res.getString(R.string.ipo_download_failed));
			builder.setPositiveButton(res.getText(R.string.confirm),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}	
		downloadHandler.sendEmptyMessage(3);
		AlertDialog alert = builder.create();	
		alert.show();
	}

	/**
	 * Starts the head of the waiting queue, if there is one, using its stored position, then
	 * removes it from both the map and the list. Each result dialog triggers at most one queued
	 * start through message 3.
	 */
	private void downloadNext() {
		//Check if there are waiting tasks in queue
		if(Util.WAITING_DOWNLOAD_LIST.size() > 0) {
			IPOStockStruct appStruct = Util.WAITING_DOWNLOAD_LIST.get(0);
			String[] tmpUrl = appStruct.getUrl().split("/");
			final String fileName = tmpUrl[tmpUrl.length - 1];
			final String baseFilePath = Util.getBasePath(Util.STORAGE_MODE, mContext)+"/core/pdf/";
			final String filePath = baseFilePath + fileName;
			Util.checkAndCreateDirectory(baseFilePath, mContext);
			//Start to download
			downloadFileFromURL(appStruct.getUrl(), filePath, appStruct.getPosition());
			//Remove the task from waiting queue
			if(Util.WAITING_DOWNLOAD_MAP.containsKey(appStruct.getUrl())){
				Util.WAITING_DOWNLOAD_MAP.remove(appStruct.getUrl());
			}
			Util.WAITING_DOWNLOAD_LIST.remove(0);
		}
	}

	private void openPDF(String filePath) throws Exception{
		File file = new File(filePath);
		// A missing file is ignored and no activity starts. The file URI is sent with an explicit
		// PDF type so that viewers can match on it.
		if(file.exists()) {
			Uri path = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}
	}
}
