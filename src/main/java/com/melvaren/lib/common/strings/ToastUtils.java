package com.melvaren.lib.common.strings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.util.Log;
import android.widget.Toast;

/**
 * Toast工具类：各个show方法都以Toast显示文字或字符串资源，长短只在时长上不同
 */
public class ToastUtils {

    private static boolean debug;

    private static Toast toast;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void show(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, @StringRes int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, @StringRes int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, @StringRes int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWarning(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void showTextToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showError(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showMessageRes(Context context, @StringRes int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showHint(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastRes(Context context, @StringRes int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showResToast(Context context, @StringRes int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showTextRes(Context context, @StringRes int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showRes(Context context, @StringRes int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showErrorToast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 在主线程显示Toast，连续显示时替换上一条
     */
    private static void toast(Context context, final String text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        if (debug) {
            Log.d("ToastUtils", text);
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(appContext, text, duration);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
