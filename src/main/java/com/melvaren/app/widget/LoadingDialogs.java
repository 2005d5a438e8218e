/*
 * Static factory that builds, sets up and shows a loading dialog at once; the shorter overloads
 * default the message to the loading string and turn cancelling off.
 */
package com.melvaren.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.melvaren.app.ui.res.R;
import com.melvaren.app.widget.dialog.LoadingDialog;

/**
 * 加载数据对话框，外部调用创建。
 *
 */
public class LoadingDialogs {

    public static Dialog createDialog(Context context) {
        return createDialog(context, null);
    }

    /**
     * 创建一个数据加载对话框。
     *
     * @param context 上下文
     * @param message 提示。
     * @return Dialog
     */
    public static Dialog createDialog(Context context, String message) {
        return createDialog(context, message, false);
    }

    public static Dialog createDialog(Context context, String message, boolean cancelAble) {
        Dialog dialog = null;
        // A null context returns null and shows nothing, so callers must check before dismissing.
        if (context != null) {
            dialog = new LoadingDialog(context, R.style.progress_loading);

            if (cancelAble) {
                ((LoadingDialog) dialog).enableCancel();
            }

            // Covers both the null from the one-argument overload and an empty string from a
            // caller.
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.loading);
            }
            ((LoadingDialog) dialog).setMessage(message);
            dialog.show();
        }
        return dialog;
    }
}
