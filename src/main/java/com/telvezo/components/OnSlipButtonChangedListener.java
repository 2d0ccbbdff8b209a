package com.telvezo.components;

import android.view.View;

/**
 * 实现该接口需要复写OnChanged方法
 *
 */
public interface OnSlipButtonChangedListener {
    /**
     * 状态改变时触发
     * @param CheckState 当前的状态
     */
    public void OnChanged(boolean CheckState);
    /**
     * 状态改变时触发
     * @param view 当前的开关控件
     */
    public void OnChanged(View view);
}
