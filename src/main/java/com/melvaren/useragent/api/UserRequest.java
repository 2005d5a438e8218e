/*
 * Calls the account endpoints under ServerConfig.userManagerUrl: verification codes, login,
 * two-step registration, password reset, profile load and update, membership lookup, and a
 * reachability check. Each method posts parameters from createParams() and leaves the reply in the
 * inherited response field. Reply bodies are parsed with fastjson. Any missing id or token is
 * replaced by an empty string before it is stored in a new UserInfo. Registration goes first
 * through preRegister (reg0) and then completeRegister (reg1), and each adds id only when a userId
 * is given.
 */
package com.melvaren.useragent.api;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.RequestParams;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.bean.MMRMember;
import com.melvaren.useragent.result.LoginResult;
import com.melvaren.useragent.result.RegisterResult;

/**
 * 用户信息相关接口。
 */
public class UserRequest extends BaseRequest {

    private final String tag = "UserRequest";

    /**
     * 请求验证码。
     *
     * @param isVoice   是否语音
     * @return true：发送验证码成功。
     */
    private boolean sendVerifyCode(String cellphone, String type, boolean isVoice) {
        // type carries getpwd or regist from the wrappers below. voice is sent as 1 only when
        // requested and is left out otherwise.
        RequestParams params = createParams();
        params.put("cellphone", cellphone);
        params.put("type", type);
        if (isVoice) {
            params.put("voice", 1);
        }

        response = params.post(ServerConfig.userManagerUrl + "terminal/code");

        return "success".equals(response.getStatus());
    }

    @Nullable
    public int loadProfile(String token, @NonNull UserInfo info) {
        RequestParams params = createParams();
        params.put("token", token);

        response = params.post(ServerConfig.userManagerUrl + "terminal/profile");

        // Profile fields are copied into the caller's UserInfo only on success, so a failure
        // leaves info untouched. A field missing from the reply is set to null, because fastjson
        // getString returns null. The server code is returned in both cases.
        if ("success".equals(response.getStatus())) {
            JSONObject dataJson = JSONObject.parseObject(response.getBody());
            info.setToken(token);
            info.setNickname(dataJson.getString("nickname"));
            info.setPhone(dataJson.getString("cellphone"));
            info.setEmail(dataJson.getString("email"));
            info.setAvatarUrl(dataJson.getString("avatarUrl"));
            info.setCity(dataJson.getString("city"));
            info.setJob(dataJson.getString("job"));
        }

        return response.getCode();
    }

    /**
     * 获取用户的会员信息。
     */
    @Nullable
    public MMRMember getMember(String token) {

        RequestParams params = createParams();
        params.put("token", token);

        response = params.post(ServerConfig.userManagerUrl + "terminal/member");

        if ("success".equalsIgnoreCase(response.getStatus())) {
            MMRMember member = new MMRMember();
            JSONObject dataJsonObject = JSONObject.parseObject(response.getBody());
            member.userId = dataJsonObject.getString("userId");
            // userId and endTime fall back to empty strings, and getIntValue and getLongValue give
            // 0 for missing numbers, so a sparse reply still yields a fully set member.
            member.userId = member.userId == null ? "" : member.userId;
            member.level = dataJsonObject.getIntValue("level");
            member.status = dataJsonObject.getIntValue("status");
            member.endTime = dataJsonObject.getString("endTime");
            member.endTime = member.endTime == null ? "" : member.endTime;
            member.endTimestamp = dataJsonObject.getLongValue("endTimestamp");
            return member;
        }

        return null;
    }

    public LoginResult login(String userName, String password, boolean onlyCheck) {
        RequestParams params = createParams();
        params.put("name", userName);
        params.put("password", password);
        // onlyCheck is sent as 1 only when the onlyCheck flag is set, and is left out otherwise.
        if (onlyCheck) {
            params.put("onlyCheck", 1);
        }

        response = params.post(ServerConfig.userManagerUrl + "terminal/login");

        // A LoginResult is always returned. On failure it carries the server message and no user
        // info.
        LoginResult result = new LoginResult();

        if ("success".equals(response.getStatus())) {
            JSONObject jsonObject = JSONObject.parseObject(response.getBody());
            String userId = jsonObject.getString("id");
            userId = userId == null ? "" : userId;
            String token = jsonObject.getString("token");
            token = token == null ? "" : token;
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(userId);
            userInfo.setToken(token);
            // The stored user name is the one the caller passed in, not a value taken from the
            // reply.
            userInfo.setUserName(userName);

            result.setSuccess(true);
            result.setUserInfo(userInfo);
        } else {
            result.setSuccess(false);
            result.setMessage(response.getMessage());
        }

        return result;
    }

    public boolean sendPasswordCode(String phone, boolean isVoice) {
        return sendVerifyCode(phone, "getpwd", isVoice);
    }

    public String resetPassword(String name, String tempPassword, String code) {

        RequestParams params = createParams();
        params.put("name", name);
        params.put("password", tempPassword);
        params.put("code", code);

        response = params.post(ServerConfig.userManagerUrl + "terminal/pwd1");

        if ("success".equals(response.getStatus())) {
            // Success is reported as the string true and failure as the server message, so callers
            // compare the result against String.valueOf(true).
            return String.valueOf(true);
        } else {
            return response.getMessage();
        }
    }

    @CheckResult
    public String checkCode(String cellphone, String code, String type) {
        RequestParams params = createParams();
        params.put("cellphone", cellphone);
        params.put("type", type);
        params.put("code", code);

        response = params.post(ServerConfig.userManagerUrl + "terminal/codeCheck");

        if ("success".equals(response.getStatus())) {
            JSONObject jsonObject = JSONObject.parseObject(response.getBody());
            // Returns the code echoed in the reply, which is null if the field is missing. Any
            // non-success status returns an empty string.
            return jsonObject.getString("code");
        }

        return "";
    }

    /**
     * 测试用户服务器是否可达：0 成功，否则为返回码。
     */
    public int ping() {
        // Posts to the rand endpoint with no type parameter. It returns 0 on success and otherwise
        // the server code.
        response = createParams().post(ServerConfig.userManagerUrl + "terminal/rand");
        return "success".equals(response.getStatus()) ? 0 : response.getCode();
    }

    public int getRandCode() {
        RequestParams params = createParams();
        params.put("type", "regist");

        response = params.post(ServerConfig.userManagerUrl + "terminal/rand");

        if ("success".equals(response.getStatus())) {
            JSONObject jsonObject = JSONObject.parseObject(response.getBody());
            // getIntValue gives 0 for a missing rand field, so 0 does not prove a value came back.
            // -1 means the status was not success.
            return jsonObject.getIntValue("rand");
        }

        return -1;

    }

    public RegisterResult completeRegister(String userId, String userName, String loginPassword, String verifyCode) {

        RequestParams params = createParams();
        // id is added only when userId is non-empty, so the request can go out without an id.
        if (StringUtils.isNotEmpty(userId)) {
            params.put("id", userId);
        }
        params.put("name", userName);
        params.put("password", loginPassword);
        params.put("code", verifyCode);

        response = params.post(ServerConfig.userManagerUrl + "terminal/reg1");

        RegisterResult result = new RegisterResult();

        if ("success".equals(response.getStatus())) {
            JSONObject jsonObject = JSONObject.parseObject(response.getBody());
            String latestUserId = jsonObject.getString("id");
            latestUserId = latestUserId == null ? "" : latestUserId;
            String token = jsonObject.getString("token");
            token = token == null ? "" : token;
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(latestUserId);
            userInfo.setToken(token);
            userInfo.setUserName(userName);

            result.setSuccess(true);
            result.setUserInfo(userInfo);
        } else {
            result.setSuccess(false);
            result.setMessage(response.getMessage());
        }

        return result;
    }

    public boolean sendRegisterCode(String phone, boolean isVoice) {
        return sendVerifyCode(phone, "regist", isVoice);
    }

    public UserInfo fetchUserInfo() {

        RequestParams params = createParams();

        // Posts to terminal/join with no parameters added here. The result is null unless the
        // status is success.
        response = params.post(ServerConfig.userManagerUrl + "terminal/join");

        UserInfo userInfo = null;

        if ("success".equals(response.getStatus())) {
            JSONObject jsonObject = JSONObject.parseObject(response.getBody());
            String userId = jsonObject.getString("id");
            userId = userId == null ? "" : userId;
            String token = jsonObject.getString("token");
            token = token == null ? "" : token;
            userInfo = new UserInfo();
            userInfo.setUserId(userId);
            userInfo.setToken(token);
        }

        return userInfo;
    }

    public RegisterResult preRegister(String userId, String mobile, String password) {

        RequestParams params = createParams();
        if (StringUtils.isNotEmpty(userId)) {
            params.put("id", userId);
        }
        params.put("name", mobile);
        params.put("password", password);

        response = params.post(ServerConfig.userManagerUrl + "terminal/reg0");

        RegisterResult result = new RegisterResult();

        if ("success".equals(response.getStatus())) {
            JSONObject jsonObject = JSONObject.parseObject(response.getBody());
            String latestUserId = jsonObject.getString("id");
            latestUserId = latestUserId == null ? "" : latestUserId;
            String token = jsonObject.getString("token");
            token = token == null ? "" : token;
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(latestUserId);
            userInfo.setToken(token);
            userInfo.setUserName(mobile);

            result.setSuccess(true);
            result.setUserInfo(userInfo);
        } else {
            result.setSuccess(false);
            result.setMessage(response.getMessage());
        }

        return result;
    }

    /**
     * 更新用户信息。
     *
     * @return 服务端返回码
     */
    public int updateProfile(String token, @NonNull UserInfo userInfo) {

        RequestParams params = createParams();
        params.put("token", token);

        // Only nickname, avatarUrl, city and job are sent, nested as one JSON object under the
        // update parameter. The server code is returned without checking the status.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nickname", userInfo.getNickname());
        jsonObject.put("avatarUrl", userInfo.getAvatarUrl());
        jsonObject.put("city", userInfo.getCity());
        jsonObject.put("job", userInfo.getJob());

        params.put("update", jsonObject);

        response = params.post(ServerConfig.userManagerUrl + "terminal/updateProfile");

        return response.getCode();
    }

}
