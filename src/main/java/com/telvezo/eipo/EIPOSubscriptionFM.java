/*
 * Runs an IPO subscription screen as a support Fragment: a disclaimer page whose confirm button
 * works only once the agreement box is ticked, then a subscription form filled from an IPO-detail
 * request. The detail reply reaches apiIPODetailsHandler, which stores the decoded JSON in ipojson
 * and posts to showHandler; showData then fills ipoData, the labels and the parallel quantity,
 * amount, margin-ratio and interest lists. Picker choices come back through the two wheel handlers
 * and pass through updateUiHandler into refashQuantity or refashMarginRatio, which recompute the
 * shared amount fields via calculations. Submitting recomputes once more, sends through TradeApi,
 * and routes the reply through apiSubscribeIPOHandler to showMessage, which picks a dialog by
 * return code.
 */
package com.telvezo.eipo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorravio.android.R;
import com.talrotia.android.ipo.IPOMainFM;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.utilities.LogUtil;
import com.telvezo.components.MySlipButton;
import com.telvezo.components.OnSlipButtonChangedListener;
import com.telvezo.components.QuantityWheelPop;
import com.telvezo.struct.IPOStockStruct;
import com.telvezo.trademain.TradeMain;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EIPOSubscriptionFM extends Fragment {

    /**
     * Reset and subscribe buttons are made visible and given listeners only when the server allows
     * subscription.
     */
    Button eipo_reset_btn, eipo_subscribe_btn;
    TextView eipo_subscription_stock_code, eipo_subscription_stock_name,
            eipo_subscription_quantity, eipo_subscription_margin_ratio,
            eipo_subscription_total_amt_payment;
    TextView eipo_subscription_margin_deposit_amt,
            eipo_subscription_margin_loan_amt,
            eipo_subscription_margin_int_rate,
            eipo_subscription_margin_est_int_amt,
            eipo_subscription_margin_client_int_date;
    TextView eipo_subscription_handling_fee, eipo_subscription_stockamt;

    /**
     * Holds the disclaimer page and the subscription page; the disclaimer confirm button flips to
     * the subscription page with showPrevious.
     */
    private ViewFlipper eipo_flipper_view;
    ScrollView eipo_subscription_content;
    FrameLayout eipo_subscription_nocontent, eipo_subscription_loading;
    LinearLayout eipo_subscription_loading_style, eipo_subscription_sub_lin,
            eipo_subscription_margin_lin;
    CheckBox eipodisclaimer_agreement_checkBox;
    MySlipButton eipo_subscription_ismargin;
    /**
     * Blocking progress dialog shown while a subscription request is in flight; it is replaced on
     * each showProgressDiog call and dismissed in showMessage.
     */
    ProgressDialog pd;
    Button eipodisclaimer_confirm;
    Bundle mBundle;
    /**
     * IPO identifier read from the fragment arguments in initView and sent with the detail
     * request.
     */
    String ipoId = "";
    /**
     * Read from ConnectionTool.loginDataMap in every onResume, so requests carry the session
     * current at the time.
     */
    String sessionId = null;
    /**
     * Parent screen that sets titles and removes this fragment; it is only set by the one-argument
     * constructor.
     */
    IPOMainFM ipoMainFM;

    public EIPOSubscriptionFM() {
    }

    public EIPOSubscriptionFM(IPOMainFM ipoMainFM) {
        this.ipoMainFM = ipoMainFM;
    }

    View view;
    /**
     * Parsed IPO fields (codes, names, currency, handling fee, id) reused by the amount displays
     * and the subscription request.
     */
    IPOStockStruct ipoData = new IPOStockStruct();
    /**
     * Full decoded detail response, or null when the request failed, which makes showData show the
     * no-content layer.
     */
    JSONObject ipojson = null;

    /**
     * Both pickers are created lazily on first tap and reused; each tap handler dismisses the
     * other picker so only one is open.
     */
    QuantityWheelPop quantityWheelPop = null;
    QuantityWheelPop marginRatioWheelPop = null;

    /**
     * Default indices are 0, so both pickers start on the first entry of their list.
     */
    int quantitydefaultIndex = 0;
    int quantitySelectIndex = 0;
    /**
     * Refers to amt_blank before its declaration; this compiles because it is a static constant.
     */
    String quantitySelectValues = amt_blank;

    int marginRatiodefaultIndex = 0;
    int marginRatioSelectIndex = 0;
    String marginRatioSelectValues = amt_blank;

    /**
     * Outputs of calculations: for margin ratio 90 and app_amt 10000, loan_amt is 9000 and
     * deposti_amt is 1000.
     */
    double loan_amt = 0, deposti_amt = 0, app_amt = 0, marginRatio = 0;
    /**
     * Server flag from isMarginUse: true unless the server sent "N"; it decides whether the margin
     * section is usable at all.
     */
    boolean isMarginUse = false;
    boolean ishasIntRate = false;
    /**
     * Set by the margin switch; only when both this and isMarginUse are true do amounts include a
     * loan and interest.
     */
    boolean isIpoFinancing = false;
    /**
     * Set from the allowSubscription key in showData; false hides the action buttons and shows a
     * notice.
     */
    boolean allowSubscription = false;

    /**
     * basicIntRate is the fallback rate when no interest tier matches the loan amount.
     */
    double basicIntRate = 0, intRate = 0, estIntAmt = 0, totalAmtofPay = 0;
    int clientIntDay = 0, quantity = 0;
    /**
     * Taken from the detail response and sent back unchanged with the subscription request.
     */
    String lastUpdateTime = "";
    /**
     * Formatted cap shown to the user when a subscription fails with return code RTN00406.
     */
    String maxLoanAmt = "";
    /**
     * Filled by apiSubscribeIPOHandler and read by showMessage; a non-empty errorMsg takes
     * priority over any return code.
     */
    String returnCode = "";
    String errorMsg = "";

    /**
     * quantitylist and stockAmtList share indices (entry i is the amount for quantity i), as do
     * marginRatioList and marginRatioListNoPer, and intAmtList and intRateList.
     */
    List<String> quantitylist, marginRatioList, marginRatioListNoPer, stockAmtList;
    List<Double> intAmtList;
    List<String> intRateList;
    /**
     * Placeholder shown in any amount field that has no value yet.
     */
    static final String amt_blank = "---";

    /**
     * Expects what 0 with a Bundle holding itemIndex and itemValue, and defers the redraw to
     * updateUiHandler.
     */
    private Handler quantitywheelhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            switch (msg.what) {
                case 0:
                    Bundle bun = (Bundle) msg.obj;
                    quantitySelectIndex = bun.getInt("itemIndex");
                    quantitySelectValues = bun.getString("itemValue");
                    updateUiHandler.sendEmptyMessage(0);
                    break;
            }

        }
    };

    /**
     * Margin ratio Picker
     */
    private Handler marginRatiowheelhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Same Bundle contract as the quantity picker, but requests the margin-ratio redraw
            // (what 1).
            switch (msg.what) {
                case 0:
                    Bundle bun = (Bundle) msg.obj;
                    marginRatioSelectIndex = bun.getInt("itemIndex");
                    marginRatioSelectValues = bun.getString("itemValue");
                    updateUiHandler.sendEmptyMessage(1);
                    break;
            }

        }
    };
    /**
     * Manage all content UI Handler to make sure all ValueChange Update by
     * Handler Queue
     */
    private Handler updateUiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Code 0 redraws the quantity-driven fields and code 1 the margin-ratio fields.
            switch (msg.what) {
                case 0:
                    refashQuantity();
                    break;
                case 1:
                    refashMarginRatio();
                    break;
            }

        }

    };

    /**
     * Recomputes the amounts for the selected quantity index and repaints the quantity, amount and
     * total fields.
     */
    protected void refashQuantity() {

        try {
            // The shown text is re-read from quantitylist by index, so it always matches the list
            // entry, not the string the picker sent.
            quantitySelectValues  = quantitylist.get(quantitySelectIndex);
            quantity = Util.getParsedQty(quantitySelectValues );
        } catch (ParseException e) {
            // On a parse failure the text is still shown but quantity becomes 0.
            quantity = 0;
        }
        if (eipo_subscription_quantity != null ) {
            eipo_subscription_quantity.setText(quantitySelectValues );
        }

        if (eipo_subscription_stockamt != null) {
            if (stockAmtList != null) {
                // If the index is beyond stockAmtList, only the amount text is blanked and app_amt
                // keeps its earlier value.
                if (stockAmtList.size() > quantitySelectIndex) {
                    app_amt = Util.getParsedMoney(stockAmtList.get(quantitySelectIndex));//get the app_amt to future
                    eipo_subscription_stockamt.setText(ipoData.getStockCcy()
                            + " " + stockAmtList.get(quantitySelectIndex));
                } else {
                    eipo_subscription_stockamt.setText(amt_blank);
                }

                // With financing on, the total has to include the loan split and interest, so the
                // margin path recomputes and repaints everything.
                if (isMarginUse && isIpoFinancing) {
                    refashMarginRatio();
                } else {
                    // Without financing the payable total is the full amount plus the handling
                    // fee, e.g. 5050.40 + 100 = 5150.40.
                    totalAmtofPay = app_amt + ipoData.getHandlingFee();

                    eipo_subscription_total_amt_payment.setText(ipoData
                            .getStockCcy()
                            + " "
                            + Util.getFormattedAmountMoney(totalAmtofPay));
                }
            }
        }

    }
    /**
     * Recomputes quantity, app_amt and, under financing, the loan split, interest rate, estimated
     * interest and total from the current indices; it only writes fields and never touches views.
     */
    void calculations(){
        try {
            quantitySelectValues =quantitylist
                    .get(quantitySelectIndex);
            // A parse failure sets both quantity and app_amt to 0 so later arithmetic still runs.
            quantity = Util.getParsedQty(quantitySelectValues);

            app_amt = Util.getParsedMoney(stockAmtList
                    .get(quantitySelectIndex));
        } catch (ParseException e) {
            quantity = 0;
            app_amt = 0;
        }
        if (isIpoFinancing) {
            // Parses the entry without the percent sign, so marginRatioListNoPer must be filled
            // alongside marginRatioList.
            marginRatio = Double.valueOf(marginRatioListNoPer
                    .get(marginRatioSelectIndex));



            app_amt = Double.valueOf(Util.getParsedMoney(stockAmtList
                    .get(quantitySelectIndex)));

            // Worked case: ratio 90 and app_amt 10000 give loan_amt 9000 and deposti_amt 1000.
            loan_amt = marginRatio * app_amt / 100;
            deposti_amt = app_amt - loan_amt;
            int size = intAmtList.size();
            ishasIntRate = false;
            // The first tier whose threshold the loan exceeds wins, so list order matters: with
            // thresholds 100000 and 5000 and a loan of 9000, index 1 is picked and its rate is
            // used.
            for (int i = 0; i < size; i++) {

                double tempintamt = intAmtList.get(i);
                if (loan_amt > tempintamt) {
                    // A matching tier with no rate at the same index still stops the loop and
                    // leaves the fallback to basicIntRate.
                    if (intRateList.size() > i) {
                        intRate = Double.valueOf(intRateList.get(i));
                        ishasIntRate = true;
                    }
                    break;
                }
            }
            if (!ishasIntRate) {
                intRate = basicIntRate;
            }

            /**
             * Estimated interest over the client interest days
             */
            estIntAmt = loan_amt * intRate / 100 * clientIntDay / 365;

            // Continuing the example with a handling fee of 100: 1000 + 6.04 + 100 = 1106.04
            // payable now; the loan part is not included.
            totalAmtofPay = deposti_amt + estIntAmt
                    + ipoData.getHandlingFee();


        }
    }
    /**
     * Repaints every margin field from one calculations pass so loan, deposit, rate, interest and
     * total always agree.
     */
    protected void refashMarginRatio() {

        if (eipo_subscription_margin_ratio != null) {
            if (marginRatioList != null) {
                // An index outside the loaded ratios blanks the margin fields but leaves the total
                // payment text as it was.
                if (marginRatioList.size() > marginRatioSelectIndex) {
                    calculations();

                    eipo_subscription_margin_ratio.setText(marginRatioList
                            .get(marginRatioSelectIndex));
                    eipo_subscription_margin_loan_amt.setText(ipoData
                            .getStockCcy()
                            + " "
                            + Util.getFormattedAmountMoney(loan_amt));
                    eipo_subscription_margin_deposit_amt.setText(ipoData
                            .getStockCcy()
                            + " "
                            + Util.getFormattedAmountMoney((deposti_amt)));
                    eipo_subscription_margin_int_rate.setText(Util
                            .getFormattedIpoPercent(intRate)
                            + "%");
                    eipo_subscription_margin_est_int_amt.setText(ipoData
                            .getStockCcy()
                            + " "
                            + Util.getFormattedAmountMoney(estIntAmt));
                    eipo_subscription_total_amt_payment.setText(ipoData
                            .getStockCcy()
                            + " "
                            + Util.getFormattedAmountMoney(totalAmtofPay));

                } else {
                    eipo_subscription_margin_deposit_amt.setText(amt_blank);

                    eipo_subscription_margin_loan_amt
                            .setText(amt_blank);
                    eipo_subscription_margin_int_rate.setText(amt_blank);
                    eipo_subscription_margin_est_int_amt
                            .setText(amt_blank);
                    eipo_subscription_margin_ratio.setText(amt_blank);

                }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent and kept in view, which initView and the helpers use to find
        // every widget.
        view = inflater.inflate(R.layout.eipo_subcription, null);
        initView();
        // The parent's shared back button is rebound each time this view is created so that it
        // removes this fragment.
        IPOMainFM.re_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               ipoMainFM.removeFramgent();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here means requests made after the user returns use the current session id.
        sessionId = ConnectionTool.loginDataMap.get("sessionId");
    }

    /**
     * Binds all widgets, reads ipoId from the arguments and wires the disclaimer page;
     * getArguments must return a bundle holding ipoId.
     */
    void initView() {

        eipo_flipper_view = (ViewFlipper) view
                .findViewById(R.id.eipo_sub_viewFlipper);
        eipo_subscription_content = (ScrollView) view
                .findViewById(R.id.eipo_subscription_content);
        eipo_subscription_loading = (FrameLayout) view
                .findViewById(R.id.eipo_subscription_loading);

        eipo_subscription_nocontent = (FrameLayout) view
                .findViewById(R.id.eipo_subscription_nocontent);
        eipo_subscription_loading_style = (LinearLayout) view
                .findViewById(R.id.eipo_subscription_loading_style);
        eipo_subscription_sub_lin = (LinearLayout) view
                .findViewById(R.id.eipo_subscription_sub_lin);
        eipo_subscription_margin_lin = (LinearLayout) view
                .findViewById(R.id.eipo_subscription_margin_lin);

        eipodisclaimer_agreement_checkBox = (CheckBox) view
                .findViewById(R.id.eipodisclaimer_agreement_checkBox);

        mBundle = getArguments();
        ipoId = mBundle.getString("ipoId");
        // Title is set only when a parent screen was supplied.
        if (ipoMainFM != null)
            ipoMainFM.setTitle(R.string.eipodisclaimer_title);
        eipodisclaimer_confirm = (Button) view
                .findViewById(R.id.eipodisclaimer_confirm);
        eipodisclaimer_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Rechecks the box because the button is only a visual gate; unticked clicks do
                // nothing.
                if (eipodisclaimer_agreement_checkBox.isChecked()) {
                    eipo_flipper_view.setInAnimation(AnimationUtils
                            .loadAnimation(getActivity(),
                                    R.anim.push_right_in));
                    eipo_flipper_view.setOutAnimation(AnimationUtils
                            .loadAnimation(getActivity(),
                                    R.anim.push_right_out));
                    // Moves to the subscription page with the push-right animations, shows only
                    // the loading layer, then fetches the IPO details.
                    eipo_flipper_view.showPrevious();
                    eipo_subscription_content.setVisibility(View.GONE);
                    eipo_subscription_nocontent.setVisibility(View.GONE);

                    eipo_subscription_loading_style
                            .setVisibility(View.VISIBLE);

                    eipo_subscription_loading.setVisibility(View.VISIBLE);
                    ipoMainFM.setTitle(R.string.eiposubscription_title);
                    sendIPODeatilRequest();
                }
            }
        });
        // Starts disabled so the user must tick the agreement box first; the checkbox listener
        // toggles both enabled state and text colour.
        eipodisclaimer_confirm.setEnabled(false);
        eipodisclaimer_agreement_checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {

                            eipodisclaimer_confirm.setEnabled(true);
                            eipodisclaimer_confirm.setTextColor(getResources()
                                    .getColor(R.color.black));
                        } else {
                            eipodisclaimer_confirm.setEnabled(false);
                            eipodisclaimer_confirm.setTextColor(getResources()
                                    .getColor(R.color.gray));
                        }
                    }
                });
        eipo_subscription_quantity = (TextView) view
                .findViewById(R.id.eipo_subscription_quantity);
        eipo_subscription_stock_code = (TextView) view
                .findViewById(R.id.eipo_subscription_stock_code);
        eipo_subscription_stock_name = (TextView) view
                .findViewById(R.id.eipo_subscription_stock_name);
        eipo_subscription_stockamt = (TextView) view
                .findViewById(R.id.eipo_subscription_stockamt);
        eipo_subscription_handling_fee = (TextView) view
                .findViewById(R.id.eipo_subscription_handling_fee);
        eipo_subscription_margin_deposit_amt = (TextView) view
                .findViewById(R.id.eipo_subscription_margin_deposit_amt);
        eipo_subscription_margin_loan_amt = (TextView) view
                .findViewById(R.id.eipo_subscription_margin_loan_amt);
        eipo_subscription_margin_int_rate = (TextView) view
                .findViewById(R.id.eipo_subscription_margin_int_rate);
        eipo_subscription_margin_client_int_date = (TextView) view
                .findViewById(R.id.eipo_subscription_margin_client_int_date);
        eipo_subscription_margin_est_int_amt = (TextView) view
                .findViewById(R.id.eipo_subscription_margin_est_int_amt);
        eipo_subscription_total_amt_payment = (TextView) view
                .findViewById(R.id.eipo_subscription_total_amt_payment);
        eipo_reset_btn = (Button) view.findViewById(R.id.eipo_reset_btn);
        eipo_subscribe_btn = (Button) view.findViewById(R.id.eipo_subscribe_btn);

        eipo_subscription_margin_ratio = (TextView) view
                .findViewById(R.id.eipo_subscription_margin_ratio);
        eipo_subscription_ismargin = (MySlipButton) view
                .findViewById(R.id.eipo_subscription_ismargin);

    }

    /**
     * Prepares the margin section when the server allows margin use: it resets financing to off,
     * blanks the margin fields and loads the interest tiers and margin ratios from ipojson; a
     * missing key throws JSONException up to showData.
     */
    void setisMarginUse() throws JSONException {
        /**
         * get defualt
         */
        eipo_subscription_margin_lin.setEnabled(true);
        eipo_subscription_ismargin.setChgLsnOn(false);
        eipo_subscription_ismargin.setEnabled(true);

        isIpoFinancing = false;
        // Shown at once and also used as the day count in the interest estimate.
        clientIntDay = ipojson.getInt("clientIntDay");
        eipo_subscription_margin_client_int_date.setText(String
                .valueOf(clientIntDay));
        eipo_subscription_margin_deposit_amt.setText(amt_blank);
        eipo_subscription_margin_loan_amt.setText(amt_blank);
        eipo_subscription_margin_int_rate.setText(amt_blank);
        eipo_subscription_margin_est_int_amt.setText(amt_blank);
        eipo_subscription_margin_ratio.setText(amt_blank);
        // The ratio field stays disabled until the margin switch is turned on.
        eipo_subscription_margin_ratio.setEnabled(false);

        JSONArray intAmtListArray = ipojson.getJSONArray("intAmtList");
        if (intAmtListArray != null) {
            int size4 = intAmtListArray.length();
            intAmtList = new ArrayList<Double>();
            for (int i = 0; i < size4; i++) {
                try {
                    // Entries that fail to parse are dropped, so this list can be shorter than
                    // intRateList.
                    double temp = Util.getFormattedPrice(
                            intAmtListArray.getString(i));
                    intAmtList.add(temp);
                } catch (ParseException e) {
                    e.printStackTrace();
                    ishasIntRate = false;
                }
            }
        }

        JSONArray intRateListArray = ipojson.getJSONArray("intRateList");
        if (intRateListArray != null) {
            int size4 = intRateListArray.length();
            intRateList = new ArrayList<String>();
            for (int i = 0; i < size4; i++) {
                // Stored as formatted strings and parsed back to numbers with Double.valueOf in
                // calculations.
                intRateList.add(Util.getFormattedIpoRate((intRateListArray.getString(i))));
            }
        }

        JSONArray marginRatioListArray = ipojson.getJSONArray("marginRatioList");
        if (marginRatioListArray != null) {
            int size4 = marginRatioListArray.length();
            marginRatioList = new ArrayList<String>();
            marginRatioListNoPer = new ArrayList<String>();

            for (int i = 0; i < size4; i++) {
                // Two lists with the same indices: one with a percent sign for the picker and
                // display, one without for arithmetic.
                marginRatioList.add(Util.getFormattedIpoPercent((marginRatioListArray
                        .getString(i))) + "%");

                marginRatioListNoPer.add(Util.getFormattedIpoPercent((marginRatioListArray
                        .getString(i))));
            }
        }
        eipo_subscription_margin_ratio
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Closes the quantity picker first so only one picker is open.
                        if (quantityWheelPop != null && quantityWheelPop.isShowing()) {
                            quantityWheelPop.dismiss();
                        }
                        if (marginRatioWheelPop != null) {
                            if (marginRatioWheelPop.isShowing()) {
                                marginRatioWheelPop.dismiss();
                            } else {
                                // Reopening reuses the existing picker and hands it the current
                                // list.
                                marginRatioWheelPop.setCurrWheelList(marginRatioList);
                                marginRatioWheelPop.openWheelPopupWindow();
                            }
                        } else {
                            if (marginRatioWheelPop == null) {
                                // Created on first tap, anchored on the subscription layout and
                                // reporting choices to marginRatiowheelhandler.
                                marginRatioWheelPop = new QuantityWheelPop(
                                        getActivity(),
                                        eipo_subscription_sub_lin,
                                        marginRatioList,
                                        marginRatiowheelhandler);
                            }
                            marginRatioWheelPop.openWheelPopupWindow();
                        }
                    }
                });
        eipo_subscription_ismargin
                .SetOnChangedListener(new OnSlipButtonChangedListener() {

                    @Override
                    public void OnChanged(View v) {
                    }

                    // The View overload above is left empty; state changes arrive through this
                    // boolean overload.
                    @Override
                    public void OnChanged(boolean CheckState) {
                        eipo_subscription_margin_ratio.setEnabled(CheckState);
                        isIpoFinancing = CheckState;
                        // Switching off blanks the margin fields and refashQuantity rebuilds the
                        // total as amount plus fee only.
                        if (!CheckState) {
                            eipo_subscription_margin_deposit_amt
                                    .setText(amt_blank);
                            eipo_subscription_margin_loan_amt
                                    .setText(amt_blank);
                            eipo_subscription_margin_int_rate
                                    .setText(amt_blank);
                            eipo_subscription_margin_est_int_amt
                                    .setText(amt_blank);
                            eipo_subscription_margin_ratio.setText(amt_blank);
                            refashQuantity();
                        }else{
                            // Switching on restarts at the first ratio and recomputes the loan
                            // split and interest.
                            marginRatioSelectIndex = 0;
                            refashMarginRatio();
                        }
                    }
                });

    }

    /**
     * Returns the margin section to its initial state with financing off, reusing the clientIntDay
     * already loaded instead of re-reading the JSON.
     */
    void reSetisMarginUseWithHasData() {
        eipo_subscription_margin_lin.setEnabled(true);
        eipo_subscription_ismargin.setNowChoose(false);
        isIpoFinancing = false;
        eipo_subscription_margin_client_int_date.setText(String
                .valueOf(clientIntDay));
        eipo_subscription_margin_deposit_amt.setText(amt_blank);
        eipo_subscription_margin_loan_amt.setText(amt_blank);
        eipo_subscription_margin_int_rate.setText(amt_blank);
        eipo_subscription_margin_est_int_amt.setText(amt_blank);
        eipo_subscription_margin_ratio.setText(amt_blank);
        eipo_subscription_margin_ratio.setEnabled(false);
        eipo_subscription_margin_ratio.setText(amt_blank);

    }

    /**
     * Fills the subscription page from ipojson, or shows the no-content layer if it is null; any
     * missing key throws JSONException, which skips the rest, including setIpoContent.
     */
    void showData() {
        if (ipojson == null) {
            setNoIpoContent();
        } else {
            try {
                ipoData.setStockCode(ipojson.getString("stockCode"));
                ipoData.setStockNameCn(ipojson.getString("stockNameCn"));
                ipoData.setStockNameEn(ipojson.getString("stockNameEn"));
                ipoData.setStockNameTw(ipojson.getString("stockNameTw"));
                ipoData.setHandlingFee(Double.valueOf(ipojson
                        .getString("handlingFee")));

                ipoData.setHandlingFeeCcy(ipojson.getString("handlingFeeCcy"));
                // isPostponed is the one optional key; it becomes an empty string when absent.
                ipoData.setIsPostponed(ipojson.has("isPostponed") ? ipojson.getString("isPostponed") : "");
                ipoData.setIsMarginUse(ipojson.getString("isMarginUse"));
                ipoData.setStockCcy(ipojson.getString("stockCcy"));
                ipoData.setStockCode(ipojson.getString("stockCode"));
                ipoData.setIpoId(ipojson.getString("ipoId"));

                // These locals shadow the boolean fields of the same names, so the fields are
                // written through this below.
                String isMarginUse = ipojson.getString("isMarginUse");
                String allowSubscription = ipojson
                        .getString("allowSubscription");
                lastUpdateTime = ipojson.getString("lastUpdateTime");

                eipo_subscription_stock_code.setText(ipoData.getStockCode());
                eipo_subscription_stock_name.setText(ipoData.getStockName());
                eipo_subscription_handling_fee.setText(ipojson.getString("handlingFeeCcy") + " "
                        + Util.getFormattedMoney(ipoData.getHandlingFee()));
                basicIntRate = ipojson.getDouble("basicIntRate");
                maxLoanAmt = Util.getFormattedMoney2Dex(ipojson.getString("maxLoanAmt"));

                // Only the exact value "N" disables margin; any other value enables it and loads
                // the margin lists.
                if ("N".equals(isMarginUse)) {

                    this.isMarginUse = false;
                    eipo_subscription_ismargin.setChgLsnOn(false);
                    eipo_subscription_ismargin.setEnabled(false);
                    eipo_subscription_margin_lin.setEnabled(false);
                    eipo_subscription_margin_ratio.setEnabled(false);
                    eipo_subscription_margin_deposit_amt
                            .setText(amt_blank);
                    eipo_subscription_margin_loan_amt.setText(amt_blank);
                    eipo_subscription_margin_int_rate.setText(amt_blank);
                    eipo_subscription_margin_est_int_amt.setText(amt_blank);
                    eipo_subscription_margin_client_int_date
                            .setText(amt_blank);

                } else {
                    this.isMarginUse = true;
                    setisMarginUse();
                }

                /**
                 * create the array to String for UI picker
                 */

                JSONArray quantitylistArray = ipojson
                        .getJSONArray("quantityList");
                // Quantities are formatted for display; refashQuantity and calculations parse them
                // back with Util.getParsedQty.
                if (quantitylistArray != null) {
                    int size = quantitylistArray.length();
                    quantitylist = new ArrayList<String>();
                    for (int i = 0; i < size; i++) {

                        quantitylist.add(Util
                                .getFormattedIpoQty(quantitylistArray
                                        .getString(i)));
                    }
                }
                JSONArray stockAmtlistArray = ipojson
                        .getJSONArray("appAmtList");

                if (stockAmtlistArray != null) {
                    stockAmtList = new ArrayList<String>();
                    int size2 = stockAmtlistArray.length();
                    for (int i = 0; i < size2; i++) {
                        stockAmtList.add(Util
                                .getFormattedMoney2Dex(stockAmtlistArray
                                        .getString(i)));
                    }
                }

                // Shows the default (first) quantity and its total before any picker is used; the
                // total here is amount plus handling fee, since financing starts off.
                if (quantitylist != null && quantitylist.size() > quantitydefaultIndex) {

                    eipo_subscription_quantity
                            .setText(quantitylist.get(quantitydefaultIndex));


                    if (stockAmtList != null
                            && stockAmtList.size() > quantitydefaultIndex) {

                        String amt = stockAmtList.get(quantitydefaultIndex);
                        eipo_subscription_stockamt.setText(ipoData.getStockCcy() + " " + amt);
                        double totleamt = Util.getParsedMoney(amt)
                                + ipoData.getHandlingFee();

                        eipo_subscription_total_amt_payment.setText(ipoData
                                .getStockCcy()
                                + " "
                                + Util.getFormattedAmountMoney(totleamt));
                    } else {
                        eipo_subscription_stockamt
                                .setText(amt_blank);

                    }
                } else {

                    // Without quantities nothing can be selected, so quantity, amount and total
                    // all show the placeholder.
                    eipo_subscription_quantity.setText(amt_blank);
                    eipo_subscription_total_amt_payment.setText(amt_blank);
                    eipo_subscription_stockamt.setText(amt_blank);
                }

                // Mirrors the margin-ratio picker: closes the other picker, toggles this one and
                // creates it on first tap.
                eipo_subscription_quantity.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (marginRatioWheelPop != null && marginRatioWheelPop.isShowing()) {
                            marginRatioWheelPop.dismiss();
                        }
                        if (quantityWheelPop != null) {
                            if (quantityWheelPop.isShowing()) {
                                quantityWheelPop.dismiss();
                            } else {
                                quantityWheelPop.setCurrWheelList(quantitylist);
                                quantityWheelPop.openWheelPopupWindow();
                            }
                        } else {
                            if (quantityWheelPop == null) {
                                quantityWheelPop = new QuantityWheelPop(
                                        getActivity(),
                                        eipo_subscription_sub_lin,
                                        quantitylist, quantitywheelhandler);
                            }
                            quantityWheelPop.openWheelPopupWindow();
                        }
                    }
                });


                // When subscription is not allowed, the buttons are hidden rather than disabled,
                // and no click listeners are attached.
                if ("N".equals(allowSubscription)) {
                    this.allowSubscription = false;
                    eipo_reset_btn.setVisibility(View.INVISIBLE);
                    eipo_subscribe_btn.setVisibility(View.INVISIBLE);
                    eipo_subscription_margin_ratio.setText(amt_blank);
                } else {
                    eipo_subscription_margin_ratio.setText(amt_blank);

                    this.allowSubscription = true;
                    eipo_reset_btn.setVisibility(View.VISIBLE);
                    eipo_subscribe_btn.setVisibility(View.VISIBLE);
                    eipo_subscribe_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showAlertDialogWithActionForSub();
                        }
                    });

                    eipo_reset_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Margin fields are reset only when the server allows margin; the
                            // quantity reset below always runs.
                            if (EIPOSubscriptionFM.this.isMarginUse) {

                                if (marginRatioWheelPop != null) {
                                    marginRatioWheelPop
                                            .setCurrWheelIndex(marginRatiodefaultIndex);
                                }
                                reSetisMarginUseWithHasData();
                            }

                            // Resets the selection to the first quantity, moves the wheel back,
                            // then recomputes the amounts.
                            quantitySelectIndex = 0;
                            if (quantityWheelPop != null) {
                                quantityWheelPop
                                        .setCurrWheelIndex(quantitydefaultIndex);
                            }
                            refashQuantity();

                        }
                    });
                }

                // Reached only when every required key was read, so the form shows only after it
                // is fully populated.
                setIpoContent();

            } catch (JSONException e) {
            }
        }
    }

    /**
     * Shows the no-content view while the loading frame stays visible with its spinner layout
     * hidden.
     */
    void setNoIpoContent() {
        eipo_subscription_content.setVisibility(View.GONE);
        eipo_subscription_nocontent.setVisibility(View.VISIBLE);
        eipo_subscription_loading_style.setVisibility(View.GONE);
        eipo_subscription_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the form once data is loaded.
     */
    void setIpoContent() {
        eipo_subscription_content.setVisibility(View.VISIBLE);
        eipo_subscription_nocontent.setVisibility(View.GONE);
        eipo_subscription_loading_style.setVisibility(View.GONE);
        eipo_subscription_loading.setVisibility(View.GONE);
    }

    /**
     * Called through showHandler after a subscription reply; it closes the progress dialog before
     * choosing a dialog to show.
     */
    protected void showMessage() {

        dissmissProgressDiog();

        // An error message set from the errorCode/errorMessage fallback takes priority over any
        // return code.
        if (errorMsg != null && !errorMsg.equals("")) {
            Util.getErrorMesgAlert(returnCode, errorMsg, getActivity(), R.string.eipoalert_title_fail);

        } else if ("RTN00000".equals(returnCode)) {
            showAlertDialogSucc();
        } else {
            if ("RTN00401".equals(returnCode)) {
                showAlertDialogErrorNOAction(TradeMain.respCodeMap.get("RTN00401"));
            } else if ("RTN00402".equals(returnCode)) {

                showAlertDialogErrorNOAction(TradeMain.respCodeMap.get("RTN00402"));
            } else if ("RTN00403".equals(returnCode)) {

                // RTN00403 and RTN00405 use the dialog whose confirm reloads the IPO details; the
                // other listed codes only inform.
                showAlertDialogErrorWithAction(TradeMain.respCodeMap.get("RTN00403"));
            } else if ("RTN00404".equals(returnCode)) {
                showAlertDialogErrorNOAction(TradeMain.respCodeMap.get("RTN00404"));
            } else if ("RTN00405".equals(returnCode)) {
                showAlertDialogErrorWithAction(TradeMain.respCodeMap.get("RTN00405"));
            }
            else if ("RTN00406".equals(returnCode)) {
                String message = (String) MQS.overall_resources
                        .getText(R.string.eipoalert_message_maxloanexceed);
                // Appends the maxLoanAmt formatted in showData on a new line.
                message = message + "\n " + maxLoanAmt;
                showAlertDialogErrorNOAction(message);
            }
            else if ("RTN00407".equals(returnCode)){
                showAlertDialogErrorNOAction(TradeMain.respCodeMap.get("RTN00407"));
            }
            else {
                // Any unlisted code uses its text from TradeMain.respCodeMap, or a generic failure
                // string when the map has no entry.
                if (TradeMain.respCodeMap.get(returnCode) != null) {
                    showAlertDialogErrorNOAction(TradeMain.respCodeMap.get(returnCode));
                } else {
                    showAlertDialogErrorNOAction(R.string.eipoalert_title_fail);
                }
            }
        }
    }

    /**
     * Informational notice shown after loading when subscription is not allowed; confirming only
     * closes it.
     */
    void showAlertDialogForallowSubscription() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(MQS.overall_resources
                .getText(R.string.eipoalert_title_confimation));
        builder.setMessage(MQS.overall_resources
                .getText(R.string.eipoalert_message_subscribed));
        builder.setCancelable(false);
        builder.setPositiveButton(
                MQS.overall_resources.getText(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    void showAlertDialogSucc() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(MQS.overall_resources
                .getText(R.string.eipoalert_title_subsuccess));
        builder.setMessage(MQS.overall_resources
                .getText(R.string.eipoalert_message_success));
        builder.setCancelable(false);
        builder.setPositiveButton(
                MQS.overall_resources.getText(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After a successful subscription the fragment is removed so the user
                        // returns to the parent screen.
                        ipoMainFM.removeFramgent();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    void showAlertDialogErrorNOAction(int stringid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(MQS.overall_resources
                .getText(R.string.eipoalert_title_fail));
        builder.setMessage(MQS.overall_resources.getText(stringid));
        builder.setCancelable(false);
        builder.setPositiveButton(
                MQS.overall_resources.getText(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    void showAlertDialogErrorNOAction(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(MQS.overall_resources
                .getText(R.string.eipoalert_title_fail));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(
                MQS.overall_resources.getText(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Failure dialog whose confirm switches back to the loading layer and refetches the IPO
     * details, so the form is rebuilt from a fresh response.
     */
    void showAlertDialogErrorWithAction(int stringid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(MQS.overall_resources
                .getText(R.string.eipoalert_title_fail));
        builder.setMessage(MQS.overall_resources.getText(stringid));
        builder.setCancelable(false);
        builder.setPositiveButton(
                MQS.overall_resources.getText(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        eipo_subscription_content.setVisibility(View.GONE);
                        eipo_subscription_nocontent.setVisibility(View.GONE);

                        eipo_subscription_loading_style
                                .setVisibility(View.VISIBLE);

                        eipo_subscription_loading.setVisibility(View.VISIBLE);
                        sendIPODeatilRequest();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Not cancelable, so the user waits until showMessage dismisses it.
     */
    public void showProgressDiog(Context ct) {
        pd = new ProgressDialog(ct);
        pd.setCancelable(false);
        pd.setMessage(ct.getResources().getString(R.string.loading));
        pd.show();
    }

    public void dissmissProgressDiog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Asks the user to confirm, then shows progress, recomputes all amounts from the current
     * picker indices and sends the subscription; the reply goes to apiSubscribeIPOHandler.
     */
    void showAlertDialogWithActionForSub() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(MQS.overall_resources
                .getText(R.string.eipoalert_title_confimation));
        builder.setMessage(MQS.overall_resources
                .getText(R.string.eipoalert_message_subscribeconfirm));
        builder.setPositiveButton(
                MQS.overall_resources.getText(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showProgressDiog(getActivity());
                        // Recomputes here so the request carries values that match the current
                        // selections even if a redraw has not run yet.
                        calculations();

                        if(isIpoFinancing){
                            // Financing requests send "Y" plus ratio, deposit, loan, rate and
                            // estimated interest; the non-financing branch sends "N" and empty
                            // strings for those fields.
                            TradeApi.sendSubscribeIPO(EIPOSubscriptionFM.this, sessionId,
                                    "" , lastUpdateTime,
                                    ipoData.getIpoId(), Util.getURLMoneyFormat(quantity), Util.getURLMoneyFormat(app_amt),
                                    "Y" , Util.getURLMoneyFormat(marginRatio), Util.getURLMoneyFormat(deposti_amt), Util.getURLMoneyFormat(loan_amt),
                                    Util.getURLMoneyFormat(intRate), Util.getURLMoneyFormat(estIntAmt), Util.getURLMoneyFormat(ipoData.getHandlingFee()),
                                    apiSubscribeIPOHandler);
                        }else{
                            TradeApi.sendSubscribeIPO(EIPOSubscriptionFM.this, sessionId,
                                    "" , lastUpdateTime,
                                    ipoData.getIpoId(), Util.getURLMoneyFormat(quantity), Util.getURLMoneyFormat(app_amt),
                                    "N" , "", "", "",
                                    "", "", Util.getURLMoneyFormat(ipoData.getHandlingFee()),
                                    apiSubscribeIPOHandler);
                        }

                    }
                });
        builder.setNegativeButton(
                MQS.overall_resources.getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoading();
    }

    public void stopLoading() {

    }

    /**
     * Runs the UI step after each server reply: what 0 follows the detail request and what 1
     * follows a subscription.
     */
    public Handler showHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showData();

                    // Reads the field that showData just set from the response.
                    if(!allowSubscription){
                        showAlertDialogForallowSubscription();
                    }
                    break;
                case 1:

                    showMessage();

                    break;
                default:
                    break;
            }

        }

    };

    /**
     * sumbit handler here
     */
    private Handler apiSubscribeIPOHandler = new Handler() {
        // Turns a subscription reply into returnCode and errorMsg and asks showHandler to show the
        // result.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies that arrive after the fragment is detached are dropped, so no dialog is
            // built without an activity.
            if (!isAdded())
                return;
            if (msg.obj instanceof String) {
                LogUtil.d("msg", "toString = " + msg.obj.toString());
                // When the body is empty or MQS.checkErrorMsg reports true, the fields are not
                // updated but showMessage still runs.
                if (msg.obj.toString() != null && !msg.obj.toString().equals("") && !MQS.checkErrorMsg(msg.obj.toString(), false)) {
                    Map<String, String> dataMap = Util.getJSONData(msg.obj.toString());
                    returnCode = dataMap.get("returnCode");
                    // Cleared on each parsed reply so an error from an earlier attempt does not
                    // take priority over a new return code.
                    errorMsg = "";
                    // Replies without returnCode are read in the errorCode/errorMessage form
                    // instead.
                    if(returnCode==null) {
                        returnCode = dataMap.get("errorCode");
                        errorMsg = dataMap.get("errorMessage");
                    }
                }

                showHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * when get response from server
     */
    private Handler apiIPODetailsHandler = new Handler() {
        // Handles the IPO-detail reply: a returnCode of RTN00000 makes ipojson the full parsed
        // body, any other code sets it to null, and showData runs in either case.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) return;
            if (msg.obj instanceof String) {
                String ReturnCode;
                // The return code is read from the raw body, while ipojson is built from the
                // URL-decoded UTF-8 text.
                LogUtil.d("msg", "toString = " + msg.obj.toString());
                if (msg.obj.toString() != null && !msg.obj.toString().equals("") && !MQS.checkErrorMsg(msg.obj.toString(), false)) {
                    Map<String, String> dataMap = Util.getJSONData(msg.obj.toString());
                    LogUtil.d("EIPOSubscription", "response:map" + dataMap.toString());
                    ReturnCode = dataMap.get("returnCode");

                    if ("RTN00000".equals(ReturnCode)) {

                        try {
                            ipojson = new JSONObject(URLDecoder.decode(
                                    msg.obj.toString(), "UTF-8"));
                        } catch (UnsupportedEncodingException
                                | JSONException e) {
                            // A body that fails to decode or parse counts as no data, so showData
                            // shows the no-content layer.
                            ipojson = null;
                        }
                    } else {
                        ipojson = null;
                    }
                }
                // Posted whenever the reply is a String, including when the error check above
                // skipped parsing and ipojson kept its earlier value.
                showHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Requests the IPO details with the session id from onResume and the ipoId from the arguments;
     * the reply is handled by apiIPODetailsHandler.
     */
    void sendIPODeatilRequest() {
        TradeApi.sendIPODetails(this, sessionId, ipoId, apiIPODetailsHandler);

    }

}
