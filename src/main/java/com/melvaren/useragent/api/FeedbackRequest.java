package com.melvaren.useragent.api;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.HttpHelper;

import java.io.File;

/**
 * 反馈请求。
 */

public class FeedbackRequest extends BaseRequest {

    private static String projectBaseUrl = "http://tsup.app-site.example:10680/api/v3/projects/8/";
    private static String privateToken = "YOUR_PRIVATE_TOKEN";

    public static void setProjectConfig(String token, int projectId) {
        privateToken = token;
        projectBaseUrl = "http://tsup.app-site.example:10680/api/v3/projects/" + projectId + "/";
    }

    /** 本机环境时反馈表单和问题跟踪都在本机服务 (stubs/server) */
    private static String baseUrl() {
        return ServerConfig.isLocalEnvironment() ? ServerConfig.shopUrl + "feedback/" : projectBaseUrl;
    }

    /**
     * Submit image describe the question to server providers.
     * @param imgFile an image, describe issue
     * @return markdown update result.
     */
    @Nullable
    public String uploadImage(File imgFile) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.addHeader("PRIVATE-TOKEN", privateToken);

        response = httpHelper.upload(baseUrl() + "uploads", imgFile, null);
        boolean success = response.getCode() == 201 || response.getCode() == 200;
        if (success) {
            JSONObject jsonObject = JSON.parseObject(response.getBody());
            return jsonObject.getString("markdown");
        }
        return null;
    }

    /**
     * submit the feedback data.
     * @param feedback_data the feedback data.
     * @return the submit result.
     */
    public boolean submitFeedback(String feedback_data) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setFormPost(true);
        httpHelper.setEncrypted(false);
        httpHelper.addParam("data", feedback_data);
        response = httpHelper.request(ServerConfig.isLocalEnvironment()
                ? ServerConfig.shopUrl + "feedback/addfeedback.html" : "http://www.app-site.example/feedback/addfeedback.html");
        JSONObject jsonObject = JSON.parseObject(response.getBody());
        return jsonObject != null && jsonObject.getBooleanValue("result");
    }

    /**
     * Create a new issue.
     * @param category new issue category
     * @param subcategory category's subcategory
     * @param title title of the issue
     * @param desc description
     * @return with success or not.
     */
    public boolean createIssue(String category, String subcategory, String title, String desc) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setFormPost(true);
        httpHelper.setEncrypted(false);
        httpHelper.addHeader("PRIVATE-TOKEN", privateToken);

        httpHelper.addParam("title", title);
        httpHelper.addParam("description", desc);
        httpHelper.addParam("labels", category + "-" + subcategory);

        response = httpHelper.request(baseUrl() + "issues");

        return response.getCode() == 201 || response.getCode() == 200;
    }
}
