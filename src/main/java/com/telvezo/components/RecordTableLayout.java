/*
 * Draws a gray rectangular frame around the first three table rows and, when bgHeight is positive,
 * a filled strip in statusBgColor inside its top. The strip height and the left offset come from
 * static fields, so every instance on screen reads the same values.
 */
package com.telvezo.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;

import com.dorravio.android.R;
import com.telvezo.orderbook.TradeStatusFM;

public class RecordTableLayout extends TableLayout {
	final int NUM_OF_ROW = 3;
	// 自定义属性
	public Paint paintBG;
	public static int bgHeight=0;
	private int statusBgColor=0; //背景颜色
	public int getStatusBgColor() {
		return statusBgColor;
	}

	public void setStatusBgColor(int statusBgColor) {
		this.statusBgColor = statusBgColor;
		if(paintBG==null)
			paintBG= new Paint();
		paintBG.setColor(statusBgColor); 
	}

	public RecordTableLayout(Context context){
		super(context);
		setWillNotDraw(false); //必须有这个否则不会调用onDraw函数
		paintBG= new Paint();
	}

	public RecordTableLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		setWillNotDraw(false); //必须有这个否则不会调用onDraw函数
		paintBG= new Paint();

	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		//计算高度
		int sumHeight = 0;
		for (int i = 0; i < NUM_OF_ROW; i++) {
			View v = getChildAt(i);
			if(v!=null){
				sumHeight += v.getHeight();
			}
		}
		// Adds 2 px so the bottom line sits just below the summed row heights.
		if (sumHeight >= 0)
			sumHeight += 2;
		Paint paint = new Paint() ;
		// The resource id is resolved to its colour value before use.
		paint.setColor(getResources().getColor(R.color.trdsts_tv_gray));
		int width = this.getWidth()-6;
		
		int left;
		// The first instance drawn records its width in TradeStatusFM.layoutWidth and so draws at
		// left 0; later ones shift right by the difference, e.g. a recorded 1000 and an own width
		// of 1080 give left 80 and a right edge of 1074.
		if(TradeStatusFM.layoutWidth==0){
			TradeStatusFM.layoutWidth = this.getWidth();
			left =  this.getWidth() - TradeStatusFM.layoutWidth;
		}else{
			left =  this.getWidth() - TradeStatusFM.layoutWidth;
		}
		canvas.drawLine(left,0,width,0,paint);

		//画背景色
		if(bgHeight>0){
			int margin = 5;
			canvas.drawRect(left+margin-1, 4, width -margin+2, 0+bgHeight+margin, paintBG);
		}
		canvas.drawLine(left, 0, left, sumHeight, paint);
		canvas.drawLine(width, 0, width, sumHeight, paint);
		canvas.drawLine(left, sumHeight, width, sumHeight, paint);

	}
}
