package com.melvaren.app.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按钮按下变暗、抬起恢复的触摸效果。不消费事件，点击照常传给OnClickListener。
 */
public class ButtonTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.6f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
