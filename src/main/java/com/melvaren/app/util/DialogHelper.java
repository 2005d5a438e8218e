package com.melvaren.app.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * 对话框的显示
 */
public class DialogHelper {

    /**
     * 页面还在且对话框没有显示时显示它
     */
    public static void showDialog(Activity activity, Dialog dialog) {
        if (activity == null || activity.isFinishing() || dialog == null || dialog.isShowing()) {
            return;
        }
        dialog.show();
    }
}
