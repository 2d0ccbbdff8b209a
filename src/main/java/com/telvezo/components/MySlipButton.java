/*
 * Draws an on/off switch from an on or off background with its label, plus a thumb bitmap at the
 * left or right edge. init loads the bitmaps and thumb slots and registers the view as its own
 * touch listener. onDraw places the background and thumb from NowChoose. onTouch flips NowChoose
 * on each finger lift, repaints, and calls the listener when notifications are on.
 */
package com.telvezo.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorravio.android.R;
import com.telvezo.util.Util;

/**
 * 自定义开关
 *
 */
public class MySlipButton extends View implements View.OnTouchListener {
    /** 暂存开关状态 */
    private boolean NowChoose = false;
    /** 是否有监听器 */
    private boolean isChgLsnOn = false;
    private Bitmap bg_on;
    private Bitmap bg_off;
    private Bitmap slip_btn;
    /** 根据滑动事件触发 */
    private boolean OnSlip = false;
    /** 当前的X坐标 */
    private float NowX;
    /** 最初的X坐标 */
    private float DownX;
    /** 开关打开时的矩形范围 */
    private Rect Btn_On;
    /** 开关关闭时的矩形范围 */
    private Rect Btn_Off;
    /** 改变监听 */
    private OnSlipButtonChangedListener ChgLsn;
    
    private int bgOnId = R.drawable.btn_slider_on;
    
    /**
     * Static, so every switch shares these pixel sizes and each constructor overwrites them from
     * its own context's density.
     */
    private static int TEXT_SIZE;
    private static int OFF_TEXT_X;
    private static int TEXT_Y;
    private static int ON_TEXT_X;
    private String strOn;
    private String strOff;

    public MySlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        TEXT_SIZE = Util.dip2px(context, 18.0F);        
        OFF_TEXT_X = Util.dip2px(context, 35.0F);
        TEXT_Y = Util.dip2px(context, 20.0F);
        ON_TEXT_X = Util.dip2px(context, 10.0F);
        
        strOn = getResources().getString(R.string.yes);
        strOff = getResources().getString(R.string.no);
    }

    public int getBgOnId(){
    	return bgOnId;
    }
    
    public void setBgOnId(int bgOnId){
    	this.bgOnId = bgOnId;
    	init();
    	invalidate();
    }
    
    public String getStrOn() {
		return strOn;
	}

	public void setStrOn(String strOn) {
		this.strOn = strOn;
	}

	public String getStrOff() {
		return strOff;
	}

	public void setStrOff(String strOff) {
		this.strOff = strOff;
	}

    public boolean isNowChoose() {
		return NowChoose;
	}

	/**
	 * Sets the state and repaints without calling the change listener, so changes made from code
	 * are not reported.
	 */
	public void setNowChoose(boolean nowChoose) {
		NowChoose = nowChoose;
		invalidate();
	}

	public boolean isChgLsnOn() {
		return isChgLsnOn;
	}

	/**
     * 设置监听
     * @param isChgLsnOn
     */
    public void setChgLsnOn(boolean isChgLsnOn) {
    	// Enabling this needs a listener already set through SetOnChangedListener, because the
    	// touch handler calls ChgLsn whenever the flag is true.
    	this.isChgLsnOn = isChgLsnOn;
    	invalidate();
	}

	private void init() {
        // 载入图片资源
        bg_on = BitmapFactory.decodeResource(getResources(), bgOnId);
        bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.btn_slider_off);
        // Both thumb slots depend on these sizes: Btn_On starts at x 0, and Btn_Off ends at the
        // off background's right edge.
        slip_btn = BitmapFactory.decodeResource(getResources(),R.drawable.btn_slider_thumb);
        // 滑动到左边的时候的开关范围
        Btn_On = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
        // 滑动到右边的时候的开关范围
        Btn_Off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, bg_off
                .getWidth(), slip_btn.getHeight());
        // 设置监听
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画背景
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        paint.setTextSize(TEXT_SIZE);
        // This first background comes from NowX; when not sliding, the branch below paints the
        // NowChoose background and label over it.
        if (NowX < (bg_on.getWidth() / 2)){
        	//off
        	// 绘制底部图片
        	canvas.drawBitmap(bg_off, matrix, paint);
        	paint.setColor(Color.GRAY);
        	canvas.drawText(strOff, OFF_TEXT_X, TEXT_Y, paint);
        }else{
        	//on
        	// 绘制底部图片
	        canvas.drawBitmap(bg_on, matrix, paint);
	        paint.setColor(Color.WHITE);
	        canvas.drawText(strOn, ON_TEXT_X, TEXT_Y, paint);
        }
        // x is the thumb's left edge; while sliding the thumb is centred on NowX, capped at the
        // background's right edge.
        float x=0;
        if (OnSlip == true) {	//sliding
            if (NowX >= bg_on.getWidth())
                x = bg_on.getWidth() - slip_btn.getWidth() / 2;
            else
                x = NowX - slip_btn.getWidth() / 2;
        } else {				//not sliding
            if (NowChoose == true) {	//currently on
                // When on, the thumb takes the right slot's left edge, e.g. a 100 px background
                // and a 40 px thumb give x 60.
                x = Btn_Off.left;
                // 绘制底部图片
                canvas.drawBitmap(bg_on, matrix, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(strOn, ON_TEXT_X, TEXT_Y, paint);
            }else{						//currently off
                x = Btn_On.left;
                // 绘制底部图片
                canvas.drawBitmap(bg_off, matrix, paint);
                paint.setColor(Color.GRAY);
                canvas.drawText(strOff, OFF_TEXT_X, TEXT_Y, paint);
            }
        }
        
        // 对滑动进行异常处理
        if (x < 0)
            x = 0;
        else if (x > bg_on.getWidth() - slip_btn.getWidth())
            x = bg_on.getWidth() - slip_btn.getWidth();
        
        // After clamping x to between 0 and the background width minus the thumb width, any
        // non-zero position moves right 5 px, so the on position above draws at 65.
        if(x>0)
        	x=x+5;
        // 绘制滑动按钮图片
        canvas.drawBitmap(slip_btn, x, 0, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	
    	// Only ACTION_UP changes state, so any release on the view toggles the switch, wherever
    	// the finger moved.
    	switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                OnSlip = false;
                boolean LastChoose = NowChoose;
                    if(NowChoose == false)
                    	NowChoose = true;
                    else
                    	NowChoose = false;
                // 做一个简单的判断，当状态值更新时才回掉
                if (isChgLsnOn && LastChoose != NowChoose)
                	ChgLsn.OnChanged(NowChoose);
                invalidate();
                break;
            default:
                break;
        }
        // Returning true also consumes ACTION_DOWN, which Android requires for the view to receive
        // the later ACTION_UP.
        return true;
    }

    /**
     * 为滑动按钮设置监听
     * @param listener 监听者
     */
    public void SetOnChangedListener(OnSlipButtonChangedListener listener) {
    	// Registering a listener also enables notifications, so setChgLsnOn(false) silences it
    	// without removing it.
    	isChgLsnOn = true;
        ChgLsn = listener;
    }
}
