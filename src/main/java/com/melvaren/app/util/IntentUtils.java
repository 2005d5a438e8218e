/*
 * Builds ready-to-start Intents for location settings, camera capture, dialling and SMS; none of
 * these methods starts an activity itself.
 */
package com.melvaren.app.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;

/**
 * Intent操作工具类
 */
public class IntentUtils {

    /**
     * 获取位置页面跳转意图
     *
     * @return 位置页面跳转意图
     */
    public static Intent getLocationSettingsIntent() {
        return new Intent().setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

    }

    /**
     * 调用拍摄照片的意图，并写入指定Uri
     *
     * @param imageUri 要写入的Uri
     * @return 调用拍摄照片的意图
     */
    public static Intent getImageCaptureIntent(@NonNull Uri imageUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo to imageUri instead of returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }

    /**
     * 调用拍摄照片的意图，并写入指定File
     *
     * @param imageFile 要写入的图片文件
     * @return 调用拍摄照片的意图
     */
    public static Intent getImageCaptureIntentForFile(@NonNull File imageFile) {
        return getImageCaptureIntent(Uri.fromFile(imageFile));
    }

    /**
     * 获取拨打电话的意图
     *
     * @param number 电话号码
     * @return 拨打电话的意图
     */
    public static Intent getDialIntent(String number) {
        if (!TextUtils.isEmpty(number)) {
            // ACTION_DIAL opens the dialer with the number filled in, without placing the call. An
            // empty or null number returns null.
            return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        }
        return null;
    }

    /**
     * 获取发送短信的意图
     *
     * @param smsBody 短信内容
     * @param phones  手机号码列表
     * @return 发送短信的意图
     */
    public static Intent getSmsIntent(String smsBody, String... phones) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        StringBuilder builder = new StringBuilder();
        builder.append("smsto:");
        for (String phone : phones) {
            builder.append(phone).append(";");
        }
        // Drops the trailing ";", so phones "a" and "b" give "smsto:a;b". The trim assumes at
        // least one number was appended.
        intent.setData(Uri.parse(builder.substring(0, builder.length() - 1)));
        // sms_body pre-fills the message text.
        intent.putExtra("sms_body", smsBody);
        return intent;
    }


}
