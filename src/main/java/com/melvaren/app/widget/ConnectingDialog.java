package com.melvaren.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.melvaren.app.widget.dialog.LoadingDialog;

/**
 * 连接设备（打印机）时显示的等待对话框。
 */
public class ConnectingDialog extends DialogFragment {

    public ConnectingDialog() {
    }

    public ConnectingDialog(Activity activity) {
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoadingDialog dialog = new LoadingDialog(getActivity(), 0);
        dialog.setMessage("正在连接...");
        return dialog;
    }

    /**
     * 关闭对话框（未显示时不做任何事）。
     */
    public void hide() {
        if (getDialog() != null && isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
