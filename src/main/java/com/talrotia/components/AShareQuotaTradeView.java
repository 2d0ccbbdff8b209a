/*
 * Draws a horizontal ratio bar for a balance against a total amount. The formatted balance sits in
 * a filled callout above the bar and its percentage in a callout below, each pointing at the bar
 * with a small triangle. setBalance and setTotalAmount only store a value and invalidate; onDraw
 * then reads the current size, rebuilds every path and rectangle in initData, and paints them. All
 * geometry lives in fields that initData writes and onDraw reads, so on each frame initData must
 * run first.
 */
package com.talrotia.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.global.MQS;

public class AShareQuotaTradeView extends View {

	private Paint textPaint;
	private Paint entityPaint;
	private Paint borderPaint;
	private Rect entityRect;
	private Rect borderRect;
	private float width, height;
	private float textSize;
	private String balanceStr;
	private String balancePer;
	private float upTextWidth;
	private float downTextWidth;
	private float wholeBarWidth;
	private float leftBarWidth;
	private float rightBarWidth;
	private int wholeBarHeight;
	private float borderWidth;
	private Long balance;
	private Long totalAmount;
	
	private Path upPath;
	private Path downPath;
	private float upX,upY;
	private float downX, downY;
	private float triangleWidth=10;
	
	public AShareQuotaTradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TestView);
		// The text size comes from attribute index 3 of the styled array, defaults to 12, and is
		// scaled by MQS.resize. textSize and borderWidth must be set before initPaints, because
		// the paints read them.
		textSize = a.getDimension(3, 12);
		textSize*=MQS.resize;
		borderWidth=1.0F*MQS.density*MQS.resize;
		
		initPaints();
	}
	
	public void setBalance(Long balance)
	{
		this.balance=balance;
		// onDraw recomputes the whole layout, so invalidating is all a value change needs.
		invalidate();
	}
	public void setTotalAmount(Long totalAmount)
	{
		this.totalAmount=totalAmount;
		invalidate();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	private void initData(){
		wholeBarWidth=width*5/6;
		wholeBarHeight=getTextHeight(textPaint);
		// Without both values the paths stay as they were, which is null on the first draw. onDraw
		// also returns before using them in that case.
		if(balance==null||totalAmount==null){
			return;
		}
		balanceStr=AShareTool.formatterTurnover(balance);
		balancePer=AShareTool.calculatePercentage(balance, totalAmount);
		upTextWidth=getTextWidth(textPaint,balanceStr+"  ");
		downTextWidth=getTextWidth(textPaint,balancePer+"  ");
		// This gives pixels per unit of amount. For example, a 500 px bar and a total of 1000 give
		// 0.5, so a balance of 400 fills 200 px.
		float perWidth=wholeBarWidth/Float.parseFloat(totalAmount.toString());
		leftBarWidth=balance*perWidth;
		rightBarWidth=wholeBarWidth-leftBarWidth;
		// Takes the largest of the two label widths and the filled width. Its half, baseX, is the
		// centre of both callouts, and the bar starts half the filled width left of it, so neither
		// labels nor bar start left of x = 0.
		float maxXWidth=upTextWidth>downTextWidth?(upTextWidth>leftBarWidth?upTextWidth:leftBarWidth):(downTextWidth>leftBarWidth?downTextWidth:leftBarWidth);
		float baseX=(maxXWidth)/2;
		int textVerticalGap=getTextHeight(textPaint)+2;
		upX=baseX-upTextWidth/2;
		// wholeBarHeight and textVerticalGap are ints, so the halves and thirds truncate. With a
		// bar 14 px high and a gap of 16, the upper callout spans from 28 to 12 px above centre,
		// its tip touches the bar top at 7 px above, and the baseline sits 14 px above.
		upY=height/2-(wholeBarHeight/2+textVerticalGap/3)-2;
		upPath=new Path();
		upPath.moveTo(baseX-upTextWidth/2,height/2-(wholeBarHeight/2+textVerticalGap*4/3));
		upPath.lineTo(baseX+upTextWidth/2,height/2-(wholeBarHeight/2+textVerticalGap*4/3));
		upPath.lineTo(baseX+upTextWidth/2,height/2-(wholeBarHeight/2+textVerticalGap/3));
		upPath.lineTo(baseX+triangleWidth/2,height/2-(wholeBarHeight/2+textVerticalGap/3));
		upPath.lineTo(baseX,height/2-wholeBarHeight/2);
		upPath.lineTo(baseX-triangleWidth/2,height/2-(wholeBarHeight/2+textVerticalGap/3));
		upPath.lineTo(baseX-upTextWidth/2,height/2-(wholeBarHeight/2+textVerticalGap/3));
		upPath.close();
		
		downPath=new Path();
		downPath.moveTo(baseX-downTextWidth/2,height/2+(wholeBarHeight/2+textVerticalGap/3));
		downPath.lineTo(baseX-triangleWidth/2,height/2+(wholeBarHeight/2+textVerticalGap/3));
		downPath.lineTo(baseX,height/2+wholeBarHeight/2);
		downPath.lineTo(baseX+triangleWidth/2,height/2+(wholeBarHeight/2+textVerticalGap/3));
		downPath.lineTo(baseX+downTextWidth/2,height/2+(wholeBarHeight/2+textVerticalGap/3));
		downPath.lineTo(baseX+downTextWidth/2,height/2+(wholeBarHeight/2+textVerticalGap*4/3));
		downPath.lineTo(baseX-downTextWidth/2,height/2+(wholeBarHeight/2+textVerticalGap*4/3));
		downPath.close();
		downX=baseX-downTextWidth/2;
		downY=height/2+(wholeBarHeight/2+textVerticalGap*4/3)-2;
		borderRect=new Rect((int) (baseX-leftBarWidth/2), (int) (height/2-wholeBarHeight/2), (int) (baseX-leftBarWidth/2+wholeBarWidth),(int) (height/2+wholeBarHeight/2));
		// The fill ratio is reparsed from the text before the first '%', divided by 100 and capped
		// at 1, so the fill never extends past the border.
		float perValue=Float.valueOf(balancePer.substring(0, balancePer.indexOf("%")))/100;
		if(perValue>1) perValue=1;
		int temp=(int) (wholeBarWidth*perValue);
		entityRect=new Rect((int) (baseX-leftBarWidth/2), (int) (height/2-wholeBarHeight/2),  (int) (baseX-leftBarWidth/2+temp), (int) (height/2+wholeBarHeight/2));
	}
	
	private void initPaints() {
		textPaint =new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setStrokeWidth(1);
		
		borderPaint =new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setTextSize(3);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(MQS.overall_resources.getColor(R.color.a_quota));
		
		entityPaint =new Paint();
		entityPaint.setAntiAlias(true);
		entityPaint.setStyle(Style.FILL);
		entityPaint.setColor(MQS.overall_resources.getColor(R.color.a_quota));
		
	}
	
	public static int getTextWidth(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				// Rounds each character width up before summing, so the total can exceed a
				// whole-string measurement by up to one pixel per character.
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
	private int getTextHeight(Paint paint) {
		Rect rect = new Rect();
        // Only the first character of the sample string is measured, because the end index is 1.
        paint.getTextBounds("\u62119g0",0, 1, rect);
        return rect.height();
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width=this.getWidth();
		height=this.getHeight();
		initData();
		
		// A zero balance still runs initData but draws nothing.
		if(balance==null||balance==0||totalAmount==null){
			return;
		}
		canvas.drawPath(upPath, entityPaint);
		canvas.drawPath(downPath, entityPaint);
		canvas.drawText(" "+balanceStr+" ", upX, upY, textPaint);
		canvas.drawText(" "+balancePer+" ", downX, downY, textPaint);
		canvas.drawRect(borderRect, borderPaint);
		canvas.drawRect(entityRect, entityPaint);
	}
}
