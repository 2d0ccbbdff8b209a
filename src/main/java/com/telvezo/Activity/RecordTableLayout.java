/*
 * Draws a gray box around a table; the box is as tall as the first three rows, and an optional
 * band in the paintBG colour is filled behind its top. The left edge comes from the width stored
 * in the shared TradeStatusActivity.layoutWidth. bgHeight is static, so every instance draws the
 * same band height.
 */
package com.telvezo.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;

import com.dorravio.android.R;

class RecordTableLayout extends TableLayout {
	final int NUM_OF_ROW = 3;
	public static int bgHeight = 0;
	public  Paint paintBG;
	private int statusBgColor = 0;

	public int getStatusBgColor() {
		return statusBgColor;
	}

	public void setStatusBgColor(int statusBgColor) {
		this.statusBgColor = statusBgColor;
		if (paintBG == null) paintBG = new Paint();
		paintBG.setColor(statusBgColor);
	}

	public RecordTableLayout(Context context) {
		super(context);
		// A ViewGroup skips onDraw by default, so both constructors turn drawing on.
		setWillNotDraw(false);
		paintBG = new Paint();
	}

	public RecordTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paintBG = new Paint();
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int rHeight = 0;
		for (int i = 0; i < NUM_OF_ROW; i++) {
			View v = getChildAt(i);
			if (v != null) {
				rHeight += v.getHeight();
			}
		}
		// rHeight is a sum of heights and cannot be negative, so 2 pixels are always added below
		// the three rows.
		if (rHeight >= 0) {
			rHeight += 2;
		}
		int start_bottom = rHeight;

		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.trdsts_tv_gray));

		int startX;
		int startY = 0;

		int endX = this.getWidth() - 6;
		int endY = 0;

		// The first draw stores its own width, which gives startX 0. Later draws shift by the
		// change in width: a stored 720 and a current 700 give startX -20.
		if (TradeStatusActivity.layoutWidth == 0) {
			TradeStatusActivity.layoutWidth = getWidth();
			startX = getWidth() - TradeStatusActivity.layoutWidth;
		} else {
			startX = getWidth() - TradeStatusActivity.layoutWidth;
		}

		canvas.drawLine(startX, startY, endX, endY, paint);
		int ss = 5;
		// The band is inset by 5: with bgHeight 40 it spans y 4 to 45 and x startX+4 to endX-3.
		if(bgHeight > 0) {
			canvas.drawRect(startX+ss-1, 4, endX-ss+2, bgHeight+ss, paintBG);
		}


		canvas.drawLine(startX, 0, startX, start_bottom, paint);
		canvas.drawLine(endX, 0, endX, start_bottom, paint);
		canvas.drawLine(startX, start_bottom, endX, start_bottom, paint);
	}

}
