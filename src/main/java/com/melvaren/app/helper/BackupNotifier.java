/*
 * Shows, replaces and removes a single cloud-backup notification. Every public method uses the
 * same NOTIFY_ID, so the result notification replaces the progress one, and cancelling removes
 * whichever is showing. When the app's own launcher activity can be resolved, the result
 * notification opens it on tap; otherwise it is shown with no tap action.
 */
package com.melvaren.app.helper;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.app.util.NotificationHelper;

import java.util.List;

/**
 * 通知。
 */
public class BackupNotifier {

    /** 通知ID。 */
    private static final int NOTIFY_ID = 100000;

    /** 备份通知标题。 */
    private static final String BACKUP_NOTIFY_TITLE = "云备份";

    /** 正在进行备份通知信息。 */
    private static final String NOTIFY_BACKUP_MESSAGE_DOING = "正在为您的数据进行云备份...";

    /** 备份成功通知信息。 */
    private static final String NOTIFY_BACKUP_MESSAGE_SUCCESS = "您的数据已经存入云端妥善保管.";

    /** 设置备份失败通知信息的默认值。 */
    private static final String NOTIFY_BACKUP_MESSAGE_FAILURE_DEFAULT = "请检查网络连接,稍候再试.";

    /**
     * 显示备份进行中通知。
     *
     * @param context 上下文
     */
    public static void showBackupProgress(Context context) {
        // Uses the shared id, so a later showBackupResult call updates this notification in place
        // rather than adding a second one.
        NotificationHelper.showNotification(context, NOTIFY_ID, BACKUP_NOTIFY_TITLE, NOTIFY_BACKUP_MESSAGE_DOING);
    }

    /**
     * 显示备份结果通知。
     *
     * @param isSuccess    是否备份成功
     * @param errorMessage 错误信息
     * @param context      上下文
     */
    public static void showBackupResult(Context context, boolean isSuccess, String errorMessage) {

        String title;
        String message;

        // On failure, a null or empty errorMessage falls back to the default network hint, so the
        // notification never has an empty body.
        if (!isSuccess) {
            title = "云备份失败";
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = NOTIFY_BACKUP_MESSAGE_FAILURE_DEFAULT;
            }
            message = errorMessage;

        } else {
            // The success title is the shared backup title with a success suffix, while the
            // failure title is a fixed literal.
            title = BACKUP_NOTIFY_TITLE + "成功";
            message = NOTIFY_BACKUP_MESSAGE_SUCCESS;
        }

        // 创建通知的intent
        Intent intent = createLaunchIntent(context);
        // No launcher activity could be resolved, so a plain notification without a PendingIntent
        // is shown instead.
        if (intent == null) {
            NotificationHelper.showNotification(context, NOTIFY_ID, title, message);
            return;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent
        // slot and update its extras rather than stacking new ones.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.showIntentNotification(context, pIntent, NOTIFY_ID, title, message);
    }

    /**
     * 取消备份通知。
     *
     * @param context 上下文。
     */
    public static void cancelBackupNotification(Context context) {
        // Cancels by the shared id, so this removes the progress or the result notification,
        // whichever is current.
        NotificationHelper.cancelNotification(context, NOTIFY_ID);
    }

    /**
     * 创建启动activity的intent。
     */
    @Nullable
    private static Intent createLaunchIntent(Context context) {

        // This query intent is limited to this app's package, so only its own launcher activities
        // can match.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setPackage(context.getPackageName());

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(launchIntent, 0);
        // Takes the first match when several launcher activities exist; an empty result leads to
        // null.
        ResolveInfo resolveInfo = resolveInfos.isEmpty() ? null : resolveInfos.get(0);
        if (resolveInfo != null) {
            String packageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            // Rebuilds an explicit intent naming the resolved component, so the PendingIntent
            // targets that activity directly.
            launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(new ComponentName(packageName, className));

        } else {
            // Null tells showBackupResult to fall back to a notification without a tap action.
            launchIntent = null;
        }

        return launchIntent;
    }

}
