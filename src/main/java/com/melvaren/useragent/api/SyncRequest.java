/*
 * Calls the book endpoints under ServerConfig.syncManagerUrl: listing, creating, deleting, joining
 * and leaving books, listing and updating members, inviting by SMS, and fetching NIM credentials.
 * Each method posts parameters from createParams() and keeps the reply in the inherited response
 * field. Depending on the method, the outcome is judged by the status string, the numeric code, or
 * both. A reply that describes a book is mapped to AccountBooksInfo from its id, host and
 * interHost fields. Most object-returning methods use null to signal a failed call or a failed
 * parse.
 */
package com.melvaren.useragent.api;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.RequestParams;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账本操作相关接口。
 */
public class SyncRequest extends BaseRequest {

    /**
     * 获取NIM的账号和token信息。
     * @return key：uid ; value：nimToken,nimId
     */
    public HashMap<String, String> getNimList(String token, String bookId) {
        // Never returns null: the map is empty when the code is not 10000. If parsing fails
        // partway, the entries added before the error stay in the map.
        HashMap<String, String> nimMap = new HashMap<>();

        RequestParams params = createParams();
        params.put("token", token);
        params.put("bid", bookId);

        response = params.post(ServerConfig.syncManagerUrl + "terminal/nimList");

        if (10000 == response.getCode()) {
            try {
                JSONObject jsonResult = new JSONObject(response.getBody());
                JSONArray jsonArray = jsonResult.getJSONArray("list");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String uid = item.optString("userId");
                    // Items with an empty userId are skipped, and a repeated userId overwrites the
                    // earlier entry. The value joins token and nimId with a comma, and optString
                    // turns a missing field into an empty side, so token abc with no nimId gives
                    // abc, as the value.
                    if (!TextUtils.isEmpty(uid)) {
                        nimMap.put(uid, item.optString("token") + "," + item.optString("nimId"));
                    }
                }
            } catch (JSONException e) {
                Log.d("SyncRequest", "parse nim info fail: " + response.getBody());
            }
        }

        return nimMap;
    }

    /**
     * 返回有效的账本id集合。如果返回null，说明获取数据异常。
     * @return 返回有效的账本id集合。
     */
    @Nullable
    public Set<String> getBookIds(String token) {

        RequestParams params = createParams();
        params.put("token", token);
        params.put("bookType", ServerConfig.versionCode);

        response = params.post(ServerConfig.syncManagerUrl + "terminal/bookList");

        // null means failure: it stays null when the code is not 10000 and is reset to null after
        // a parse error. An empty set means the list held no qualifying books.
        Set<String> bookIds = null;
        if (10000 == response.getCode()) {
            try {
                bookIds = new HashSet<>();
                JSONObject jsonResult = new JSONObject(response.getBody());
                JSONArray jsonArray = jsonResult.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // 只保留 type 为 0 的账本
                    if (0 == item.getInt("type")) {
                        bookIds.add(item.optString("bookId"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                bookIds = null;
            }
        }

        return bookIds;
    }

    public boolean updateMemberStatus(String token, String bookId, String userId, boolean status) {

        RequestParams params = createParams();
        params.put("token", token);
        params.put("bid", bookId);
        params.put("uid", userId);
        // A true status is sent as 0 and false as 1.
        if (status) {
            params.put("status", 0);
        } else {
            params.put("status", 1);
        }

        response = params.post(ServerConfig.syncManagerUrl + "terminal/relationStatus");

        return "success".equals(response.getStatus());
    }

    @Nullable
    public AccountBooksInfo createBook(String token) {

        RequestParams params = createParams();
        params.put("organize", ServerConfig.userAgentType);
        params.put("token", token);
        params.put("bookType", ServerConfig.versionCode);

        response = params.post(ServerConfig.syncManagerUrl + "terminal/create");

        // id, host and interHost are all required; if any is missing, the body is logged and the
        // method returns null.
        if ("success".equals(response.getStatus())) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                String accountBookId = jsonObject.getString("id");
                String accountUrl = jsonObject.getString("host");
                String interHost = jsonObject.getString("interHost");

                AccountBooksInfo info = new AccountBooksInfo();
                info.setAccountBooksId(accountBookId);
                info.setAccountBooksUri(accountUrl);
                info.setInterHost(interHost);
                return info;
            } catch (JSONException e) {
                Log.i("SyncRequest", "join fail. data: " + response.getBody());
            }
        }

        return null;
    }

    public boolean deleteBook(String token, String id) {

        RequestParams params = createParams();
        params.put("token", token);
        params.put("bid", id);

        response = params.post(ServerConfig.syncManagerUrl + "terminal/delBook");

        // The toast is shown for code 20201 whatever the status is. Success needs both the success
        // status and code 10000.
        if (20201 == response.getCode()) {
            response.toast("请重新登录示例商户账号");
        }

        return "success".equals(response.getStatus()) && 10000 == response.getCode();
    }

    public boolean inviteBySms(String token, String id, String number) {

        RequestParams params = createParams();
        params.put("token", token);
        params.put("bid", id);
        params.put("cellphone", number);

        response = params.post(ServerConfig.syncManagerUrl + "terminal/inviteBySms");

        // The status is compared without regard to case. A success status with any code other than
        // 10000 still returns false, and only code 20201 also shows the toast.
        if ("success".equalsIgnoreCase(response.getStatus())) {
            if (10000 == response.getCode()) {

                return true;

            } else if (20201 == response.getCode()) {

                response.toast("请重新登录示例商户账号");

            }
        }

        return false;
    }

    @Nullable
    public AccountBooksInfo joinByCode(String token, String code) {

        RequestParams params = createParams();
        params.put("token", token);
        params.put("code", code);

        response = params.post(ServerConfig.syncManagerUrl + "terminal/joinByCode");

        if ("success".equals(response.getStatus()) && 10000 == response.getCode()) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                AccountBooksInfo info = new AccountBooksInfo();
                info.setAccountBooksId(jsonObject.getString("id"));
                info.setAccountBooksUri(jsonObject.getString("host"));
                info.setInterHost(jsonObject.getString("interHost"));
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This check runs on every path that did not already return an info object, including a
        // non-success status.
        if (20201 == response.getCode()) {
            response.toast("请重新登录示例商户账号");
        }

        return null;
    }

    @Nullable
    public List<AccountBooksInfo> getConnectedBooks(String token) {

        RequestParams params = createParams();
        params.put("token", token);
        params.put("bookType", ServerConfig.versionCode);

        response = params.post(ServerConfig.syncManagerUrl + "terminal/connect");

        if ("success".equals(response.getStatus())) {
            List<AccountBooksInfo> infoList = new ArrayList<>();

            try {
                JSONObject resultObject = new JSONObject(response.getBody());
                JSONArray arrayList = resultObject.getJSONArray("list");
                int len = arrayList.length();
                JSONObject listItem;
                AccountBooksInfo info;
                for (int index = 0; index < len; index++) {
                    listItem = arrayList.getJSONObject(index);
                    info = new AccountBooksInfo();
                    info.setAccountBooksId(listItem.getString("id"));
                    info.setAccountBooksUri(listItem.getString("host"));
                    info.setInterHost(listItem.getString("interHost"));
                    // status 0 maps to STATUS_CONNECTING and any other value to STATUS_DISABLE. A
                    // single malformed item discards the whole list, and the method then returns
                    // null.
                    if (0 == listItem.getInt("status")) {
                        info.setStatus(AccountBooksInfo.STATUS_CONNECTING);
                    } else {
                        info.setStatus(AccountBooksInfo.STATUS_DISABLE);
                    }
                    infoList.add(info);
                }
                return infoList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    public boolean leaveBook(String token, String bid, String uid) {

        RequestParams params = createParams();
        params.put("token", token);
        params.put("bid", bid);
        params.put("uid", uid);

        response = params.post(ServerConfig.syncManagerUrl + "terminal/leave");

        // Code 20203 also counts as success, even when the status is not success.
        return "success".equals(response.getStatus()) || 20203 == response.getCode();
    }

    @Nullable
    public List<BookMember> getBookMembers(String token, String bookId) {

        RequestParams params = createParams();
        params.put("token", token);
        params.put("bid", bookId);

        response = params.post(ServerConfig.syncManagerUrl + "terminal/relationList");

        if ("success".equalsIgnoreCase(response.getStatus())) {
            try {
                JSONObject resultJson = new JSONObject(response.getBody());
                JSONArray memberArray = resultJson.getJSONArray("list");
                List<BookMember> memberList = new ArrayList<>();
                final int len = memberArray.length();
                JSONObject memberJsonItem = null;
                BookMember member = null;
                for (int index = 0; index < len; index++) {
                    memberJsonItem = memberArray.getJSONObject(index);
                    // Items whose bookId differs from the requested one, ignoring case, are
                    // skipped. The bookId argument must not be null because it is dereferenced
                    // here.
                    if (!bookId.equalsIgnoreCase(memberJsonItem.getString("bookId"))) {
                        continue;
                    }
                    member = new BookMember();
                    member.setUserId(memberJsonItem.getString("userId"));
                    // Server type 2 becomes member type 1 and every other type becomes 0. Status 1
                    // marks the member as disabled and any other status as enabled.
                    if (2 == memberJsonItem.getInt("type")) {
                        member.setType(1);
                    } else {
                        member.setType(0);
                    }
                    if (1 == memberJsonItem.getInt("status")) {
                        member.setDisable(true);
                    } else {
                        member.setDisable(false);
                    }
                    memberList.add(member);
                }
                return memberList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Nullable
    public AccountBooksInfo joinBook(String token, String param) {

        RequestParams params = createParams();
        params.put("token", token);
        params.put("param", param);

        response = params.post(ServerConfig.syncManagerUrl + "terminal/join");

        if ("success".equals(response.getStatus())) {
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                AccountBooksInfo info = new AccountBooksInfo();
                info.setAccountBooksId(jsonObject.getString("id"));
                info.setAccountBooksUri(jsonObject.getString("host"));
                info.setInterHost(jsonObject.getString("interHost"));
                // Besides the three book fields, role_uuid is required here and stored as the role
                // UUID. If it is missing, the method returns null.
                info.setRoleUUID(jsonObject.getString("role_uuid"));
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
