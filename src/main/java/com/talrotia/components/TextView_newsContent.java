/*
 * Draws a string itself as wrapped lines and, when MQS.isContainTrade is set, marks bracketed
 * five-digit codes in it and reports taps on them. setText stores the string and clears isFinish.
 * The next onDraw wraps it with modifyText, which also finds code spans in the whole text
 * (setupStockLinks) and splits them into per-line offsets (setupPosInLine), then resizes the view
 * to fit the lines. newsDrawText paints each line, repaints its code spans in another colour and
 * fills any pending highlight rectangles. onTouchEvent maps a touch to a line and character, looks
 * for an enclosing code with getStockCode, sizes highlight rectangles in invalidRect and, on
 * release, hands the digits to the NewsContentCallBack.
 */
package com.talrotia.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talrotia.global.MQS;

import java.util.ArrayList;
import java.util.HashMap;

public class TextView_newsContent extends TextView{
	
	
	/**
	 * Text drawn by this view; setText keeps it non-null by storing "" for null or empty input.
	 */
	private String mString = "";
	private Paint mPaint;
	private float vWidth;
	private float vHeight;
	private float textSize = 18*MQS.resize*MQS.density;			//字体大小
	private int textColor = Color.BLACK;			//字体颜色
	/**
	 * False means char_list and the view height must be rebuilt on the next onDraw; setText and
	 * setTextSize clear it, and onDraw sets it after rewrapping.
	 */
	private boolean isFinish = false;
	private float lineHeight = 25*MQS.resize*MQS.density;			//行间
	private float paddingTop = 2*MQS.resize*MQS.density;			//上边距
	private float paddingBottom = 20*MQS.resize*MQS.density;		//下边距
	private float paddingLeft = 5*MQS.resize*MQS.density;			//左边距
	private float paddingRight = 5*MQS.resize*MQS.density;			//右边距
	/**
	 * Wrapped lines with their '\n' characters removed; index i here is the line index used by
	 * mHashMap and onTouchEvent.
	 */
	private ArrayList<String> char_list = new ArrayList<String>();
	
    /**
     * Code spans as [from, to) offsets into mString, with to one past the closing bracket; filled
     * only when MQS.isContainTrade is set.
     */
    ArrayList<StockPos> mStockPosLink = new ArrayList<StockPos>();
    /**
     * The same spans split per wrapped line, keyed by the line index as a decimal string, with
     * offsets relative to that line; a code broken by wrapping has one piece on each line.
     */
    HashMap<String, ArrayList<StockPos>> mHashMap = new HashMap<String, ArrayList<StockPos>>();
    /**
     * Number of digits between the brackets, so a full code is seven characters long.
     */
    final int STOCKCODE_LEN = 5;
    private float stockBgPaddingTop = 4*MQS.resize * MQS.density;
    /**
     * True only after an ACTION_DOWN lands on a code; every touch on a text row first clears it,
     * and newsDrawText fills highlight rectangles only while it is set.
     */
    boolean stockCodeWithBg = false;
    int stockCodeBgColor = Color.rgb(249, 142, 0);
    int stockCodeColor = Color.BLUE;
  
    /**
     * Highlight rectangles set by invalidRect: index 0 on the line above the touched one, 1 on the
     * touched line, 2 on the line below, so a code broken across lines is covered.
     */
    RectF[] stockRects = new RectF[]{new RectF(), new RectF(), new RectF()};
    
    /**
     * May be null; onTouchEvent then skips the release report.
     */
    NewsContentCallBack newsContentCallBack;
    
    
    public TextView_newsContent(Context context) {
		super(context);
	}

	public TextView_newsContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView_newsContent(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs,defStyle);
	}

	public void setNewsContentCallBack(NewsContentCallBack callBack){
    	newsContentCallBack = callBack;
    }
	
	
	/**
	 * Passes the raw values to TextView but keeps scaled copies for its own layout; with resize
	 * times density 2, left 10 becomes paddingLeft 20.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		paddingTop = top*MQS.resize*MQS.density;
		paddingBottom = bottom*MQS.resize*MQS.density;
		paddingLeft = left*MQS.resize*MQS.density;
		paddingRight = right*MQS.resize*MQS.density;
	}
	
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		this.textColor = color;
	}
	@Override
	public void setTextSize(float size) {
		// Clearing isFinish forces a rewrap, since character widths change with size; textSize is
		// scaled by density only, not by MQS.resize.
		isFinish = false;
		textSize = size*MQS.density;
		super.setTextSize(textSize);
	};
	/**
	 * It does not pass the string to TextView; onDraw renders mString itself, after this clears
	 * isFinish and requests a redraw.
	 */
	public void setText(String text){
		if(TextUtils.isEmpty(text)){
			mString = "";
		}else{
			mString = text;
		}
		isFinish = false ;
		invalidate();
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A fresh Paint is built on each draw from the current colour and size fields; modifyText
		// and onTouchEvent reuse it for measuring.
		mPaint = new Paint();
		vWidth = getWidth();
		vHeight = getHeight();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(textColor);
		mPaint.setTextSize(textSize);
		mPaint.setAntiAlias(true);
		if(!isFinish){
			char_list = modifyText(mString);
			// Example: 3 lines with lineHeight 25, paddingTop 2 and paddingBottom 20 at scale 1
			// give 75+2+20+20 = 117 pixels; setHeight then leads to a new layout and draw.
			setHeight( (int) ((char_list.size()) * lineHeight + paddingTop + paddingBottom) + 20);
			isFinish = true ;
		}
		if(char_list!=null){
			// A lone line sits at baseline lineHeight, ignoring paddingTop; with two or more, line
			// i sits at (i+1)*lineHeight+paddingTop.
			if(char_list.size() == 1){
				newsDrawText(canvas, 0, paddingLeft ,lineHeight);
			}else{
				for(int i = 0;i<char_list.size();i++){
					if(i == 0){
						newsDrawText(canvas, i, paddingLeft ,(i+1)*lineHeight+paddingTop);
					}else if(i == char_list.size()-1){
						newsDrawText(canvas, i, paddingLeft ,(i+1)*lineHeight+paddingTop);
					}else{
						newsDrawText(canvas, i, paddingLeft ,(i+1)*lineHeight+paddingTop);
					}
				}
			}
		}
		
		
	}
	
	/**
	 * 行间距，最好和字体大小有联系
	 * @param h
	 */
	public void setLineHeight(float h){
		// Only stores the value: it neither clears isFinish nor redraws, so call it before setText
		// for onDraw's height to use it.
		lineHeight = h*MQS.resize*MQS.density;
	}
	
	
	/**
	 * Wraps str into lines no wider than vWidth-paddingRight, measuring one character at a time
	 * with mPaint and rounding each width up; it needs onDraw to have set mPaint and vWidth first.
	 */
	private ArrayList<String> modifyText(String str){
		int istart = 0;
		int w = 0;
		ArrayList<String> al= new ArrayList<String>();
		float width = vWidth-paddingRight;
	    // Old spans are dropped before the new text is scanned.
	    mStockPosLink.clear();
	    if(MQS.isContainTrade){
	        mStockPosLink = setupStockLinks(str.toString());
	    }
		for(int i =0; i<str.length();i++){
			char ch = str.charAt(i);
			float[] widths = new float[1];
			String srt = String.valueOf(ch);
			mPaint.getTextWidths(srt, widths);
			// A '\n' closes the line and is dropped; a trailing '\n' adds no empty last line, and
			// an empty string gives no lines at all.
			if(ch =='\n'){
				al.add(str.substring(istart,i));
				istart = i+1;
				w = 0;
			}else{
			w += (int) Math.ceil(widths[0]);
			// Example: with limit 100 and characters 30 wide, the fourth brings w to 120, so the
			// first three close a line and i-- measures the fourth again as the start of the next.
			if(w> width){
				al.add(str.substring(istart,i));
				istart = i;
				i--;
				w = 0;
			}else {
				if(i==str.length()-1){
					al.add(str.substring(istart,str.length()));
				}
			}
			}
		}
		// Runs after wrapping, since the per-line offsets need the final lines.
		if(MQS.isContainTrade){
            setupPosInLine(al);
        }
		return al;
	}
	
	/**
	 * type 1 truncates, type 2 rounds a fraction of 0.5 or more up, type 3 rounds any fraction up,
	 * and any other type truncates; 3.5 gives 3, 4, 4 and 3.2 gives 3, 3, 4.
	 */
	private int getInt(float f, int type){
		int intF = (int) f;
		float dig = f - (int)f;
		if(type == 1){
			//不变
		}else if(type == 2){
			if(dig >= 0.5f){
				intF += 1;
			}
		}else if(type == 3){
			if(dig > 0){
				intF += 1;
			}
		}
		return intF;
	}
	
	/**
	 * Draws line index with (x, y) as its baseline, then redraws each of its spans from mHashMap
	 * on top in stockCodeColor, shifted right by the summed width of the characters before the
	 * span.
	 */
	private void newsDrawText(Canvas canvas, int index, float x , float y){
		String line = char_list.get(index);
        int end = line.length();
        int start = 0;
        canvas.drawText(line, start, end, x, y, mPaint);
        //***********for stock code
        ArrayList<StockPos> stockPos = mHashMap.get(String.valueOf(index));
        if(stockPos != null){
            for(int i = 0; i < stockPos.size(); i++){
                float[] widths = new float[stockPos.get(i).from];
                mPaint.getTextWidths(line, 0, stockPos.get(i).from, widths);          
                float sumWidth = 0.0f;
                for(int j = 0; j < widths.length; j ++){
                    sumWidth += widths[j];
                }
                // A rectangle is filled when its vertical centre lies in this line's band between
                // y-lineHeight and y; its top and bottom are then zeroed so it is painted once.
                // Filling comes before the code is redrawn, keeping the code text on top.
                if(stockCodeWithBg){               	
                	for(int k =0; k<stockRects.length;k++){
                		float cy = stockRects[k].centerY();
                		if(cy>=0 && cy > y - lineHeight && cy < y){
                			mPaint.setColor(stockCodeBgColor);
                			canvas.drawRect(stockRects[k], mPaint);
                			stockRects[k].top =0;
                			stockRects[k].bottom=0;
                		}
                	}
                }
                mPaint.setColor(stockCodeColor);
                canvas.drawText(line, stockPos.get(i).from, stockPos.get(i).to, x + sumWidth, y, mPaint);
                // Restores the normal colour, since the same Paint draws the next line.
                mPaint.setColor(textColor);                
            }
        }
	}
	
	private void invalidRect(String lineStr, int[] pos, int idx)
	{
		// All three rectangles are zeroed first so one unused in this case is not repainted.
		for(int i = 0; i< stockRects.length;i++){
			stockRects[i].top = stockRects[i].left = stockRects[i].right = stockRects[i].bottom = 0.0f;
		}		
		// Baseline of the touched line, the same y onDraw gives it.
		float height = ((idx+1)*lineHeight + paddingTop);
		 // lineStr is six characters from the line above, the touched line, then up to six from
		 // the line below, so offset 6 starts the touched line. Here the code starts in the
		 // prefix: its head sits at the right end of the line above (rectangle 0), its rest at the
		 // left of the touched line; pos [3,10] measures characters 3 to 5, then 6 to 9.
		 if(pos[0] <6){
			 float sumWidth =0;
	         float[] widths = new float[6-pos[0]];
		     mPaint.getTextWidths(lineStr, pos[0], 6, widths);
		     for(int j=0;j<widths.length;j++){
		    	 sumWidth +=widths[j];
		     }
		     stockRects[0].right = vWidth-paddingRight;
		     stockRects[0].left = stockRects[0].right - sumWidth;
		     stockRects[0].top = height - 2*lineHeight + stockBgPaddingTop;
		     stockRects[0].bottom = stockRects[0].top + lineHeight;
		     
		     sumWidth=0;
		     widths = new float[pos[1]-5-1];
		     mPaint.getTextWidths(lineStr, 6, pos[1], widths);
		     for(int j=0;j<widths.length;j++){
		    	 sumWidth +=widths[j];
		     }
		     stockRects[1].left = paddingLeft;
		     stockRects[1].right = stockRects[1].left + sumWidth;
		     stockRects[1].top = height-lineHeight + stockBgPaddingTop;
		     stockRects[1].bottom = stockRects[1].top + lineHeight;
	     }else if(pos[1]>=lineStr.length()-1-5){
	    	 float sumWidth =0;
	    	 int n = pos[1]-(lineStr.length()-5-1);
	    	 float[] widths = new float[n];
	    	 mPaint.getTextWidths(lineStr, lineStr.length()-5-1, lineStr.length()-5-1+n, widths);
	    	 for(int j=0;j<widths.length;j++){
		    	 sumWidth +=widths[j];
		     }
	    	 stockRects[2].left = paddingLeft;
	    	 stockRects[2].right = paddingLeft + sumWidth;
	    	 stockRects[2].top = stockBgPaddingTop+height;
	    	 stockRects[2].bottom = stockRects[2].top+lineHeight;
	    	 
	    	 sumWidth=0;
	    	 widths = new float[7-n];
	    	 mPaint.getTextWidths(lineStr, pos[0], lineStr.length()-5-1, widths);	    	 
	    	 for(int j=0;j<widths.length;j++){
		    	 sumWidth +=widths[j];
		     }    	 
	    	 stockRects[1].right = vWidth-paddingRight;
	    	 stockRects[1].left = stockRects[1].right - sumWidth;
	    	 
	    	 stockRects[1].top=height-lineHeight+stockBgPaddingTop;
	    	 stockRects[1].bottom = stockRects[1].top+lineHeight;
	     }else if(pos[0] == 6){
	    	 float sumWidth =0;
	    	 stockRects[1].left=(int)paddingLeft;
	    	 float[] widths = new float[7];
		     mPaint.getTextWidths(lineStr, pos[0], pos[1], widths);
		     for(int j=0;j<widths.length;j++){
		    	 sumWidth +=widths[j];
		     }
	    	 stockRects[1].right = stockRects[1].left + sumWidth;
	    	 
	    	 stockRects[1].top=height-lineHeight+stockBgPaddingTop;
	    	 stockRects[1].bottom = stockRects[1].top+lineHeight;
	     }else{
	    	 float sumWidth =0;
	    	 float[] widths = new float[pos[0]-5-1]; 
		     mPaint.getTextWidths(lineStr, 6, pos[0], widths);
		     for(int j=0;j<widths.length;j++){
		    	 sumWidth +=widths[j];
		     }
	    	 stockRects[1].left = paddingLeft+sumWidth;
	    	 
	    	 sumWidth=0;
	    	 widths = new float[pos[1]-pos[0]];
		     mPaint.getTextWidths(lineStr, pos[0], pos[1], widths);
		     for(int j=0;j<widths.length;j++){
		    	 sumWidth +=widths[j];
		     }
		     stockRects[1].right = stockRects[1].left + sumWidth;
		     stockRects[1].top=height-lineHeight+stockBgPaddingTop;
	    	 stockRects[1].bottom = stockRects[1].top+lineHeight;
	     }
		 
		 // Left and top are truncated and right and bottom rounded up, so each invalidated area
		 // covers its rectangle fully; zeroed rectangles give empty areas.
		 for(int i = 0; i< stockRects.length;i++){
			 invalidate(getInt(stockRects[i].left,1), getInt(stockRects[i].top,1),
					 getInt(stockRects[i].right,3), getInt(stockRects[i].bottom,3));
		 }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean func_ret; 
		if(!MQS.isContainTrade){
			func_ret = super.onTouchEvent(event);
		}else {
			float x = event.getX();
	        float y = event.getY();	
	        
	        float lineNum = (y - paddingTop) / lineHeight;  //线号<-键线
	        if(lineNum >= char_list.size() || lineNum < 0){
	        	
	        	func_ret = super.onTouchEvent(event);
	        }else{
	        	
	        	// Returning true keeps the later events of the gesture coming to this view, so
	        	// ACTION_UP follows the ACTION_DOWN that highlighted the code.
	        	func_ret = true;
	        	String lineStr = char_list.get((int) lineNum);
		        stockCodeWithBg = false;
		        if(lineStr != null && lineStr.length() > 0){
		           	float[] widths = null;
		            // mPaint exists only after the first draw; before that nothing is measured or
		            // matched.
		            if(mPaint != null){
		                widths = new float[lineStr.length()];
		                mPaint.getTextWidths(lineStr, widths);
		            }
		            if(widths != null){
		                int k = 0;
		                float curWidth = paddingLeft;
		                // Widths are added from paddingLeft until the running edge reaches x, then
		                // k-- steps back to the character under x. Example: paddingLeft 5, widths
		                // 10, x 27 stop at k 3 (edge 35), so k is 2, spanning 25 to 35. A touch at
		                // or left of paddingLeft gives k -1; one past the line end picks its last
		                // character.
		                if(paddingLeft < x){
		                      for(k = 0; k < widths.length; k ++){
		                          if(curWidth >= x){
		                              break;
		                          }
		                          curWidth += widths[k];
		                     }
		                 }
		                k--;
		                
		                if(k >= 0){		 
		                	
		                	// join neighbouring line parts so codes wrapped across lines are found
		                	if((char_list.size() > (int)lineNum + 1)){
		                		try{
		                			String strLine = char_list.get((int) (lineNum+1));
		                			lineStr = lineStr + strLine.substring(0,Math.min(6, strLine.length()));    
		                		}catch(Exception e){
		                			lineStr = lineStr +char_list.get((int)(lineNum +1));
		                		}
		                	}
		                	
		                	
		                	if(((int)lineNum >= 1)){
		                		String preLine = char_list.get((int) (lineNum-1));
		                		// Prefixing the previous line's last 6 chars lets a code broken by
		                		// wrapping be found, and k shifts by 6 to match. A shorter previous
		                		// line is padded on the left with spaces to 6 chars.
		                		lineStr = String.format("%6s", preLine.substring(Math.max(0, preLine.length()-5-1),preLine.length()))+lineStr;
		                		k += 6;
		                	}	
		                	
		                    // Returns the end-exclusive range of a code around k in lineStr, or
		                    // null.
		                    int[] pos = getStockCode(lineStr, k);
		                    if(pos != null){
		                    	invalidRect(lineStr, pos, (int) lineNum);
		                    	
		                        // ACTION_DOWN only sets the flag; invalidRect has just scheduled
		                        // the redraw that fills the rectangles. Other actions leave it
		                        // cleared, so the highlight goes on the next draw.
		                        if(event.getAction()==MotionEvent.ACTION_DOWN) stockCodeWithBg = true;
		                        else if(event.getAction()==MotionEvent.ACTION_UP){
		                         	// Strips both brackets: pos [8,15] yields characters 9 to 13,
		                         	// the five digits.
		                         	final String str = lineStr.substring(pos[0] + 1, pos[1] - 1); 
		                        	final  double bidPrice=  0;
		                            if( newsContentCallBack != null)newsContentCallBack.onNewsContentCallbale(str, bidPrice);
		                            stockCodeWithBg = false;
		                        }
		                    }
		                }
		            }
		        }
	        }
		}
		
        
		
		return 	func_ret;
	}
	
	//get stock code begin
    private int[] getStockCode(String lineStr, int curPos){
        // Scans left from curPos, inclusive, for the nearest opening bracket, ASCII or full-width,
        // and right for the nearest closing one; the pair counts only if both are the same kind
        // and the text between passes checkStockCode. Touching a bracket finds it, as both scans
        // start at curPos.
        int[] result = null;
        int len = lineStr.length();
        int start = -1;
        int end = -1;
        char cLeft = ' ';
        char cRight = ' ';
        
        for(int i = curPos; i >= 0; i--){
            if(lineStr.substring(i, i+1).equals("(")||lineStr.substring(i, i+1).equals("（")){
                start = i;
                cLeft = lineStr.charAt(i);
                break;
            }
        }
        for(int j = curPos; j < len; j++){
            if(lineStr.substring(j,j+1).equals("）")||lineStr.substring(j,j+1).equals(")")){
                end = j;  
                cRight = lineStr.charAt(j);
                break;
            }
        }
        boolean bFind = false;
        if(cLeft == '(' && cRight == ')'){
            bFind = true;
        }else if(cLeft == '（' && cRight == '）'){
            bFind = true;
        }
        if(end >= 0 && start >= 0 && bFind){
            String stockCode = lineStr.substring(start, end + 1);
            if(checkStockCode(stockCode)){
                result = new int[]{start, end+1};
            }
        }
        
        return result;
    }
    /**
     * is ascii dig
     * @param c
     * @return
     */
    private boolean isAsciDig(char c){
    	// Only the ten ASCII digits, unlike Character.isDigit, which accepts digits of other
    	// scripts.
    	return (c =='1')	||
                (c =='2') 	||
                (c =='3') 	||
                (c =='4')	||
                (c =='5') 	||
                (c =='6') 	||
                (c =='7')	||
                (c =='8') 	||
                (c =='9') 	||
                (c =='0');
    }
    /**
     * is unicode dig
     * @param c
     * @return
     */
    private boolean isUnicDig(char c){
    	// The ten full-width digits.
    	return (c =='１')	||
                (c =='２') 	||
                (c =='３') 	||
                (c =='４')	||
                (c =='５') 	||
                (c =='６') 	||
                (c =='７')	||
                (c =='８') 	||
                (c =='９') 	||
                (c =='０');
    }
    /**
     * is dig
     * @param c
     * @return
     */
    private boolean isDig(char c){
    	return isAsciDig(c) || isUnicDig(c);
    }
    /**
     * check whether code is a bracketed stock code
     * @param code
     * @return
     */
    private boolean checkStockCode(String code){
        // Brackets are not checked here; callers pass text starting and ending at one. The five
        // middle characters must be digits of one kind: "(12345)" passes, four ASCII and one
        // full-width digit fail, and "(1234)" fails on length.
        boolean ret = false;
        if(code.length() != 1 + STOCKCODE_LEN + 1){
            return ret;
        }else{
            int asciCharCnt = 0, uniCharCnt = 0;
            for(int i = 1; i < 1 + STOCKCODE_LEN; i++){
                char c = code.charAt(i);
                if(!isDig(c)){
                    return ret;
                }
                if(isAsciDig(c)) asciCharCnt ++; else uniCharCnt ++;
            }
            if(asciCharCnt != 5 && uniCharCnt != 5)
            	 return ret;
                    
        }
        return true;
    }
    private void setupPosInLine(ArrayList<String> al){
	    mHashMap.clear();
	    int curCharPos = 0;
	    int linkCurPos = 0;
	    int linkLen = mStockPosLink.size();
	    int strLinkLen = al.size();
	    for(int i = 0; i < strLinkLen; i++){
	        String line = al.get(i);
	        int strLen = line.length();
	        ArrayList<StockPos> item = null;
	        for(int j = linkCurPos; j < linkLen; j++){
	            int from = mStockPosLink.get(j).from;
	            int to = mStockPosLink.get(j).to;
	        
	            // A span starting on this line is clipped at its end, and linkCurPos advances only
	            // if it fits whole; a span starting exactly at the line's end gives an empty piece
	            // here and its full piece next line.
	            if(from >= curCharPos && from <= curCharPos + strLen){
	                if(item == null) item = new ArrayList<StockPos>();
	                if(to <= curCharPos + strLen){
	                    item.add(new StockPos(from - curCharPos, to - curCharPos));
	                    linkCurPos++;
	                }else{
	                    item.add(new StockPos(from - curCharPos, strLen));
	                }
	            }else{
	                // A span that ended before this line or starts after it ends the scan for this
	                // line.
	                if(to <= curCharPos || from >= curCharPos) {
	                    break;
	                }
	                // Otherwise the span began on an earlier line and its tail opens this one.
	                if(item == null){
	                    item = new ArrayList<StockPos>();
	                    item.add(new StockPos(0, to - curCharPos));
	                    linkCurPos++;
	                }
	            }
	        }
	        if(item != null){
	            mHashMap.put(String.valueOf(i), item);
	        }
	        curCharPos += strLen;
	        // Wrapped pieces follow each other directly in mString, but a '\n' between lines was
	        // dropped from them, so it is skipped to keep offsets aligned.
	        if(curCharPos < mString.length() && mString.charAt(curCharPos) == '\n'){
	            curCharPos++;
	        }
	    }
	}  
    private ArrayList<StockPos> setupStockLinks(String mString){
        // Two passes, ASCII brackets then full-width, so ASCII spans come first in text order,
        // then full-width ones. Each pass pairs an opening bracket with the next closing bracket
        // of its kind and resumes after it; mixed kinds are never paired.
        int start = 0;
        ArrayList<StockPos> stockLink = new ArrayList<StockPos>();
        int end;
        do{
            start = mString.indexOf("(", start);
            if(start >= 0){
                end = mString.indexOf(")", start);
                if(end >= 0){
                    String stockCode = mString.substring(start, end + 1);
                    if(checkStockCode(stockCode)){
                        stockLink.add(new StockPos(start, end + 1));
                    }
                }
                // With no closing bracket, end is -1 and start becomes 0, ending the loop; a
                // missing opening bracket ends it too.
                start = end + 1;
            }
        }while(start > 0);
       
        start = 0;
        do{
            start = mString.indexOf("（", start);
            if(start >= 0){
                end = mString.indexOf("）", start);
                if(end >= 0){
                    String stockCode = mString.substring(start, end + 1);
                    if(checkStockCode(stockCode)){
                        stockLink.add(new StockPos(start, end + 1)); 
                    }
                }
                start = end + 1;
            }
        }while(start > 0);
        return stockLink;
    }
   
    /**
     * newscontent callback
     */
    public interface NewsContentCallBack{
    	/**
    	 * Receives the five characters between the brackets and a double, for which onTouchEvent
    	 * passes 0.
    	 */
    	public void onNewsContentCallbale(String stockCode,double bid);
    }
}
