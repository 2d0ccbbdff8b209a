/*
 * Provides an in-app numeric keypad, shown as a bottom popup, that edits one EditText at a time as
 * a trigger price, price, quantity or stock field. showKeyboard binds the target field, its type
 * and a stock number; key presses then reach onClick, which edits the field's text directly. In
 * quantity mode the text is regrouped with thousands separators after each edit, and the caret is
 * moved by the change in length. For price and quantity fields an optional spinner row lists
 * nearby valid values, built from the recent-stock cache's lot size and spread type. The confirm
 * and close keys report the field type back through MyKeyboardCallBack.
 */
package com.telvezo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.talrotia.utilities.LogUtil;
import com.telvezo.trademain.TradeMainFM;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MyKeyboard implements View.OnClickListener{

    /**
     * Field modes passed to showKeyboard as its type; they decide which keys act, whether the
     * spinner row can appear, and how text is reformatted.
     */
    public final static int ET_TRIGPRICE_TYPE = 0;
    public final static int ET_PRICE_TYPE = 1;
    public final static int ET_QTY_TYPE = 2;
    public final static int ET_STOCK_TYPE = 3;
    protected final static String TAG = "MyKeyboard";
    /**
     * Mode of the field being edited, replaced on each showKeyboard call; it stays
     * ET_TRIGPRICE_TYPE until the first call, and in that mode onClick ignores every key.
     */
    int etType = ET_TRIGPRICE_TYPE;
    EditText edText;

    View keyboardView;

    Context ctx;
    LayoutInflater inflater;
    PopupWindow keyboardPopup;
    View dig1,dig2,dig3,dig4,dig5,dig6,dig7,dig8,dig9,dig0,dig20,dig30;
    View keyreturn;
    View bt_dot, bt_del,bt_close;
    TextView tv_key;
    Spinner keySpinner;
    TableRow tr_spinner;

    /**
     * Price text uses grouping with exactly three decimals, so 1234.5 is shown as "1,234.500"; the
     * same pattern parses typed prices back.
     */
    protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
    /**
     * Quantity text is a whole number with grouping, so 12345 is shown as "12,345"; parse and
     * format both go through it.
     */
    protected NumberFormat qtyFormatter = new DecimalFormat("#,###,###");

    MyKeyboardCallBack myKeyboardCallBack;

    /**
     * Called by both close paths with the current field mode; dismiss is true from the close key
     * and false from the confirm key.
     */
    public interface MyKeyboardCallBack {
        public void keyboardCallback(int type, boolean dismiss);
    }

    private String qtySpinnerRemark = null;
    private String priceSpinnerRemark = null;
    /**
     * Number of spinner steps generated on each side of the current value; the counts are also
     * baked into the spinner remark text the first time it is built.
     */
    private int qtySpinnerCount = 50;
    private int priceSpinnerCount = 50;
    /**
     * When false, the spinner list is reversed before display so the largest value comes first.
     */
    private boolean sortASC = false;

    /**
     * Stock number of the order, used as the key for the recent-stock cache lookup when the
     * spinner list is built.
     */
    int stockInt;

    public void setMyKeyboardCallBack(MyKeyboardCallBack myKeyboardCallBack){
        this.myKeyboardCallBack = myKeyboardCallBack;
    }
    boolean isLand = false;
    TradeMainFM tradeMainFM = null;
    /**
     * Every constructor builds the view and registers this object as the click listener on all
     * keys; the landscape flag chooses the layout.
     */
    public MyKeyboard(Context ctx, boolean isLand){
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.isLand = isLand;
        initView();

        initListener();
        initListener();

    }
    public MyKeyboard(Context ctx, boolean isLand, TradeMainFM tradeMainFM){
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.isLand = isLand;
        this.tradeMainFM = tradeMainFM;
        initView();

        initListener();
        initListener();

    }

    boolean isChinaShares = false;
    /**
     * Market code, used only by the A-share spinner path to pick the exchange prefix for the cache
     * key.
     */
    String curMarket = "HKEX";
    public MyKeyboard(Context ctx, boolean isLand, TradeMainFM tradeMainFM, boolean isChinaShares, String curMarket){
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.isLand = isLand;
        this.tradeMainFM = tradeMainFM;
        this.isChinaShares = isChinaShares;
        this.curMarket = curMarket;
        initView();
        initListener();

        initListener();

    }

    /**
     * Inflates the layout and creates the popup once; the null check makes later calls do nothing,
     * so the key views and the popup are shared for the life of this object.
     */
    void initView(){

        if (keyboardView == null) {

            if (isLand) {
                keyboardView = inflater.inflate(R.layout.keyboard2_land, null);
            } else {
                keyboardView = inflater.inflate(R.layout.keyboard2, null);
            }

            dig1 = keyboardView.findViewById(R.id.dig1);
            dig2 = keyboardView.findViewById(R.id.dig2);
            dig3 = keyboardView.findViewById(R.id.dig3);
            dig4 = keyboardView.findViewById(R.id.dig4);
            dig5 = keyboardView.findViewById(R.id.dig5);
            dig6 = keyboardView.findViewById(R.id.dig6);
            dig7 = keyboardView.findViewById(R.id.dig7);
            dig8 = keyboardView.findViewById(R.id.dig8);
            dig9 = keyboardView.findViewById(R.id.dig9);
            dig0 = keyboardView.findViewById(R.id.dig0);
            dig20 = keyboardView.findViewById(R.id.dig20);
            dig30 = keyboardView.findViewById(R.id.dig30);

            keyreturn = keyboardView.findViewById(R.id.keyreturn);
            bt_dot = keyboardView.findViewById(R.id.bt_dot);
            bt_del = keyboardView.findViewById(R.id.bt_del);
            bt_close = keyboardView.findViewById(R.id.bt_close);

            tr_spinner = (TableRow)keyboardView.findViewById(R.id.tableRowSpinner);

            tv_key = (TextView)keyboardView.findViewById(R.id.tv_key);
            keySpinner = (Spinner)keyboardView.findViewById(R.id.keySpinner);
            // Full width and only as tall as its content, so the keypad sits along the bottom edge
            // when shown.
            keyboardPopup = new PopupWindow(keyboardView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Restores the host screen title that showKeyboard hid; this runs on every dismissal,
            // whether from closeKeyBoard or the confirm key.
            keyboardPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){
                public void onDismiss() {
                    if(tradeMainFM!=null){
                        tradeMainFM.displayTitle();
                    }
                }
            });
        }
    }

    /**
     * Rebinds the keypad to a new field. The popup is only shown if it is not already showing, so
     * calling again while open just switches the target field, its mode and the stock number. The
     * spinner row appears only for price or quantity fields when needSpinner is true; it is hidden
     * in every other case.
     */
    public void showKeyboard(EditText edText, int type, int stockInt, boolean needSpinner){
        if(tradeMainFM!=null){
            tradeMainFM.disappearTitle();
        }
        this.edText = edText;
        this.etType = type;
        this.stockInt = stockInt;
        if (keyboardPopup!=null && !keyboardPopup.isShowing()){
            keyboardPopup.setAnimationStyle(R.style.AnimationPopupWindow);
            keyboardPopup.showAtLocation(edText, Gravity.BOTTOM, 0, 0);
        }


        if (!(type ==ET_PRICE_TYPE || type ==ET_QTY_TYPE)) {
            tr_spinner.setVisibility(View.GONE);
        }else if(needSpinner){
            tr_spinner.setVisibility(View.VISIBLE);
            showSpinner(tv_key, keySpinner);
        }else{
            tr_spinner.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the remark label and wires the spinner. Choosing an item writes it into the current
     * field with the caret at its end. Tapping the label rebuilds the list from the field's
     * present text before opening the dropdown, so the steps are always centred on what is typed
     * now.
     */
    private void showSpinner(TextView tv_key, final Spinner keySpinner) {
        tv_key.setText(this.getSpinnerRemark());
        keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The item is already formatted text, so it is copied into the field unchanged.
                String value = parent.getItemAtPosition(position).toString();
                edText.setText(value);
                edText.setSelection(value.length());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChinaShares) {
                    initSpinner(keySpinner, edText, isChinaShares);
                } else {
                    initSpinner(keySpinner, edText);
                }
                keySpinner.performClick();

            }
        });

    }
    /**
     * Fills the spinner with values around the field's current number. With no cached stock data
     * the list holds only "0". Otherwise the current value is first corrected to a valid one, then
     * up to qtySpinnerCount or priceSpinnerCount lower values are put before it and the same
     * number of higher values after it, and the current value is preselected. Other field modes
     * leave the list empty.
     */
    private void initSpinner(Spinner spinner, EditText focus) {

        // Cache key is the plain stock number; the A-share variant below prefixes an exchange code
        // instead.
        RecentSearchStruct rsscache = ConnectionTool.getRecentStock(String.valueOf(stockInt));
        List<String> values = new ArrayList<String>();
        if(rsscache == null){
            if (etType == ET_QTY_TYPE) {
                values.add("0");
                spinner.setPrompt(ctx.getResources().getString(R.string.OrdTicket_Qty));
            } else if (etType == ET_PRICE_TYPE){
                values.add("0");
                spinner.setPrompt(ctx.getResources().getString(R.string.OrdTicket_Price));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }else{
            String str = focus.getText().toString();
            // Spread type and board lot come from cached strings; non-numeric text would make
            // parseInt throw NumberFormatException here.
            int spreadType = Integer.parseInt(rsscache.getSpreadType());
            int lotSize = Integer.parseInt(rsscache.getBoardLot());
            int textPosition = -1;
            if (etType == ET_QTY_TYPE) {
                int qty = 0;
                // An empty field counts as 0. Grouped text such as "1,000" parses through the
                // formatter; if that fails, plain parseInt is tried and may throw
                // NumberFormatException for text it cannot read either.
                if (!"".equals(str)) {
                    try {
                        qty = qtyFormatter.parse(str).intValue();
                    } catch (ParseException e) {
                        qty = Integer.parseInt(str);
                    }
                }

                // A quantity that is not valid for the lot size is raised by one step before the
                // list is built, so the centre item is always a value the check accepts.
                if (!Util.isValidQty(qty, lotSize)) {
                    qty = Util.getQtyUp(qty, lotSize);
                }
                values.add(0, qtyFormatter.format(qty));

                // Each lower step is put at the front, keeping the list ascending; the walk stops
                // at the first result that is zero or below, so fewer than qtySpinnerCount lower
                // items may appear.
                int underQty = qty;
                for (int j = 0; j < qtySpinnerCount; j++) {
                    underQty = Util.getQtyDown(underQty, lotSize);
                    if (underQty <= 0) {
                        break;
                    }
                    values.add(0, qtyFormatter.format(underQty));
                }
                // Index of the current value. For example, current 300 with only two positive
                // lower steps gives [100, 200, 300, ...], so textPosition is 2.
                textPosition = values.size() - 1;

                // Higher steps have no stop condition, so exactly qtySpinnerCount of them are
                // always appended.
                for (int j = 0; j < qtySpinnerCount; j++) {
                    qty = Util.getQtyUp(qty, lotSize);
                    values.add(qtyFormatter.format(qty));
                }
                spinner.setPrompt(ctx.getResources().getString(R.string.OrdTicket_Qty));
            } else if (etType == ET_PRICE_TYPE) {
                double price = 0.0d;
                if (!"".equals(str)) {
                    try {
                        price = priceFormatter.parse(str).doubleValue();
                    } catch (ParseException e) {
                        price = Double.parseDouble(str);
                    }
                }
                // Price follows the same plan as quantity but steps by spread type.
                if (!Util.isValidPrice(spreadType, price)) {
                    price = Util.getPriceUp(spreadType, price);
                }
                values.add(0, priceFormatter.format(price));

                double underPrice = price;
                for (int j = 0; j < priceSpinnerCount; j++) {
                    double previousPrice = underPrice;
                    underPrice = Util.getPriceDown(spreadType, underPrice);
                    // The downward walk stops once getPriceDown returns the same value it was
                    // given, so at a floor price no lower items are added.
                    if (previousPrice != underPrice) {
                        values.add(0, priceFormatter.format(underPrice));
                    } else {
                        break;
                    }
                }
                textPosition = values.size() - 1;

                for (int j = 0; j < priceSpinnerCount; j++) {
                    price = Util.getPriceUp(spreadType, price);
                    values.add(priceFormatter.format(price));
                }
                spinner.setPrompt(ctx.getResources().getString(R.string.OrdTicket_Price));
            }


            /**
             *  reverse for the sequence
             */
            if(!sortASC){
                List<String> valuesDESC = new ArrayList<String>();
                int valueCount = values.size();
                int s = textPosition;
                for(int j=valueCount -1; j>=0; j--){
                    valuesDESC.add(values.get(j));
                }
                values = valuesDESC;
                // Reversal moves the item at index i to index n - i - 1. With two lower values and
                // 50 higher ones, n is 53 and the current value moves from index 2 to 50.
                textPosition = valueCount - s - 1;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // Preselects the value that matches the field, adjusted for the reversal above.
            spinner.setSelection(textPosition);
        }

    }

    // A Shares
    private void initSpinner(Spinner spinner, EditText focus, boolean isChinaShares) {

        // A-share copy of initSpinner. It differs only in the cache key, a fixed spread type and
        // the China price step methods; the quantity steps are the same.
        RecentSearchStruct rsscache;
        if (isChinaShares) {
            // The key is the exchange code mapped from curMarket, followed by the stock number.
            rsscache = ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(curMarket) +String.valueOf(stockInt));
        } else {
            rsscache = ConnectionTool.getRecentStock(String.valueOf(stockInt));
        }
        List<String> values = new ArrayList<String>();
        if(rsscache == null){
            if (etType == ET_QTY_TYPE) {
                values.add("0");
                spinner.setPrompt(ctx.getResources().getString(R.string.OrdTicket_Qty));
            } else if (etType == ET_PRICE_TYPE){
                values.add("0");
                spinner.setPrompt(ctx.getResources().getString(R.string.OrdTicket_Price));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }else{
            String str = focus.getText().toString();
            int spreadType = 1; // 1 for A Shares
            int lotSize = Integer.parseInt(rsscache.getBoardLot());
            int textPosition = -1;
            if (etType == ET_QTY_TYPE) {
                int qty = 0;
                if (!"".equals(str)) {
                    try {
                        qty = qtyFormatter.parse(str).intValue();
                    } catch (ParseException e) {
                        qty = Integer.parseInt(str);
                    }
                }

                if (!Util.isValidQty(qty, lotSize)) {
                    qty = Util.getQtyUp(qty, lotSize);
                }
                values.add(0, qtyFormatter.format(qty));

                int underQty = qty;
                for (int j = 0; j < qtySpinnerCount; j++) {
                    underQty = Util.getQtyDown(underQty, lotSize);
                    if (underQty <= 0) {
                        break;
                    }
                    values.add(0, qtyFormatter.format(underQty));
                }
                textPosition = values.size() - 1;

                for (int j = 0; j < qtySpinnerCount; j++) {
                    qty = Util.getQtyUp(qty, lotSize);
                    values.add(qtyFormatter.format(qty));
                }
                spinner.setPrompt(ctx.getResources().getString(R.string.OrdTicket_Qty));
            } else if (etType == ET_PRICE_TYPE) {
                double price = 0.0d;
                if (!"".equals(str)) {
                    try {
                        price = priceFormatter.parse(str).doubleValue();
                    } catch (ParseException e) {
                        price = Double.parseDouble(str);
                    }
                }
                if (!Util.isValidPrice(spreadType, price)) {
                    // Invalid prices are raised with the China step rule, and the same rule drives
                    // both walks below.
                    price = Util.getChinaPriceUp(spreadType, price);
                }
                values.add(0, priceFormatter.format(price));

                double underPrice = price;
                for (int j = 0; j < priceSpinnerCount; j++) {
                    double previousPrice = underPrice;
                    // As in the other variant, the walk stops once the step returns an unchanged
                    // price.
                    underPrice = Util.getChinaPriceDown(spreadType, underPrice);
                    if (previousPrice != underPrice) {
                        values.add(0, priceFormatter.format(underPrice));
                    } else {
                        break;
                    }
                }
                textPosition = values.size() - 1;

                for (int j = 0; j < priceSpinnerCount; j++) {
                    price = Util.getChinaPriceUp(spreadType, price);
                    values.add(priceFormatter.format(price));
                }
                spinner.setPrompt(ctx.getResources().getString(R.string.OrdTicket_Price));
            }


            /**
             *  reverse for the sequence
             */
            if(!sortASC){
                List<String> valuesDESC = new ArrayList<String>();
                int valueCount = values.size();
                int s = textPosition;
                for(int j=valueCount -1; j>=0; j--){
                    valuesDESC.add(values.get(j));
                }
                values = valuesDESC;
                textPosition = valueCount - s - 1;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,values);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(textPosition);
        }

    }


    /**
     * Builds the label shown beside the spinner from two string resources around the step count.
     * Each text is built on first use and then cached, so a later change to the counts would not
     * show. Modes other than price and quantity get an empty string.
     */
    private String getSpinnerRemark(){
        String returnStr = "";
        if(etType == ET_PRICE_TYPE){
            if(priceSpinnerRemark == null){
                priceSpinnerRemark =
                        ctx.getResources().getString(R.string.orderSpinnerValue_left)
                                + " "+priceSpinnerCount+" "
                                + ctx.getResources().getString(R.string.orderSpinnerValue_price_right);
            }
            returnStr = priceSpinnerRemark;
        }else if(etType == ET_QTY_TYPE){
            if(qtySpinnerRemark == null){
                qtySpinnerRemark =
                        ctx.getResources().getString(R.string.orderSpinnerValue_left)
                                + " "+qtySpinnerCount+" "
                                + ctx.getResources().getString(R.string.orderSpinnerValue_qty_right);
            }
            returnStr = qtySpinnerRemark;
        }

        return returnStr;
    }

    /**
     * Routes every keypad button to onClick; the spinner label has its own listener in
     * showSpinner.
     */
    void initListener(){
        dig1.setOnClickListener(this);
        dig2.setOnClickListener(this);
        dig3.setOnClickListener(this);
        dig4.setOnClickListener(this);
        dig5.setOnClickListener(this);
        dig6.setOnClickListener(this);
        dig7.setOnClickListener(this);
        dig8.setOnClickListener(this);
        dig9.setOnClickListener(this);
        dig0.setOnClickListener(this);
        dig20.setOnClickListener(this);
        dig30.setOnClickListener(this);

        keyreturn.setOnClickListener(this);
        bt_dot.setOnClickListener(this);
        bt_del.setOnClickListener(this);
        bt_close.setOnClickListener(this);
    }

    /**
     * A message with what set to 0 opens the spinner dropdown; other messages are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what==0){
                keySpinner.performClick();
            }
        }
    };

    /**
     * Reads the field as a whole number after removing grouping commas. An empty field is written
     * back as "0" and yields 0. On a parse failure the result is also 0, and the error is logged
     * only when the tag is loggable at ERROR.
     */
    protected int getQty() {
        String tempStr = edText.getText().toString().replaceAll(",", "");
        if (tempStr.equals("")) {
            tempStr = "0";
            edText.setText(tempStr);
        }
        int qty = 0;
        try {
            qty = Integer.valueOf(tempStr);
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                LogUtil.e(TAG, e.toString());
            } else {
                qty = 0;
            }
        }
        return qty;
    }

    /**
     * Dismisses the popup if it is showing, which also fires the title-restoring dismiss listener,
     * then tells the callback with dismiss set to true.
     */
    public void closeKeyBoard(){
        if (keyboardPopup!=null && keyboardPopup.isShowing()){
            keyboardPopup.dismiss();
        }
        if(myKeyboardCallBack!=null){
            myKeyboardCallBack.keyboardCallback(etType, true);
        }
    }
    /**
     * Confirm path: only a quantity field's popup is dismissed, while price and stock fields keep
     * the keypad open; the callback always gets dismiss set to false.
     */
    void closeKeyBoardFromConfirm(){
        if (keyboardPopup!=null && keyboardPopup.isShowing()){

            if(etType == ET_QTY_TYPE){
                keyboardPopup.dismiss();
            }

        }
        if(myKeyboardCallBack!=null){
            myKeyboardCallBack.keyboardCallback(etType, false);
        }
    }

    /**
     * Dispatches on the pressed view's id. Close, delete, dot and confirm have their own branches,
     * and every other button is treated as a digit key whose label text is inserted at the caret.
     */
    public void onClick(View v){

        if(etType != ET_TRIGPRICE_TYPE){
            String str1;
            EditText focus = edText;
            int beforeLenght = 0;
            int afterLength = 0;
            int st, end;
            if(v.getId()==R.id.bt_close){
                closeKeyBoard();
            }else if(v.getId()==R.id.bt_del){
                // The length before the edit is saved so the caret can be moved by the change in
                // length after regrouping.
                beforeLenght = focus.getText().toString().length();
                st = focus.getSelectionStart();
                end = focus.getSelectionEnd();
                if (st == end) {
                    if (st > 0) {
                        String last_st = String.valueOf(focus.getText().charAt(st - 1));
                        // With no selection, a comma just left of the caret is deleted together
                        // with the digit before it. For example, "12,345" with the caret at 3
                        // drops "2," and leaves "1345".
                        if (null != last_st && !last_st.equals("") && last_st.equals(",")) {
                            focus.getText().delete(st - 2, end);
                        } else {
                            focus.getText().delete(st - 1, end);
                        }
                    }
                } else {
                    // A selected range is simply removed, whatever it contains.
                    focus.getText().delete(st, end);
                }

                if (etType == ET_QTY_TYPE && !edText.getText().toString().equals("")) {
                    String text = focus.getText().toString().replaceAll(",", "");
                    // Regroups the quantity: "1345" becomes "1,345". Long.valueOf throws if the
                    // remaining text is not a plain number.
                    edText.setText(qtyFormatter.format(Long.valueOf(text)));

                    afterLength = focus.getText().toString().length();
                    int spread = afterLength - beforeLenght;

                    // Moves the caret by the length change, clamped at 0. Continuing the example,
                    // length goes from 6 to 5, so the caret moves from 3 to 2, still just before
                    // "3".
                    if (st + spread >= 0) {
                        edText.setSelection(st + spread);
                    } else {
                        edText.setSelection(0);
                    }
                }

            }else if(v.getId()==R.id.bt_dot){
                str1 = (String)((TextView)v).getText();
                if (etType == ET_PRICE_TYPE) {
                    // Only a price field takes a dot, and only if it has none yet, so at most one
                    // decimal point is ever inserted; other modes ignore the key.
                    if (focus.getText().toString().indexOf('.') < 0) {
                        st = focus.getSelectionStart();
                        end = focus.getSelectionEnd();
                        if (end != st) {
                            focus.getText().delete(st, end);
                        }

                        // Any selection is replaced, so the dot lands at the selection start.
                        focus.getText().insert(st, str1);
                    }
                }
            }else if(v.getId()==R.id.keyreturn){
                // Confirm key; whether the popup closes depends on the field mode, as
                // closeKeyBoardFromConfirm shows.
                closeKeyBoardFromConfirm();
            }else {
                // digit keys
                beforeLenght = focus.getText().toString().length();
                // The inserted text is the key's label, so a key whose label has several
                // characters inserts all of them at once.
                str1 = (String)((TextView)v).getText();
                st = focus.getSelectionStart();
                end = focus.getSelectionEnd();
                if (end != st) {
                    focus.getText().delete(st, end);
                }
                focus.getText().insert(st, str1);
                if (etType == ET_QTY_TYPE) {
                    // Quantity text is rebuilt through getQty and regrouped. For example, "1,234"
                    // with the caret at 5 plus "5" gives "1,2345", which becomes "12,345".
                    edText.setText(qtyFormatter.format(getQty()));

                    afterLength = focus.getText().toString().length();
                    int spread = afterLength - beforeLenght;


                    // The caret moves by the growth in length: 5 to 6 in the example above, so it
                    // stays at the end. If that result is not positive, it falls back to position
                    // 1.
                    if (st + spread > 0) {
                        edText.setSelection(st + spread);
                    } else {
                        edText.setSelection(1);
                    }
                }

            }
        }

    }

}
