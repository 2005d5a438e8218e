/*
 * Wraps the cloud-printer HTTP endpoints for binding and unbinding a printer to a book, activating
 * a printer, reading and toggling automatic order taking, and downloading print templates. Each
 * public method builds a fresh connector, adds its params, sends one request and stores the reply
 * in the inherited response field, so that field holds the reply to whichever request ran last. A
 * reply code of 10000 is the only one treated as a successful call. The JSON in its data then
 * carries a numeric result that each method maps to its own outcome. Bind, unbind and the
 * order-toggling calls report success as an empty string and failure as a readable message. Bind
 * and unbind may hand off to a blocking poll loop that waits for the printer's answer.
 */
package com.melvaren.useragent.api;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.lib.common.net.BaseApi;
import com.melvaren.lib.common.net.HttpConnector;
import com.melvaren.useragent.bean.PrintTemplate;
import com.melvaren.useragent.bean.VersionPrintTemplate;
import com.melvaren.useragent.result.CloudPrinterActiveInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPrinterApi extends BaseApi {

    /**
     * 绑定打印机
     *
     * @param token 登录token
     * @param bid   bookId
     * @param code  绑定码
     * @return 如果绑定成功返回空字符串, 否则返回绑定错误信息
     */
    public String bindPrinter(String token, String bid, String code) {
        // The connector built here is later handed to pollBindResult, so the poll requests go out
        // on the same connector that already carries the token, book id and binding code params.
        HttpConnector cnctor = createConnector();
        cnctor.addParam("token", token);
        cnctor.addParam("bookId", bid);
        cnctor.addParam("bindingCode", code);
        response = cnctor.request(ServerConfig.cloudPrintProvideUrl + "bindprint");
        String errorMsg;
        // On a failed call the server message is used, or a fallback that appends the numeric code
        // when the message is empty, e.g. code 500 with no message gives a text ending in ": 500".
        if (10000 != response.getCode()) {
            errorMsg = response.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "绑定失败: " + response.getCode();
            }
        } else {
            // Preset to the parse-error text so that a JSONException, whose catch block does
            // nothing, still returns this message instead of null.
            errorMsg = "绑定失败:解析错误";
            try {
                JSONObject object = new JSONObject(response.getData());
                int bindResult = object.getInt("result");
                // In this first reply, 0 means the server has no connection to the printer, 1
                // means the outcome must be polled, and 2 is taken as immediate success; any other
                // value is reported with its number.
                if (bindResult == 0) {
                    errorMsg = "绑定失败，打印机未连接服务器";
                } else if (bindResult == 1) {// 等待打印机响应
                    // Blocks the calling thread for up to about 46 seconds while pollBindResult
                    // retries.
                    errorMsg = pollBindResult(cnctor);
                } else if (bindResult == 2) {
                    errorMsg = "";
                } else {
                    errorMsg = "绑定失败. code: " + bindResult;
                }
            } catch (JSONException e) {
                // error message
            }
        }
        return errorMsg;
    }

    /**
     * 等待打印机响应结果
     *
     * @param cnctor http请求
     * @return 成功返回空字符串, 否则返回错误信息
     */
    private String pollBindResult(HttpConnector cnctor) {
        String strResult;

        // Retry budget: the post-decrement check lets 45 waits continue, so if the server answers
        // -3 every time there are 46 requests and 46 one-second sleeps before the no-response
        // message.
        int maxCnt = 45;
        // The body ends with an unconditional break, so only the continue in the -3 branch repeats
        // the loop; every other path leaves after one pass.
        do {
            response = cnctor.request(ServerConfig.cloudPrintProvideUrl + "pollbind/result");
            // A failed call ends polling at once, with the server message or the code fallback
            // used by bindPrinter.
            if (10000 != response.getCode()) {
                strResult = response.getMessage();
                if (TextUtils.isEmpty(strResult)) {
                    strResult = "绑定失败: " + response.getCode();
                }
                break;
            }

            // Preset so that a JSONException, which the empty catch ignores, leaves the loop with
            // the parse-error text.
            strResult = "绑定失败:解析错误";
            try {
                JSONObject object = new JSONObject(response.getData());
                int bindResult = object.getInt("result");
                // In the poll endpoint 0 means success, unlike the initial bind reply where 0
                // means the printer is offline.
                if (bindResult == 0) {
                    strResult = "";
                    break;
                } else if (bindResult == -3) {
                    try {
                        Thread.sleep(1000);
                        if (maxCnt-- > 0) {
                            continue;
                        }
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag for the caller and stops waiting; control
                        // falls through to the no-response message.
                        Thread.currentThread().interrupt();
                    }
                    strResult = "绑定失败，打印机未响应";
                } else {
                    // Any other code, e.g. -1, ends polling with a generic failure message.
                    strResult = "绑定失败";
                }
            } catch (JSONException e) {
                // error message
            }
            break;
        } while (true);

        return strResult;
    }

    /**
     * 解绑打印机
     *
     * @param token 登录token
     * @param bid   bookId
     * @param code  绑定码
     * @return 解绑成功返回空字符串, 否则返回错误信息
     */
    public String unbindPrinter(String token, String bid, String code) {
        // Same flow as bindPrinter against the unbind endpoint, with its own result mapping and
        // its own poll loop.
        HttpConnector cnctor = createConnector();
        cnctor.addParam("token", token);
        cnctor.addParam("bookId", bid);
        cnctor.addParam("bindingCode", code);
        response = cnctor.request(ServerConfig.cloudPrintProvideUrl + "unbindprint");
        String errMsg;
        if (10000 != response.getCode()) {
            errMsg = response.getMessage();
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "解绑失败: " + response.getCode();
            }
        } else {
            errMsg = "解绑失败:解析错误";
            try {
                JSONObject object = new JSONObject(response.getData());
                int unbindResult = object.getInt("result");
                // 0 reports the printer as not connected and 1 polls; -2, -1 and 2 all return an
                // empty string, so callers see these three codes as success.
                if (unbindResult == 0) {
                    errMsg = "打印机未连接";
                } else if (unbindResult == 1) {// 等待打印机响应
                    errMsg = pollUnbindResult(cnctor);
                } else if (unbindResult == -2 || unbindResult == -1 || unbindResult == 2) {
                    errMsg = "";
                } else {
                    errMsg = "解绑失败. code: " + unbindResult;
                }
            } catch (JSONException e) {
                // error message
            }
        }

        return errMsg;
    }

    /**
     * 等待打印机响应解绑结果
     *
     * @param cnctor http连接
     * @return 错误信息
     */
    private String pollUnbindResult(HttpConnector cnctor) {
        String errMsg;
        // Same budget as pollBindResult: up to 46 requests one second apart while the server keeps
        // answering -3.
        int maxCnt = 45;
        do {
            response = cnctor.request(ServerConfig.cloudPrintProvideUrl + "pollunbind/result");
            if (10000 != response.getCode()) {
                errMsg = response.getMessage();
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "解绑失败: " + response.getCode();
                }
                break;
            }

            errMsg = "解绑失败:解析错误";
            try {
                JSONObject object = new JSONObject(response.getData());
                int unbindResult = object.getInt("result");
                // As in the bind poll, 0 here is success and ends the loop; -3 waits, and every
                // other value ends with a generic failure.
                if (unbindResult == 0) {
                    errMsg = "";
                    break;
                } else if (unbindResult == -3) {
                    try {
                        Thread.sleep(1000);
                        if (maxCnt-- > 0) {
                            continue;
                        }
                    } catch (InterruptedException e) {
                        // Keeps the interrupt flag set and gives up, falling through to the
                        // no-response message.
                        Thread.currentThread().interrupt();
                    }
                    errMsg = "解绑失败，无响应";
                } else {
                    errMsg = "解绑失败";
                }
            } catch (JSONException e) {
                // error message
            }
            break;

        } while (true);
        return errMsg;
    }

    /**
     * 激活打印机
     *
     * @param token    登录用户Token
     * @param mac      打印机的MAC地址 字符串
     * @param name     打印机厂家
     * @param modelNum 打印机型号
     */
    public CloudPrinterActiveInfo activatePrinter(String token, String mac, String name, String modelNum) {

        HttpConnector cnctor = createConnector();
        cnctor.addParam("token", token);
        cnctor.addParam("mac", mac);
        cnctor.addParam("manuFactorName", name);
        cnctor.addParam("printerModel", modelNum);

        // Unlike the bind calls this returns a result object. status and result are kept equal and
        // start at ACTIVE_FAIL, so any path that never reads the server's result leaves them
        // there.
        CloudPrinterActiveInfo activeInfo = new CloudPrinterActiveInfo();

        activeInfo.status = activeInfo.result = CloudPrinterActiveInfo.ACTIVE_FAIL; // 初始为激活失败
        // Activation goes to cloudPrintUrl, not the cloudPrintProvideUrl used by the other printer
        // calls.
        response = cnctor.request(ServerConfig.cloudPrintUrl + "activateprint");
        if (10000 == response.getCode()) {
            try {
                JSONObject jsonObject = new JSONObject(response.getData());

                // Fields are read in order with getString, so a missing later key throws after
                // status and result already hold the server's value. The catch then only replaces
                // the message, e.g. a reply with result but no iv key keeps that result alongside
                // the parse-error text.
                activeInfo.status = activeInfo.result = jsonObject.getInt("result");
                activeInfo.serverName = jsonObject.getString("cloudPrintServerName");
                activeInfo.serverIp = jsonObject.getString("cloudPrintServerIP");
                activeInfo.serverPort = jsonObject.getString("cloudPrintServerPort");
                activeInfo.manufactureCode = jsonObject.getString("manuFactureCode");
                activeInfo.activationCode = jsonObject.getString("activationCode");
                activeInfo.bindingCode = jsonObject.getString("bindingCode");
                activeInfo.mac = jsonObject.getString("mac");
                activeInfo.iv = jsonObject.getString("iv");
                activeInfo.message = jsonObject.getString("message");

            } catch (JSONException e) {
                activeInfo.message = "解析错误，激活失败";
            }
        } else {
            // A failed call copies the server message as-is, which may be empty, and leaves status
            // at ACTIVE_FAIL.
            activeInfo.message = response.getMessage();
        }

        return activeInfo;
    }

    /**
     * 查询自动接单的状态
     *
     * @param token  登录用户Token
     * @param bookId 帐簿id
     */
    public boolean queryAutoGetOrderState(String token, String bookId) {
        // Returns true only when the call succeeds and result is exactly 1. optInt reads a missing
        // result as 0, and failed calls or bad JSON also give false, so false does not tell "off"
        // apart from an error.
        HttpConnector cnctor = createConnector();
        cnctor.addParam("token", token);
        cnctor.addParam("bookId", bookId);
        response = cnctor.request(ServerConfig.cloudPrintProvideUrl + "autogetorder/state");
        if (10000 == response.getCode()) {
            try {
                JSONObject jObj = new JSONObject(response.getData());
                return jObj.optInt("result") == 1;
            } catch (JSONException e) {
                // ignore
            }
        }
        return false;
    }

    /**
     * 查询模版
     */
    @Nullable
    public VersionPrintTemplate getPrintTemplates(int version, String token, String bid) {
        // The reply code is not checked here: any non-empty data is parsed. The method returns
        // null for empty data or when version, templates or a template's details is missing or
        // mistyped.
        HttpConnector cnctor = createConnector();
        cnctor.addParam("version", version);
        cnctor.addParam("token", token);
        cnctor.addParam("bid", bid);
        response = cnctor.request(ServerConfig.provideUrl + "templates");
        String result = response.getData();
        VersionPrintTemplate versionTemplate = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                versionTemplate = new VersionPrintTemplate();

                ArrayList<PrintTemplate> list = new ArrayList<>();
                JSONObject jObj = new JSONObject(result);
                int newVersion = jObj.getInt("version");
                versionTemplate.version = newVersion;

                JSONArray printTemplates = jObj.getJSONArray("templates");
                for (int i = 0; i < printTemplates.length(); i++) {
                    JSONObject printTemplate = printTemplates.getJSONObject(i);
                    String typeStr = printTemplate.optString("type", "");

                    // Type strings outside the five known ones keep id -1, but the template is
                    // still added to the list.
                    int type = -1;
                    // 小票类型映射为模版id
                    if ("reception".equals(typeStr)) {
                        type = 0;
                    } else if ("kitchen".equals(typeStr)) {
                        type = 1;
                    } else if ("takeout".equals(typeStr)) {
                        type = 2;
                    } else if ("retail".equals(typeStr)) {
                        type = 3;
                    } else if ("tag".equals(typeStr)) {
                        type = 4;
                    }

                    PrintTemplate template = new PrintTemplate();
                    template.id = type;
                    // bid must be a decimal integer string. Integer.parseInt throws
                    // NumberFormatException, which the JSONException catch does not handle, so it
                    // reaches the caller.
                    template.bookId = Integer.parseInt(bid);
                    // Optional keys default to one copy, not divided (only a value of exactly 1
                    // sets isDivided), and empty names.
                    template.copyCount = printTemplate.optInt("cpCount", 1);

                    template.isDivided = printTemplate.optInt("isDivided", 0) == 1;
                    template.typeName = printTemplate.optString("typeName", "");
                    template.name = printTemplate.optString("name", "");

                    JSONArray details = printTemplate.getJSONArray("details");
                    // The array is sized to the details length, and each slot is filled in the
                    // same order as the JSON.
                    PrintTemplate.PrintDetail[] printDetails = new PrintTemplate.PrintDetail[details.length()];
                    for (int j = 0; j < details.length(); j++) {
                        JSONObject jsonObject = details.getJSONObject(j);
                        PrintTemplate.PrintDetail detail = new PrintTemplate.PrintDetail();
                        detail.formatType = jsonObject.optInt("formatType", 0);
                        detail.position = jsonObject.optInt("position", 0);
                        detail.dataKey = jsonObject.optString("dataKey", "");
                        detail.dataKeyName = jsonObject.optString("dataKeyName", "");
                        detail.defaultValue = jsonObject.optString("defaultValue", "");
                        printDetails[j] = detail;
                    }
                    template.details = printDetails;

                    list.add(template);
                }
                versionTemplate.printTemplates = list;
            } catch (JSONException e) {
                // A partly built object is discarded, so callers get either a fully parsed result
                // or null.
                versionTemplate = null;
            }
        }

        return versionTemplate;
    }

    /**
     * 设置自动接单
     *
     * @param token  登录用户Token
     * @param userId 用户id
     * @param bookId 帐簿id
     */
    public String setAutoGetOrder(String token, String userId, String bookId) {
        HttpConnector cnctor = createConnector();
        cnctor.addParam("token", token);
        cnctor.addParam("userId", userId);
        cnctor.addParam("bookId", bookId);
        response = cnctor.request(ServerConfig.cloudPrintProvideUrl + "setautogetorder");
        String errorMsg;
        if (10000 != response.getCode()) {
            errorMsg = response.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "设置自动接单失败: " + response.getCode();
            }
        } else {
            // Preset so that bad JSON, ignored by the empty catch, returns this parse-error text.
            errorMsg = "设置自动接单: 解析错误";
            try {
                JSONObject jObj = new JSONObject(response.getData());
                int result = jObj.getInt("result");
                // -1 maps to a "cannot set twice" message, 1 to success as an empty string, and
                // any other value to a generic failure.
                if (result == -1) {
                    errorMsg = "不可重复设置自动接单";
                } else if (result == 1) {
                    errorMsg = "";
                } else {
                    errorMsg = "设置失败";
                }
            } catch (JSONException e) {
                // ignore
            }
        }
        return errorMsg;
    }


    /**
     * 取消自动接单
     *
     * @param token  登录用户Token
     * @param userId 用户id
     * @param bookId 帐簿id
     */
    public String cancelAutoGetOrder(String token, String userId, String bookId) {
        HttpConnector cnctor = createConnector();
        cnctor.addParam("token", token);
        cnctor.addParam("userId", userId);
        cnctor.addParam("bookId", bookId);
        response = cnctor.request(ServerConfig.cloudPrintProvideUrl + "cancelautogetorder");
        String errorMsg;
        if (10000 != response.getCode()) {
            errorMsg = response.getMessage();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "取消自动接单失败: " + response.getCode();
            }
        } else {
            // Preset so that bad JSON returns the parse-error text rather than null.
            errorMsg = "取消自动接单: 解析错误";
            try {
                JSONObject jObj = new JSONObject(response.getData());
                int result = jObj.getInt("result");
                // Only result 1 counts as success; unlike setAutoGetOrder there is no separate
                // duplicate case.
                if (result == 1) {
                    errorMsg = "";
                } else {
                    errorMsg = "取消自动接单失败";
                }
            } catch (JSONException e) {
                // ignore
            }
        }
        return errorMsg;
    }

}
