package com.melvaren.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.lib.base.R;

/**
 * 常用弹窗类
 */
public class DialogUtils {

    /**
     * 显示消息弹窗
     *
     * @param context 来自的Activity或者Fragment
     * @param title   弹窗标题
     * @param message 弹窗消息
     * @return 消息弹窗
     */
    public static AlertDialog showMessage(Context context, String title, String message) {
        // Single-button dialog that cannot be cancelled; the button only closes it.
        return showMessageWithButton(context, title, message, "知道了");
    }

    /**
     * 带有按钮监听的消息弹窗
     *
     * @param context  来自的Activity或者Fragment
     * @param title    弹窗标题
     * @param message  弹窗消息
     * @param listener 按钮监听
     * @return 消息弹窗
     */
    public static AlertDialog showMessageWithListener(Context context, String title, String message,
                                                      DialogInterface.OnClickListener listener) {
        return showMessageWithButtonAndListener(context, title, message, "知道了", listener);
    }

    /**
     * 显示APP更新消息弹窗
     *
     * @param context  来自的Activity或者Fragment
     * @param title    弹窗标题
     * @param message  弹窗消息
     * @param listener 按钮监听
     * @return 消息弹窗
     */
    public static AlertDialog showUpdateDialog(Context context, String title, String message,
                                               View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);

        TextView tv_title = (TextView) view.findViewById(R.id.update_dialog_title_tv);
        TextView tv_content = (TextView) view.findViewById(R.id.update_dialog_content_tv);
        View iv_close = view.findViewById(R.id.update_dialog_cancel_iv);
        View btn_positive = view.findViewById(R.id.update_dialog_positive_btn);

        tv_title.setText(title);
        tv_content.setText(message);
        // Both views share one listener, and neither click dismisses the dialog, so the listener
        // has to dismiss it.
        iv_close.setOnClickListener(listener);
        btn_positive.setOnClickListener(listener);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back and outside taps are ignored, so the two views above are the only way out.
        builder.setCancelable(false);
        builder.setView(view);

        // show() creates and displays the dialog in one step.
        return builder.show();
    }

    /**
     * 显示自定义布局弹窗
     *
     * @param context          弹窗来自的Activity或者Fragment
     * @param title            弹窗标题
     * @param message          弹窗消息
     * @param positiveListener 确定点击监听
     * @param negativeListener 取消点击监听
     * @return 弹窗
     */
    public static AlertDialog showCustomDialog(Context context, String title, String message,
                                               View.OnClickListener positiveListener,
                                               View.OnClickListener negativeListener) {
        // This dialog stays cancelable by back or outside tap, and in that case neither listener
        // runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_view, null);
        builder.setView(view);
        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView tvConfirm = (TextView) view.findViewById(R.id.dialog_confirm_tv);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title_tv);
        TextView tvMessage = (TextView) view.findViewById(R.id.dialog_info_tv);
        tvTitle.setText(title);
        tvMessage.setText(message);
        // Created before the click handlers so that they can capture it and dismiss it.
        final AlertDialog dialog = builder.create();
        // Dismisses first, then runs the optional listener; with a null listener the button only
        // closes the dialog.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 带有自定义按钮文字的消息弹窗
     *
     * @param context    来自的Activity或者Fragment
     * @param title      弹窗标题
     * @param message    弹窗消息
     * @param buttonName 按钮文字
     * @return 消息弹窗
     */
    public static AlertDialog showMessageWithButton(Context context, String title, String message,
                                                    String buttonName) {
        return showMessageWithButtonAndListener(context, title, message, buttonName, null);
    }

    /**
     * 带有自定义按钮文字和按钮监听的消息弹窗
     *
     * @param context    来自的Activity或者Fragment
     * @param title      弹窗标题
     * @param message    弹窗消息
     * @param buttonName 按钮文字
     * @param listener   按钮监听
     * @return 消息弹窗
     */
    public static AlertDialog showMessageWithButtonAndListener(Context context, String title, String message,
                                                               String buttonName,
                                                               DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // AlertDialog dismisses on button clicks, so a null listener still closes the dialog.
        builder.setPositiveButton(buttonName, listener);
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * 显示确认弹窗
     *
     * @param context                来自的Activity或者Fragment
     * @param title                  弹窗标题
     * @param message                弹窗消息
     * @param positiveButton         确定按钮内容
     * @param negativeButton         取消按钮内容
     * @param positiveOnClickListener 确定按钮点击监听
     * @param negativeOnClickListener 取消按钮点击监听
     * @return 确认弹窗
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                String positiveButton, String negativeButton,
                                                DialogInterface.OnClickListener positiveOnClickListener, DialogInterface.OnClickListener negativeOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title is set even when empty, unlike in showMessageWithButtonAndListener.
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, positiveOnClickListener);
        builder.setNegativeButton(negativeButton, negativeOnClickListener);
        // A button given no word shows a placeholder image, so that it can still be tapped.
        if (TextUtils.isEmpty(positiveButton)) {
            builder.setPositiveButtonIcon(ContextCompat.getDrawable(context, R.drawable.checkbox_circle_red_checked));
        }
        if (TextUtils.isEmpty(negativeButton)) {
            builder.setNegativeButtonIcon(ContextCompat.getDrawable(context, R.drawable.icon_close));
        }
        builder.setCancelable(false);
        return builder.show();
    }

    /**
     * dismiss 弹窗
     *
     * @param dialog 要dismiss的dialog
     */
    public static void dismissDialog(Dialog dialog) {
        // Accepts null or an already hidden dialog, and then does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
