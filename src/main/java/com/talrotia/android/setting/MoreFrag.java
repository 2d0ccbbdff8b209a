/*
 * Builds the "more" menu screen. onCreateView inflates the layout, and initViews loads two
 * parallel resource arrays, makes this fragment the click listener of each option row, and shows
 * the account-only rows only when MQS.isLoginOn is set. onClick sends each row to one of four
 * places: a fragment swapped into R.id.main_content, the disclaimer dialog, the branch-map
 * activity, or newPageOrWeb. newPageOrWeb builds a time-stamped token and a language code, then
 * opens the chosen URL either in an in-app content page or in an external viewer. The data and UI
 * refresh hooks do nothing here.
 */
package com.talrotia.android.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.PromotionContentFragment;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.home.AboutUsFrag;
import com.talrotia.android.home.CompanySiteActivity;
import com.talrotia.android.home.CompanyWebFrag;
import com.talrotia.android.home.LogoutInterface;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.MD5formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MoreFrag extends BaseFragment implements View.OnClickListener {
	/**
	 * Clickable option rows from the more layout; each one is matched by its view id in onClick.
	 */
	private View notificationOption, websiteOption, aboutUsOptiong,
			branchOption, settingOption, logoutOption, stock_withdrawal,
			stock_deposit, cash_withdrawal, cash_deposit, disclaimerOption,
			more_ipo, other_functions;
	private View moreView;
	private View aboutUsDivider;
	private View websiteDivider;
	private View branchDivider;
	private WebView webView;
	private TextView notify;
	private TextView aboutUs;
	private TextView website;
	private TextView branch;
	private TextView setting;
	/**
	 * url_array and title_array are read by the same index in newPageOrWeb, so entry N of one
	 * resource array must belong with entry N of the other.
	 */
	private String[] url_array;
	private String[] title_array;
	/**
	 * Kept from onCreateView so showDisclaimer can inflate its dialog body later; showDisclaimer
	 * must therefore run only after the view is created.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		moreView = inflater.inflate(R.layout.more, null);
		initViews(moreView);
		return moreView;
	}

	private void initViews(View moreView) {
		webView = new WebView(getActivity());
		webView.getSettings().setBlockNetworkLoads(false);
		// Loads the arrays before any click can reach newPageOrWeb, which does nothing while
		// either array is null.
		initUrlandTitle();
		notificationOption = moreView.findViewById(R.id.more_notify);
		aboutUsOptiong = moreView.findViewById(R.id.more_about_us);
		websiteOption = moreView.findViewById(R.id.more_website);
		branchOption = moreView.findViewById(R.id.more_branch);
		settingOption = moreView.findViewById(R.id.more_setting);
		disclaimerOption = moreView.findViewById(R.id.more_disclaimer);
		logoutOption = moreView.findViewById(R.id.more_logout);
		cash_withdrawal = moreView.findViewById(R.id.cash_withdrawal);// 提現
		cash_deposit = moreView.findViewById(R.id.cash_deposit);// 入款
		stock_withdrawal = moreView.findViewById(R.id.stock_withdrawal);// 轉股
		stock_deposit = moreView.findViewById(R.id.stock_deposit);// 入股
		more_ipo = moreView.findViewById(R.id.ipo);// IPO
		other_functions = moreView.findViewById(R.id.other_functions);// 其他功能
		notificationOption.setOnClickListener(this);
		aboutUsOptiong.setOnClickListener(this);
		websiteOption.setOnClickListener(this);
		branchOption.setOnClickListener(this);
		settingOption.setOnClickListener(this);
		disclaimerOption.setOnClickListener(this);
		logoutOption.setOnClickListener(this);
		cash_withdrawal.setOnClickListener(this);
		cash_deposit.setOnClickListener(this);
		stock_withdrawal.setOnClickListener(this);
		stock_deposit.setOnClickListener(this);
		more_ipo.setOnClickListener(this);
		other_functions.setOnClickListener(this);

		notify = (TextView) moreView.findViewById(R.id.notify_tv);
		aboutUs = (TextView) moreView.findViewById(R.id.about_us_tv);
		website = (TextView) moreView.findViewById(R.id.website_tv);
		branch = (TextView) moreView.findViewById(R.id.branch_tv);
		setting = (TextView) moreView.findViewById(R.id.setting_tv);
		float textzise = setting.getTextSize() / MQS.density;
		textzise *= MQS.resize;

		aboutUsDivider = moreView.findViewById(R.id.about_us_divider);
		websiteDivider = moreView.findViewById(R.id.website_divider);
		branchDivider = moreView.findViewById(R.id.branch_divider);

		// The logout row and its divider are hidden here whatever the login state is.
		logoutOption.setVisibility(View.GONE);
		moreView.findViewById(R.id.logout_divider).setVisibility(View.GONE);
		// Login state is read once, when the view is created; nothing else in this class changes
		// these rows afterwards.
		if (MQS.isLoginOn) {
			handleLoginView(View.VISIBLE);
		} else {
			handleLoginView(View.GONE);
		}
	}

	private void initUrlandTitle() {
		url_array = MQS.overall_resources
				.getStringArray(R.array.more_function_url); // URL
		title_array = MQS.overall_resources.getStringArray(R.array.more_function); // 标题
	}

	/**
	 * Each of the six account rows is toggled together with its divider, so a hidden row never
	 * leaves a stray divider line behind.
	 */
	private void handleLoginView(int visibility) {
		cash_withdrawal.setVisibility(visibility);
		moreView.findViewById(R.id.cash_withdrawal_divider).setVisibility(
				visibility);
		cash_deposit.setVisibility(visibility);
		moreView.findViewById(R.id.cash_deposit_divider).setVisibility(
				visibility);
		stock_withdrawal.setVisibility(visibility);
		moreView.findViewById(R.id.stock_withdrawal_divider).setVisibility(
				visibility);
		stock_deposit.setVisibility(visibility);
		moreView.findViewById(R.id.stock_deposit_divider).setVisibility(
				visibility);
		more_ipo.setVisibility(visibility);
		moreView.findViewById(R.id.ipo_divider).setVisibility(visibility);
		other_functions.setVisibility(visibility);
		moreView.findViewById(R.id.other_functions_divider).setVisibility(
				visibility);
	}

	@Override
	public void onClick(View v) {
		// Stays null for cases that act directly (dialog, activity, web page); only a non-null
		// fragment is switched in after the switch.
		Fragment fragment = null;
		int id = v.getId();
		switch (id) {
		// The numbers passed to newPageOrWeb are positions in url_array and title_array, so
		// reordering the resource arrays changes which page each row opens.
		case R.id.cash_withdrawal:// 0 提现
			newPageOrWeb(0);
			break;
		case R.id.cash_deposit:// 1 入款
			newPageOrWeb(1);
			break;
		case R.id.stock_withdrawal:// 2 转股
			newPageOrWeb(2);
			break;
		case R.id.stock_deposit:// 3 入股
			newPageOrWeb(3);
			break;
        case R.id.ipo:// 4 IPO
            newPageOrWeb(4);
            break;
		case R.id.other_functions:// 5 其他功能
			newPageOrWeb(5);
			break;
		case R.id.more_setting:

			fragment = new SettingFragment();
			break;
		case R.id.more_notify:// 消息提示
			fragment = new NotificationFM();
			break;
		case R.id.more_disclaimer:// 免责声明
			showDisclaimer();
			break;
		case R.id.more_branch:// 联系我们
		{
			try {
				// Probes by reflection for the Google Maps add-on class; if it is missing, the
				// toast is shown and the break leaves the switch without starting the map
				// activity.
				Class.forName("com.google.android.maps.MapActivity");
			} catch (Exception e) {
				Toast.makeText(
						MQS.overall_context,
						MQS.overall_resources
								.getString(R.string.google_map_nouse),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 跳到地图分店页面
			final Intent intent = new Intent(MQS.overall_activity,
					CompanySiteActivity.class);
			MQS.overall_activity.startActivity(intent);
		}
			break;
		case R.id.more_website:// 官方网站
			fragment = new CompanyWebFrag();
			break;
		case R.id.more_about_us:// 关于我们
			fragment = new AboutUsFrag();
			break;
		case R.id.more_logout:// logout
			LogoutInterface.show();
			break;
		default:
			break;
		}

		// Every fragment opened from this menu replaces R.id.main_content with the same
		// push-right-in and push-left-out animations.
		if (fragment != null)
			MQS.switchFragment(MQS.overall_activity, R.id.main_content,
					fragment, R.anim.push_right_in, R.anim.push_left_out);
	}

	private void newPageOrWeb(int index) {

		// If either resource array failed to load, the click is silently ignored.
		if (title_array != null & url_array != null) {
			Date nowTime = new Date(System.currentTimeMillis());
			SimpleDateFormat sdFormatter = new SimpleDateFormat(
					"yyyyMMdd-HHmmss");
			String currentime = sdFormatter.format(nowTime);
			// token = accountId-time-md5(accountId + salt + time)
			String token = MD5formatter.getMD5Str(ConnectionTool.accountId
					+ "TOKEN_SALT_PLACEHOLDER" + currentime);
			// The timestamp has its own dash, so splitting the token on "-" gives four pieces when
			// accountId has none: account, date, time and digest. For example, "A1" gives "A1-"
			// followed by the 15-character stamp, then "-" and the digest.
			token = ConnectionTool.accountId + "-" + currentime + "-" + token;
			String lang = getLan();

			String postData = "token=" + token + "&lang=" + lang;
			String url = url_array[index] ;
			// Index 0 and indices 1 to 4 build the same PromotionContentFragment, with postData
			// handed to it as a separate argument; only index 5 leaves the app.
			if(index ==0)
				MQS.switchFragment(MQS.overall_activity, R.id.main_content,
						new PromotionContentFragment(url, title_array[index],
								"morefrag", postData, true),
						R.anim.push_right_in, R.anim.push_left_out);
			else if(index == 5){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// For the external viewer, the token and language are appended to the URL as a
				// query string after "?" instead of being posted.
				Uri content_url = Uri.parse(url+"?"+postData);
				intent.setData(content_url);
				startActivity(intent);
			}else
				MQS.switchFragment(MQS.overall_activity, R.id.main_content,
						new PromotionContentFragment(url, title_array[index],
								"morefrag", postData, true),
						R.anim.push_right_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Maps the app language setting to the code sent with the token: "tc" gives "big5", "en" gives
	 * "eng", and any other setting falls back to "gb". The checks run in that order, so "tc" wins
	 * if both would match.
	 */
	private String getLan(){
		String lang = null;
		if (SettingHandler.checkLan("tc"))
			lang = "big5";
		else if (SettingHandler.checkLan("en"))
			lang = "eng";
		else
			lang = "gb";
		return lang;
	}

	/**
	 * Shows the disclaimer text as a dialog; setCancelable(true) lets the back key close it as
	 * well.
	 */
	private void showDisclaimer() {
		View disclaimerView = inflater.inflate(R.layout.disclaimer, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(MQS.overall_activity);
		builder.setTitle(MQS.overall_resources
				.getString(R.string.setting_disclaimer))
				.setCancelable(true)
				.setIcon(R.drawable.ic_launcher_iq)
				.setPositiveButton(
						MQS.overall_resources.getString(R.string.confirm),
						new android.content.DialogInterface.OnClickListener() {

							// The listener is empty, so the confirm button only does AlertDialog's
							// default work of dismissing the dialog.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setView(disclaimerView);
		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Adds nothing to the superclass handling; none of the navigation in this class starts an
	 * activity for a result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * This screen keeps no data, so pushed data updates are ignored.
	 */
	@Override
	public void _refresh(List<DataStruct> data) {

	}

	@Override
	public void _refreshUI(Message msg) {

	}
}
