/*
 * Shows a stock chart image that a server draws, and lets the user change its interval, shape,
 * overlay indicator and lower-panel indicator from a pop-up menu. The shared state is chartTypes,
 * four index strings that pick entries from intervalTypes, chartShape, ti1 and ti2 and from the
 * matching button arrays. Each selection updates one slot, passes the array to ConnectionTool and
 * calls getImage. getImage builds the query URL and downloads the image on a worker thread, then
 * recolours and scales it. It then posts to mhandler, which swaps the loading view for the image
 * on the UI thread. An orientation listener closes the activity once the device leaves the
 * landscape angle ranges.
 */
package com.dorravio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrotia.processor.ProcessorController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Chart extends Activity {
	/**
	 * Base endpoint; getImage appends a query string built from chartTypes.
	 */
	String url = "http://203.0.113.10/WebDynamicChart/ChartAction.do";
	/**
	 * Indexed by chartTypes[0] in the same order as timeButtons, so index 0 (chart_5) sends
	 * "3DAY_5MINUTE" and index 1 (chart_day) sends "1MONTH_DAILY".
	 */
	String[] intervalTypes = {"3DAY_5MINUTE","1MONTH_DAILY","5DAY_15MINUTE","6MONTH_WEEKLY","5DAY_30MINUTE","3YEAR_MONTHLY"};
	/**
	 * Indexed by chartTypes[1], in typeButtons order.
	 */
	String[] chartShape = {"CANDLESTICK","LINE","OHLC","AREA"}; 
	/**
	 * Indexed by chartTypes[2], in specButtons order.
	 */
	String[] ti1 = {"SMA","SAR","BB"};
	/** 0 - Macd，1 - OBV，2 - Vol，3 - Stcl，4 - RSI，5 - ROC，6 - DMI，7 - Will*/
	String[] ti2 = {"MACD","OBV","VOL","STCL","RSI","ROC","DMI","WILL"};
	
	RelativeLayout chart_main;
	RelativeLayout chart_menu;
	LinearLayout chart_menu_time;
	LinearLayout chart_menu_type;
	LinearLayout chart_menu_spec;
	LinearLayout chart_menu_tspec;
	/**
	 * Built in onCreate in the order time, type, spec, tspec, so that every submenu gets the same
	 * touch-consuming listener.
	 */
	LinearLayout[] chartMenuLayouts;
	
	Button chart_reset;
	Button chart_technical_spec;
	Button chart_spec;
	Button chart_type;
	Button chart_time;
	
	Button[] timeButtons;
	Button chart_5;
	Button chart_day;
	Button chart_15;
	Button chart_week;
	Button chart_30;
	Button chart_month;
	
	Button[] typeButtons;
	Button chart_candle;
	Button chart_line;
	Button chart_stick;
	Button chart_hill;
	
	Button[] specButtons;
	Button chart_SMA;
	Button chart_SAR;
	Button chart_BB;
	
	Button[] tspecButtons;
	Button chart_MACD;
	Button chart_OBV;
	Button chart_VOL;
	Button chart_STCL;
	Button chart_RSI;
	Button chart_ROC;
	Button chart_DMI;
	Button chart_WILL;
	ImageView related_chart;
	LinearLayout fullscreen_loading_style;
	
	String lan;
	/**
	 * Holds four decimal index strings for slots 0 to 3. Until reset replaces it, it is the same
	 * array object as ConnectionTool.chartType, so clickChileMenu writes into that array directly.
	 */
	String[] chartTypes;
	private int orientation;     //屏幕方向    
	MyOrientationEventListener mOrientationEventListener;    // 方向改变监听器实例
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_chart);
		menuIndex = 0;
		related_chart = (ImageView)findViewById(R.id.related_chart);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		
		chart_main = (RelativeLayout) findViewById(R.id.chart_main);
		chart_menu = (RelativeLayout) findViewById(R.id.chart_menu);
		chart_menu_time = (LinearLayout) findViewById(R.id.chart_menu_time);
		chart_menu_type = (LinearLayout) findViewById(R.id.chart_menu_type);
		chart_menu_spec = (LinearLayout) findViewById(R.id.chart_menu_spec);
		chart_menu_tspec = (LinearLayout) findViewById(R.id.chart_menu_tspec);
		chartMenuLayouts = new LinearLayout[]{chart_menu_time,chart_menu_type,chart_menu_spec,chart_menu_tspec};
		// Must be assigned before initChildMenuButton, which parses every slot to highlight the
		// current buttons.
		chartTypes = ConnectionTool.chartType;
		// Sent as the lang parameter: "zh_cn" when the "sc" language is active, otherwise "zh_tw".
		lan = ConnectionTool.checkLan("sc") ? "zh_cn" : "zh_tw";
		initChildMenuButton();
		initChildMenuButtonClick();
		
		chart_reset = (Button) findViewById(R.id.chart_reset);
		chart_technical_spec = (Button) findViewById(R.id.chart_technical_spec);
		chart_spec = (Button) findViewById(R.id.chart_spec);
		chart_type = (Button) findViewById(R.id.chart_type);
		chart_time = (Button) findViewById(R.id.chart_time);
		chart_time.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Switching to a different top-level button first hides every submenu. Tapping the
				// same button again only toggles its own submenu, so a second tap on chart_time
				// closes the time menu.
				checkMenuIndex(1);
				changeChildMenuVisible(chart_menu_time);
			}
		});
		chart_type.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				checkMenuIndex(2);
				changeChildMenuVisible(chart_menu_type);
			}
		});
		chart_spec.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				checkMenuIndex(3);
				changeChildMenuVisible(chart_menu_spec);
			}
		});
		chart_technical_spec.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				checkMenuIndex(4);
				changeChildMenuVisible(chart_menu_tspec);
			}
		});
		
		// A tap on the chart shows or hides the menu bar, and hiding it also closes any open
		// submenu. Returning false leaves the event unconsumed.
		chart_main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (chart_menu.getVisibility() == View.GONE){
					chart_menu.setVisibility(View.VISIBLE);
					chart_menu.startAnimation(AnimationUtils.loadAnimation(Chart.this, R.anim.push_up_in));
				}else if(chart_menu.getVisibility() == View.VISIBLE){
					chart_menu.setVisibility(View.GONE);
					chart_menu.startAnimation(AnimationUtils.loadAnimation(Chart.this, R.anim.push_down_out));
					invisibleOtherChildMenu();
				}
				return false;
			}
		});
		
		// Consumes every touch on the menu bar, so it is handled there and goes no further.
		chart_menu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		for(int i=0;i<chartMenuLayouts.length;i++){
			chartMenuLayouts[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		
		chart_reset.setOnClickListener(new RelativeLayout.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Default selection: interval 4 is "5DAY_30MINUTE", shape 0 is "CANDLESTICK", ti1
				// 0 is "SMA" and ti2 2 is "VOL". The four groups are cleared before
				// initChildButtonCheckedImage runs so that no old highlight remains.
				chartTypes = new String[]{"4","0","0","2"};
				initButtonsImage(timeButtons);
				initButtonsImage(typeButtons);
				initButtonsImage(specButtons);
				initButtonsImage(tspecButtons);
				initChildButtonCheckedImage();
				invisibleOtherChildMenu();
				getImage();
				chart_menu.setVisibility(View.GONE);
				chart_menu.startAnimation(AnimationUtils.loadAnimation(Chart.this, R.anim.push_down_out));
				ConnectionTool.changeChartType(chartTypes);
			}
		});
		
		
		System.out.println(getBaseContext().getResources().getConfiguration().locale.toString());//输出当前国家和地区的语言，如：中文由cn体现
		System.out.println(getResources().getConfiguration().locale.toString());
		
		orientation = this.getResources().getConfiguration().orientation;
		
		// First load, using the selection read from ConnectionTool.
		getImage();
		
		// Only created here; it is enabled in onResume and disabled in onStop.
		mOrientationEventListener = new MyOrientationEventListener(this,3);
		if (!mOrientationEventListener.canDetectOrientation())
			Toast.makeText(this, "Can't Detect Orientation!", Toast.LENGTH_LONG)
					.show();
	}
	
	/**
	 * Only showing is animated; hiding is immediate.
	 */
	private void changeChildMenuVisible(LinearLayout layout){
		if (layout.getVisibility() == View.GONE){
			layout.setVisibility(View.VISIBLE);
			layout.startAnimation(AnimationUtils.loadAnimation(Chart.this, R.anim.push_up_in));
		}else if(layout.getVisibility() == View.VISIBLE){
			layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 0 after onCreate; otherwise 1 to 4 for the time, type, spec or tspec button used last.
	 */
	int menuIndex;
	private void checkMenuIndex(int index){
		if(menuIndex != index){
			invisibleOtherChildMenu();
			menuIndex = index;
		}
	}
	
	/**
	 * Hides all four submenus whichever one is open.
	 */
	private void invisibleOtherChildMenu(){
		chart_menu_time.setVisibility(View.GONE);
		chart_menu_type.setVisibility(View.GONE);
		chart_menu_spec.setVisibility(View.GONE);
		chart_menu_tspec.setVisibility(View.GONE);
	}
	
	/**
	 * Each array's order must match its string array and its chartTypes slot, because a button's
	 * position is the index that gets stored.
	 */
	private void initChildMenuButton(){
		chart_5 = (Button) findViewById(R.id.chart_5);
		chart_day = (Button) findViewById(R.id.chart_day);
		chart_15 = (Button) findViewById(R.id.chart_15);
		chart_week = (Button) findViewById(R.id.chart_week);
		chart_30 = (Button) findViewById(R.id.chart_30);
		chart_month = (Button) findViewById(R.id.chart_month);
		timeButtons = new Button[]{chart_5 , chart_day,chart_15,chart_week,chart_30,chart_month};
		
		chart_candle = (Button) findViewById(R.id.chart_candle);
		chart_line = (Button) findViewById(R.id.chart_line);
		chart_stick = (Button) findViewById(R.id.chart_stick);
		chart_hill = (Button) findViewById(R.id.chart_hill);
		typeButtons = new Button[]{chart_candle , chart_line,chart_stick,chart_hill};
		
		chart_SMA = (Button) findViewById(R.id.chart_SMA);
		chart_SAR = (Button) findViewById(R.id.chart_SAR);
		chart_BB = (Button) findViewById(R.id.chart_BB);
		specButtons = new Button[]{chart_SMA , chart_SAR,chart_BB};
		
		chart_MACD = (Button) findViewById(R.id.chart_MACD);
		chart_OBV = (Button) findViewById(R.id.chart_OBV);
		chart_VOL = (Button) findViewById(R.id.chart_VOL);
		chart_STCL = (Button) findViewById(R.id.chart_STCL);
		chart_RSI = (Button) findViewById(R.id.chart_RSI);
		chart_ROC = (Button) findViewById(R.id.chart_ROC);
		chart_DMI = (Button) findViewById(R.id.chart_DMI);
		chart_WILL = (Button) findViewById(R.id.chart_WILL);
		tspecButtons = new Button[]{chart_MACD , chart_OBV,chart_VOL,chart_STCL,chart_RSI,chart_ROC,chart_DMI,chart_WILL};
		
		initChildButtonCheckedImage();
	}
	/**
	 * Each slot must parse to an int within its array's bounds. Otherwise parseInt or the array
	 * access throws.
	 */
	private void initChildButtonCheckedImage(){
		timeButtons[Integer.parseInt(chartTypes[0])].setBackgroundResource(R.drawable.chart_select);
		typeButtons[Integer.parseInt(chartTypes[1])].setBackgroundResource(R.drawable.chart_select);
		specButtons[Integer.parseInt(chartTypes[2])].setBackgroundResource(R.drawable.chart_select);
		tspecButtons[Integer.parseInt(chartTypes[3])].setBackgroundResource(R.drawable.chart_select);
	}
	private void initButtonsImage(Button[] buttons){
		for(int i=0;i<buttons.length;i++){
			buttons[i].setBackgroundResource(R.drawable.chart_normal);
		}
	}
	
	/**
	 * The final copy of i gives each listener its own index. A tap clears the group's highlight,
	 * marks the tapped button and then records the choice.
	 */
	private void initChildMenuButtonClick(){
		for(int i=0;i<timeButtons.length;i++){
			final int index = i;
			timeButtons[i].setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					initButtonsImage(timeButtons);
					timeButtons[index].setBackgroundResource(R.drawable.chart_select);
					clickChileMenu(0,index);
				}
			});
		}
		for(int i=0;i<typeButtons.length;i++){
			final int index = i;
			typeButtons[i].setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					initButtonsImage(typeButtons);
					typeButtons[index].setBackgroundResource(R.drawable.chart_select);
					clickChileMenu(1,index);
				}
			});
		}
		for(int i=0;i<specButtons.length;i++){
			final int index = i;
			specButtons[i].setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					initButtonsImage(specButtons);
					specButtons[index].setBackgroundResource(R.drawable.chart_select);
					clickChileMenu(2,index);
				}
			});
		}
		for(int i=0;i<tspecButtons.length;i++){
			final int index = i;
			tspecButtons[i].setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					initButtonsImage(tspecButtons);
					tspecButtons[index].setBackgroundResource(R.drawable.chart_select);
					clickChileMenu(3,index);
				}
			});
		}
	}
	/**
	 * For example, tapping chart_week (timeButtons[3]) sets chartTypes[0] to "3", which getImage
	 * turns into intervalType=6MONTH_WEEKLY. The array goes to ConnectionTool before the fetch.
	 * The open submenu is toggled closed and the menu bar is hidden.
	 */
	private void clickChileMenu(int type,int index){
		chartTypes[type] = String.valueOf(index);
		ConnectionTool.changeChartType(chartTypes);
		getImage();
		switch(type){
		case 0:changeChildMenuVisible(chart_menu_time);break;
		case 1:changeChildMenuVisible(chart_menu_type);break;
		case 2:changeChildMenuVisible(chart_menu_spec);break;
		case 3:changeChildMenuVisible(chart_menu_tspec);break;
		default:break;
		}
		chart_menu.setVisibility(View.GONE);
		chart_menu.startAnimation(AnimationUtils.loadAnimation(Chart.this, R.anim.push_down_out));
	}
	
	
	/**
	 * Angles 45–135 and 225–315 count as landscape and keep the chart. Any other angle of 0 or
	 * more closes it: 90 keeps it, 10 or 180 finishes it. Negative values, which the platform
	 * reports when the orientation is unknown, are ignored. The isFinishing check stops finish
	 * from being called again while more events arrive.
	 */
	public class MyOrientationEventListener extends OrientationEventListener {     
		public MyOrientationEventListener(Context context, int rate) {    
			super(context, rate);   
		} 
		public void onOrientationChanged(int orientation) { 
			if (((orientation >= 45) && (orientation <= 135)) || ((orientation >= 225) && (orientation <= 315))) {    
				// still landscape: keep the chart open
			} 
			else if( orientation>=0 && !isFinishing()){
				Chart.this.finish();
			}
		} 
	} 
	
	/**
	 * Clears the landscape flag that ConnectionTool keeps for this screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		ConnectionTool.isLandscape = false;
	}
	
	/**
	 * Written by the worker thread inside the synchronized block and read by mhandler on the UI
	 * thread.
	 */
	Bitmap bitmap;
	/**
	 * Created during construction, so it runs on the UI thread. Message 0 hides the loading view
	 * and shows the image, keeping the previous image when bitmap is null. Message 1 shows the
	 * network error dialog unless the activity is closing.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					fullscreen_loading_style.setVisibility(View.GONE);
					related_chart.setVisibility(View.VISIBLE);
					if(bitmap != null){
						related_chart.setImageBitmap(bitmap);
					}
				break;
				case 1:if(!isFinishing()){openDialogForNetError();}break;
			}
		}
	};
	
    /**
     * Returns null when the connection fails or the stream cannot be decoded; only an IOException
     * also posts message 1. On a failed current request both messages arrive, so the loading view
     * clears and the dialog appears.
     */
    public  Bitmap returnBitMap(String url){     
        URL myFileUrl = null;     
        Bitmap bitmap = null;     
          
        try {     
            myFileUrl = new URL(url);     
        } catch (MalformedURLException e) {     
            e.printStackTrace();     
        }     
          
        try {     
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();     
            conn.setDoInput(true);     
            conn.connect();     
            InputStream is = conn.getInputStream();     
            bitmap = BitmapFactory.decodeStream(is);     
            is.close();     
        } catch (IOException e) {     
            e.printStackTrace();   
            mhandler.sendEmptyMessage(1);
        }     
          
        return bitmap;     
    } 
    /**
     * Cannot be cancelled; its single button just closes it.
     */
    private void openDialogForNetError() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(null)
        .setMessage(getResources().getString(R.string.connect_error))
        .setCancelable(false)
        .setPositiveButton(getResources().getString(R.string.confirm),
        	new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        	}
        });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
	/**
	 * Incremented only by getImage on the UI thread. A worker keeps its result only if its number
	 * is still the latest. If taps start requests 5 and 6 and request 5 finishes last, 5 no longer
	 * equals 6, so its image is dropped.
	 */
	private volatile int imageRequest;
	private void getImage(){
		// The loading view replaces the image until message 0 arrives.
		related_chart.setVisibility(View.GONE);
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		final int request = ++imageRequest;
		new Thread(){
			public void run() {
				super.run();
				// chartTypes is read when the worker runs, not when getImage is called. The
				// default slots produce
				// intervalType=5DAY_30MINUTE&chartShape=CANDLESTICK&ti1=SMA&ti2=VOL.
				String urlstring = url+"?code="+ConnectionTool.searching_code+"&codeType=STOCK&intervalType="
						+intervalTypes[Integer.parseInt(chartTypes[0])]
						+"&chartShape="+chartShape[Integer.parseInt(chartTypes[1])]
						+"&chartType=deep&lang="+lan
						+"&customer=IPhone&ti1="+ti1[Integer.parseInt(chartTypes[2])]
						+"&ti2="+ti2[Integer.parseInt(chartTypes[3])]
						+"&ti3=&ti4=&timestamp=1287719392606"
						;
				Log.e("chart_url", urlstring);
				Bitmap result = returnBitMap(urlstring);
				// Locking on the activity makes the latest-request check and the store into bitmap
				// one step across worker threads.
				synchronized(Chart.this){
					if(request == imageRequest){
						bitmap = result;
						if(bitmap != null){
							// Recolours first, then scales the recoloured copy.
							bitmap = operateImageByEson(bitmap);
							changeImageMatrix();
						}
						// Sent for the latest request even when the download gave null, so the
						// loading view always clears.
						mhandler.sendEmptyMessage(0);
					}
				}
			};
		}.start();
	}
	
	/**
	 * Scales both axes by ScreenHeight/480 only when the screen is taller than 480. With a height
	 * of 800 the factor is about 1.667, so a 300×200 image becomes about 500×333.
	 */
	private void changeImageMatrix(){
		if(ConnectionTool.ScreenHeight > 480){
			Matrix matrix = new Matrix(); 
			matrix.reset();
			matrix.postScale(ConnectionTool.ScreenHeight/480f, ConnectionTool.ScreenHeight/480f); 
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
	}
	
	/**
	 * Pure black pixels of any alpha become fully transparent, and pure white pixels become opaque
	 * black; all other colours are kept. A pixel made transparent keeps RGB 0,0,0 and so never
	 * matches the white test. The pixels are copied into an int array, so the result is a new
	 * ARGB_8888 bitmap and the input is left unchanged.
	 */
	public Bitmap operateImageByEson(Bitmap bitmap) { 
		int imageWidth = bitmap.getWidth(); 
		int imageHeight = bitmap.getHeight(); 
		int[] pix = new int[imageWidth * imageHeight]; 
		Bitmap mbitmap = bitmap;
		mbitmap.getPixels(pix, 0, imageWidth, 0, 0,imageWidth,imageHeight);

		for (int y = 0; y < imageHeight; y++) { 
			for (int x = 0; x < imageWidth; x++) { 
				int index = y * imageWidth + x; 
				int r = (pix[index] >> 16) & 0xff; 
				int g = (pix[index] >> 8) & 0xff; 
				int b = pix[index] & 0xff; 
				if (r == 0 && g == 0 && b == 0){ 
					pix[index] = Color.argb(0, r, g, b); 
				} 
				if (r == 255 && g == 255 && b == 255){  
					pix[index] = Color.argb(255, 0, 0, 0); 
				} 
			} 
		} 
		Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888); 
		newBitmap.setPixels(pix, 0, imageWidth, 0, 0, imageWidth, imageHeight); 
		return newBitmap; 
	} 
	
	/**
	 * Paired with disable in onStop, so orientation events arrive only while the chart is shown.
	 */
	protected void onResume() {
		super.onResume();
		mOrientationEventListener.enable();
	}
	protected void onStop() {
		super.onStop();
		mOrientationEventListener.disable(); 
		// Disconnects only when the activity is stopped without closing, such as when it is sent
		// to the background in the mode this flag marks.
		if(ConnectionTool.isSSModeCurrent&&!isFinishing()){
			disconnect(); 
		}
	}
	/**
	 * Calls destory1, marks the disconnect as manual, records its start time in milliseconds and
	 * clears ProcessorController.activity.
	 */
	private void disconnect() {
		ConnectionTool.destory1();
		ConnectionTool.isdisconnectByHand = true;
		ConnectionTool.disconnect_start = System.currentTimeMillis();
		ProcessorController.activity = null;
	}
}
