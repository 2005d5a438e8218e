package com.melvaren.app.presenter.impl.settings;

import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.callback.setting.ToggleView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.settings.IFeedbackPresenter;
import com.melvaren.app.util.ZipUtils;
import com.melvaren.lib.common.strings.AppUtils;
import com.melvaren.lib.common.strings.FileUtils;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.FeedbackRequest;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 描述: 反馈P实现类
 */
public class FeedbackPresenter extends BasePresenter implements IFeedbackPresenter {

    @Nullable
    private ToggleView mView;

    private AsyncTask mTask;

    /**
     * 唯一构造函数
     *
     * @param view 开关View接口
     */
    public FeedbackPresenter(@NonNull ToggleView view) {
        super(view);
        mView = view;
    }

    @Override
    public void commit(final int questionType, final String mobile, final String content, final boolean isSend) {
        // Only one submission runs at a time, and a commit arriving while one runs is dropped.
        if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {

            UserInfo userInfo = UserManager.getInstance(mContext).getCurrentUserInfo();
            // Stays empty when no user is signed in, which also skips the log upload below.
            String accountId = "";

            if (userInfo != null) {
                accountId = userInfo.getUserId();
            }

            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", accountId);
            jsonObject.put("cellPhone", mobile);
            jsonObject.put("questionType", questionType);
            jsonObject.put("useEnvironment", "Android " + Build.VERSION.RELEASE);
            jsonObject.put("equipmentType", Build.MODEL);
            jsonObject.put("feedbackInfo", content);
            jsonObject.put("deviceVersionNo", AppUtils.getVersionName(mContext));

            final String accountIdFinal = accountId;
            mTask = new AsyncTask<Object, Object, Boolean>() {
                @Override
                protected Boolean doInBackground(Object[] params) {

                    boolean result = false;
                    FeedbackRequest request = new FeedbackRequest();
                    boolean submitted;
                    // The plain feedback is submitted first, and its result is kept as a fallback.
                    submitted = request.submitFeedback(jsonObject.toString());

                    StringBuilder sbBuilder = new StringBuilder();
                    // The request JSON is wrapped in a ``` fenced block at the top of the issue
                    // body.
                    sbBuilder.append("```\r\n");
                    sbBuilder.append(jsonObject.toJSONString());
                    sbBuilder.append("\r\n```\r\n");


                    if (isSend && StringUtils.isNotEmpty(accountIdFinal)) {
                        File file = mContext.getDatabasePath("account");
                        // 压缩文件
                        File srcFile = new File(file, accountIdFinal);
                        File dstFile = new File(mContext.getCacheDir(), "mmr.log");
                        try {
                            ZipUtils.compress(srcFile.getAbsolutePath(), dstFile.getAbsolutePath(), new String[]{"image"});
                            // 分割文件
                            File[] files = FileUtils.split(dstFile, 2 * 1024 * 1024);
                            for (File zipFile : files) {
                                String response = request.uploadImage(zipFile);
                                // Each chunk gets one retry, and a chunk that fails twice ends the
                                // task with false and no issue.
                                if (StringUtils.isEmpty(response)) {
                                    // retry
                                    response = request.uploadImage(zipFile);
                                }

                                if (StringUtils.isNotEmpty(response)) {
                                    sbBuilder.append(response).append("    \r\n");
                                } else {
                                    return false;
                                }
                            }
                            // After a log upload, success rests on createIssue alone.
                            submitted = false;
                        } catch (IOException e) {
                            return false;
                        }
                    }

                    // The title keeps at most 50 characters of content: 80 characters become 50,
                    // and 30 stay 30.
                    int len = 50; // max
                    if (content.length() <= 50) {
                        len = content.length();
                    }

                    String title = String.format(Locale.getDefault(), "%s-%s: %s", mobile, accountIdFinal, content.substring(0, len));
                    // 替换换行
                    String body = sbBuilder.toString()
                            .replace(",\"", ",    \r\n\"")
                            .replace("{\"", "{    \r\n\"")
                            .replace("\"}", "\"    \r\n}");

                    // Either the created issue or the earlier plain submission counts as success.
                    if (request.createIssue(mobile, accountIdFinal, title, body) || submitted) {
                        result = true;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (mView != null) {
                        mView.setToggleState(result);
                    }
                }
            }.execute();
        }
    }
}
