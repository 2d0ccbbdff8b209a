/*
 * Draws a single string onto a Paint, placing it by a location keyword and optionally drawing a
 * line under the text or along the bottom edge. The constructor copies styled attributes into the
 * paint and fields: colour, size scaled by MQS.resize, text, location, bold and line flags.
 * onMeasure sizes wrap-content dimensions from the text, and onLayout then calls fitTextSize to
 * shrink or grow the paint size until the text fits the padded bounds. onDraw uses whatever size
 * that left. The text and size setters call requestLayout and invalidate, so both steps run again.
 */
package com.talrotia.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.global.MQS;

/**
 * 自定义文件时，需要覆写两个自带的方法onMeasure(int widthMeasureSpec, int
 * heightMeasureSpec)和onDraw(Canvas canvas)
 */
public class TransTextView extends View {

	private Paint mPaint;
	private String mStr = "";
	float textWidth;
	float textHeight;
	private boolean isPost = false;
	float controlHeight;
	float controlWidth;
	private boolean isUnderline;
	private boolean isBottomline;
	float bottomLineWidth = (2 * MQS.resize * MQS.density);
	private boolean isBold;

	float textSize;
	float originalTextSize;
	float ascentDis;
	private String location;

	public TransTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTestView();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TestView);
		int textColor = a.getColor(R.styleable.TestView_leftTextColor, 0XFFFFFFFF);
		setTextColor(textColor);
		textSize = a.getDimension(R.styleable.TestView_leftTextSize, 22);
		originalTextSize = textSize * MQS.resize;
		// At this point originalTextSize already equals textSize, so setTextSize below changes
		// nothing and the paint size is first applied in onMeasure.
		textSize = originalTextSize;
		setTextSize(textSize);

		String t = a.getString(R.styleable.TestView_leftText);
		if (t != null && !t.equals("")) {
			// The keyword "contain" swaps in a fixed bracketed placeholder instead of the literal
			// attribute text.
			if (t.equals("contain")) {
				mStr = "(        )";
			} else {
				mStr = t;
			}
		} else {
			mStr = "";
		}

		location = a.getString(R.styleable.TestView_location);
		if (location == null || location.equals("")) {
			location = "center";
		}
		isBold = "bold".equals(a.getString(R.styleable.TestView_isBold));
		if (isBold) {
			mPaint.setFakeBoldText(true);
		}
		isUnderline = "true".equals(a.getString(R.styleable.TestView_isUnderLine));
		if (isUnderline) {
			mPaint.setUnderlineText(true);
			float lineWidth = (2 * MQS.resize / MQS.density);
			mPaint.setStrokeWidth(lineWidth);
		}
		
		isBottomline = "true".equals(a.getString(R.styleable.TestView_isBottomline));
		if (isBottomline) {
			mPaint.setUnderlineText(true);
			float lineWidth = (2 * MQS.resize / MQS.density);
			mPaint.setStrokeWidth(lineWidth);
		}
		
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Width is zero before the first layout, and drawing is skipped then.
		if (mStr != null && !mStr.isEmpty() && getWidth() > 0) {
			controlWidth = getWidth();
			controlHeight = getHeight();
			textWidth = getTextWidth(mPaint, mStr);
			// Line height runs from ascent (negative) to descent. For example, ascent -20 and
			// descent 5 give 25.
			textHeight = mPaint.descent() - mPaint.ascent();
			if (isUnderline) {
				float lineWidth = (2 * MQS.resize * MQS.density);
				mPaint.setStrokeWidth(lineWidth);
				// Puts the line a quarter of the spare height above the bottom, raised by descent.
				// Height 100, textHeight 25 and descent 5 give y = 100 - 18.75 - 5 = 76.25.
				canvas.drawLine(0, controlHeight
						- (controlHeight - textHeight) / 4 - mPaint.descent(),
						controlWidth, controlHeight
								- (controlHeight - textHeight) / 4
								- mPaint.descent(), mPaint);
			}
			if (isBottomline) {
				float lineWidth = (2 * MQS.resize * MQS.density);
				mPaint.setStrokeWidth(lineWidth);
				canvas.drawLine(0, controlHeight - lineWidth, getWidth(), controlHeight - lineWidth, mPaint);
			}
			
			if ("left|center_vertical".equals(location)) {
				// The baseline centres the text box: with height 100, textHeight 25 and descent 5,
				// the baseline is 57.5, so the text spans 37.5 to 62.5.
				canvas.drawText(mStr, 0, controlHeight
						- (controlHeight - textHeight) / 2 - mPaint.descent(),
						mPaint);
			} else if ("right|center_vertical".equals(location)) {
				canvas.drawText(mStr, controlWidth - textWidth, controlHeight
						- (controlHeight - textHeight) / 2 - mPaint.descent(),
						mPaint);
			} else if ("left|center_bottom".equals(location)) {
				// No descent is subtracted here, so the text sits descent pixels lower than in the
				// other left modes.
				canvas.drawText(mStr, 0,
						controlHeight - (controlHeight - textHeight) / 2,
						mPaint);
			} else if ("realRight".equals(location)) {
				canvas.drawText(mStr, controlWidth - textWidth,
						controlHeight - (controlHeight - textHeight) / 2
								- mPaint.descent(), mPaint);
			} else if ("realLeft".equals(location)) {
				canvas.drawText(mStr, 0, controlHeight
						- (controlHeight - textHeight) / 2 - mPaint.descent(),
						mPaint);
			} else if ("left".equals(location)) {
				canvas.drawText(mStr, 0, controlHeight
						- (controlHeight - textHeight) / 2 - mPaint.descent(),
						mPaint);
			} else if ("right".equals(location)) {
				canvas.drawText(mStr, controlWidth - textWidth, controlHeight
						- (controlHeight - textHeight) / 2 - mPaint.descent(),
						mPaint);
			} else if ("contain".equals(location)) {
				// textWidth measures mStr only, so adding the width of ")" and 4 makes mStr + ")"
				// end 4 pixels short of the right edge.
				float extrawidth = getTextWidth(mPaint, ")");
				canvas.drawText("(", 0, controlHeight - (controlHeight -
				  textHeight)/2 - mPaint.descent(),mPaint);
				canvas.drawText(mStr + ")", controlWidth - textWidth - extrawidth - 4,
				  controlHeight - (controlHeight- textHeight) / 2 -
				  mPaint.descent(), mPaint);
			} else {
				// This branch covers "center" and every unrecognised location.
				mPaint.setStrokeWidth(10.0f);
				canvas.drawText(mStr, (controlWidth - textWidth) / 2,
						controlHeight - (controlHeight - textHeight) / 2
								- mPaint.descent(), mPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		ViewGroup.LayoutParams params = getLayoutParams();
		int w = widthSize;
		int h = heightSize;
		if (originalTextSize > 0) {
			// Resets any size fitTextSize left from the previous layout, so measurement starts
			// from the requested size. params is dereferenced below, so layout params must already
			// be set.
			mPaint.setTextSize(originalTextSize);
			// 根据布局参数重新设置总的宽高
			if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				// Wrap-content width is the text plus horizontal padding, capped by a positive
				// spec size. Text 80 with padding 10+10 under spec 90 gives min(90, 100) = 90.
				// MATCH_PARENT (negative) falls through and keeps the spec size.
				w = widthSize > 0 ? Math.min(
						widthSize,
						Math.round(getTextWidth(mPaint, mStr) + getPaddingLeft()
								+ getPaddingRight())) : Math.round(getTextWidth(mPaint, mStr)
						+ getPaddingLeft() + getPaddingRight());
			} else if (params.width > 0) {
				w = widthSize > 0 ? Math.min(widthSize, params.width)
						: params.width;
			}
			if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				h = heightSize > 0
						? Math.min(heightSize, 
								   Math.round(mPaint.descent() - mPaint.ascent() + getPaddingTop()
						            	      + getPaddingBottom()))
						: Math.round(mPaint.descent() - mPaint.ascent()
						 				   + getPaddingTop()
						 				   + getPaddingBottom());
			} else if (params.height > 0) {
				h = heightSize > 0 ? Math.min(heightSize, params.height)
						: params.height;
			}
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// 控件尺寸已定，按尺寸自适应字体大小
		super.onLayout(changed, left, top, right, bottom);
		fitTextSize(right - left, bottom - top);
	}

	/**
	 * Works on the paint size only; originalTextSize is left alone, so onMeasure can restore it.
	 */
	private void fitTextSize(int xNew, int yNew) {
		float f = 0;
		int width = xNew;
		int height = yNew;
		if (!"".equals(mStr) && width >= 1 && height >= 1) {
			float targetWidth = width - getPaddingLeft() - getPaddingRight();
			float targetHeight = height - getPaddingTop() - getPaddingBottom();
			f = originalTextSize;
			if (f > 0) {
				mPaint.setTextSize(f);
				// Shrinks 1 unit at a time from the requested size until both width and height
				// fit. For example, 22 drops to 21, 20, and so on.
				if (getTextWidth(mPaint, mStr) > targetWidth
						|| mPaint.descent() - mPaint.ascent() > targetHeight) {
					do {
						f -= 1.0f;
						mPaint.setTextSize(f);
					} while (getTextWidth(mPaint, mStr) > targetWidth
							|| mPaint.descent() - mPaint.ascent() > targetHeight);
				}
			} else {
				// With no positive requested size, it grows from 5 while both dimensions stay
				// strictly inside the bounds, then steps back one unit if the last step overshot.
				f = 5.0f;
				mPaint.setTextSize(f);
				while (getTextWidth(mPaint, mStr) < targetWidth
						&& mPaint.descent() - mPaint.ascent() < targetHeight) {
					f += 1.0f;
					mPaint.setTextSize(f);
				}
				if (getTextWidth(mPaint, mStr) > targetWidth
						|| mPaint.descent() - mPaint.ascent() > targetHeight) {
					f -= 1.0f;
					mPaint.setTextSize(f);
				}
			}
			// The paint size never ends below 1.
			if (f < 1.0f) {
				mPaint.setTextSize(1.0f);
			}
		}
	}

	// 以下代码主要用于字体大小、颜色改变，保证可以字体改变后的控件正常显示
	// 设置字体颜色
	public void setTextColor(int color) {
		mPaint.setColor(color);
	}

	// 设置显示的文本字符串，注意必须判断有没有改变
	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		// Equal text skips relayout. null is stored as "".
		if (!mStr.equals(text)) {
			mStr = text;
			requestLayout();
			invalidate();
		}
	}
	
	public void setLocation (String loc) {
		if (loc != null) {
			// null is ignored. The new location appears on the next draw, because nothing is
			// invalidated here.
			location = loc;
		}
	}

	public String getText() {
		return mStr;
	}

	// 设置文本大小
	public void setTextSize(float size) {
		// Compared against originalTextSize rather than the paint's current size, which fitting
		// may have lowered.
		if (originalTextSize != size) {
			originalTextSize = size;
			mPaint.setTextSize(size);
			requestLayout();
			invalidate();// 无论自定义TextView还是控件属性改变，只要影响了控件显示效果的重要元素发生变化了就要调这两句
		}
	}

	public void setFakeBoldText(boolean isBold) {
		if (isBold) {
			mPaint.setFakeBoldText(true);
		} else {
			mPaint.setFakeBoldText(false);
		}
	}
	
	public void setUnderlineText(boolean underlineText) {
		if (isUnderline != underlineText) {
			isUnderline = underlineText;
			invalidate();
		}
	}
	
	public void setBottomlineText(boolean bottomlineText) {
		if (isBottomline != bottomlineText) {
			isBottomline = bottomlineText;
			invalidate();
		}
	}
	

	public void setIsPost(boolean isPost) {
		this.isPost = isPost;
	}
	
	/**
	 * Sets location like setLocation, but also accepts null, which then draws centred.
	 */
	public void setLeft (String loc) {
		location = loc;
	}

	private void initTestView() {
		location = "center";
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
	}

	public void setWidth(int originWidth, int width){
		// A zero width hides the view with GONE. Any other width shows it and replaces its layout
		// params.
		if(originWidth == 0){
			setVisibility(View.GONE);
		}else{
			setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams params = getLayoutParams();
			// Negative arguments fall back to the current layout params' width and height.
			if(originWidth <= 0)
				originWidth = params.width;
			if(width <= 0)
				width = params.height;
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(originWidth, width);
			setLayoutParams(linearParams);
		}
	}

	public float getTextSize() {
		// Returns the paint's size, which after layout is the fitted size and may be smaller than
		// the size set.
		return mPaint.getTextSize();
	}

	public void setText(int textIndex) {
		setText(Integer.toString(textIndex));
	}
	
	public static int getTextWidth(Paint p, String str) {
		int i = 0;
		if (str != null && str.length() >0) {			
			int len = str.length();		
			float[]widths = new float[len];
			p.getTextWidths(str, widths);
			for (int j=0; j<len; j++) {
				// Each glyph width is rounded up before summing, so widths 3.2 and 4.1 give 9.
				// Null or empty text gives 0.
				i += (int)Math.ceil(widths[j]);
			}
		}
		return i;
	}

}
