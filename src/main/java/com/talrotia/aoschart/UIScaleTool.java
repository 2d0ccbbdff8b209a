/*
 * Scales the margins, text sizes and compound-drawable bounds of a view tree from a design size to
 * a measured real size. setRealSize must run first, either directly or through
 * scheduleMeasureByViewOnce, because until then every ratio is 0 and all sizes would collapse to
 * 0. Each configure call multiplies the current values, so running one twice on the same tree
 * scales it twice.
 */
package com.talrotia.aoschart;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Purpose :    将Android固定尺寸的组件，如margin，textSize、图片大小等转为相对尺寸的紧凑工具。
 */
public class UIScaleTool {

    /**
     * Design size that real sizes are divided by; a zero here gives infinite or NaN ratios.
     */
    float designW;
    float designH;

    /**
     * For example, design 720x1280 and real 1080x1600 give ratioH 1.5, ratioV 1.25, and ratio as
     * the smaller value, 1.25.
     */
    float ratioH;
    float ratioV;
    float ratio;
    /**
     * Extra factor applied only to compound-drawable sizes; it is 1 by default.
     */
    float iRatio;

    public UIScaleTool(float w, float h){
        this(w, h, 1);
    }

    public UIScaleTool(float w, float h, float iRatio){
        designW = w;
        designH = h;
        this.iRatio = iRatio;
    }

    public void setRealSize(float w, float h){
        ratioH = w / designW;
        ratioV = h / designH;
        ratio = Math.min(ratioH,ratioV);
    }

    public void scheduleMeasureByViewOnce(final View view, final Runnable callBack){
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so that the callback fires for only one draw pass.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                setRealSize(view.getWidth(),view.getHeight());
                if(callBack!=null){
                    callBack.run();
                }
                // Returning false cancels this draw pass, so the unscaled frame is not drawn.
                return false;
            }
        });
    }

    /**
     * Margins of every view, groups included, scale per axis. Text scales only on leaf views, by
     * the smaller ratio, so glyphs are not stretched.
     */
    public void configView(View view){
        if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            configMargin((ViewGroup.MarginLayoutParams)view.getLayoutParams());
        }
        if(view instanceof ViewGroup){
            ViewGroup mGroup = (ViewGroup)view;
            for(int i=0;i<mGroup.getChildCount();i++){
                configView(mGroup.getChildAt(i));
            }
        }else {
            configLeafView(view);
        }
    }

    private void configMargin(ViewGroup.MarginLayoutParams lParams){
        // The int cast truncates; for example, margin 10 with ratioH 1.25 becomes 12.
        lParams.setMargins((int)(lParams.leftMargin*ratioH),(int)(lParams.topMargin*ratioV)
                            ,(int)(lParams.rightMargin*ratioH),(int)(lParams.bottomMargin*ratioV));
    }

    private void configLeafView(View view){
        if(view instanceof TextView){
            TextView tview = (TextView)view;
            tview.setTextSize(TypedValue.COMPLEX_UNIT_PX, tview.getTextSize() * ratio);
        }
    }

    /**
     * Same walk as configView, but margins use the single smaller ratio, which keeps spacing
     * proportions.
     */
    public void configViewKeepWHRatio(View view){
        if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            configMarginKeepWHRatio((ViewGroup.MarginLayoutParams)view.getLayoutParams());
        }
        if(view instanceof ViewGroup){
            ViewGroup mGroup = (ViewGroup)view;
            for(int i=0;i<mGroup.getChildCount();i++){
                configViewKeepWHRatio(mGroup.getChildAt(i));
            }
        }else {
            configLeafViewKeepWHRatio(view);
        }
    }

    private void configMarginKeepWHRatio(ViewGroup.MarginLayoutParams lParams){
        lParams.setMargins((int)(lParams.leftMargin*ratio),(int)(lParams.topMargin*ratio)
                ,(int)(lParams.rightMargin*ratio),(int)(lParams.bottomMargin*ratio));
    }

    private void configLeafViewKeepWHRatio(View view){
        if(view instanceof  TextView){
            TextView tview = (TextView)view;
            tview.setTextSize(TypedValue.COMPLEX_UNIT_PX, tview.getTextSize() * ratio);

            // The array holds the left, top, right and bottom drawables. Each bitmap keeps its
            // top-left corner and is resized from its intrinsic size; for example, 48 px with
            // ratio 1.25 and iRatio 1 gives 60.
            Drawable[] ds = tview.getCompoundDrawables();
            BitmapDrawable bd = null;
            for(int i=0;i<ds.length;i++){
                if(ds[i]==null) continue;
                if(ds[i]instanceof BitmapDrawable){
                    bd = (BitmapDrawable)ds[i];
                    Rect r = bd.getBounds();
                    bd.setBounds(r.left,r.top
                            ,r.left+Math.round(bd.getIntrinsicWidth()*ratio*iRatio)
                            ,r.top+Math.round(bd.getIntrinsicHeight() * ratio * iRatio));
                }
            }
            // Drawables are set back only when at least one bitmap was resized, which makes the
            // TextView lay out around the new bounds.
            if(bd!=null){
                tview.setCompoundDrawables(ds[0],ds[1],ds[2],ds[3]);
            }
        }
    }

    public float hRatio(){
        return ratioH;
    }

    public float vRatio(){
        return ratioV;
    }

    public float ratio(){
        return ratio;
    }
}
