/*
 * Sends book catalog changes to endpoints under ServerConfig.shopUrl. There are nine methods: add,
 * modify and delete for categories, units and specs. Each one builds a request with bid and token
 * plus either the value itself or, for deletes, its bindId. It runs the request synchronously and
 * stores the reply in the response field from BaseRequest. Each maps the reply into a new
 * SmallShopResult the same way: success when the status is "success", otherwise the server's
 * message.
 */
package com.melvaren.useragent.api;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.RequestBuilder;
import com.melvaren.useragent.result.SmallShopResult;

public class SmallShopCatalogRequest extends BaseRequest {

    /**
     * Adds a category by its value. If the reply is null, the result is returned as newly
     * constructed, with success and message left at their defaults.
     */
    public SmallShopResult addCategory(String bookId, String token, String category) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bid", bookId);
        builder.addParam("token", token);
        builder.addParam("category", category);
        // Paths are appended with no separator, so shopUrl must end in a slash.
        response = builder.execute(ServerConfig.shopUrl + "category/add");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            // Only the exact status "success" counts as success. Any other status, including null,
            // is a failure.
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                // On failure only the message is copied into the result. The server's code is not
                // copied.
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * Sends the category value to category/modify. Its handling of null and failed replies matches
     * addCategory.
     */
    public SmallShopResult modifyCategory(String bookId, String token, String category) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bid", bookId);
        builder.addParam("token", token);
        builder.addParam("category", category);
        response = builder.execute(ServerConfig.shopUrl + "category/modify");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * Deletes are addressed by bindId, not by the value. The result handling matches the add and
     * modify methods.
     */
    public SmallShopResult deleteCategory(String bookId, String token, String bindId) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bid", bookId);
        builder.addParam("token", token);
        builder.addParam("bindId", bindId);
        response = builder.execute(ServerConfig.shopUrl + "category/del");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * Posts the unit value to unit/add. It maps the reply exactly as addCategory does.
     */
    public SmallShopResult addUnit(String bookId, String token, String unit) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bid", bookId);
        builder.addParam("token", token);
        builder.addParam("unit", unit);
        response = builder.execute(ServerConfig.shopUrl + "unit/add");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * Posts the unit value to unit/modify. A null reply leaves the result at its defaults.
     */
    public SmallShopResult modifyUnit(String bookId, String token, String unit) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bid", bookId);
        builder.addParam("token", token);
        builder.addParam("unit", unit);
        response = builder.execute(ServerConfig.shopUrl + "unit/modify");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * Removes a unit by bindId through unit/del.
     */
    public SmallShopResult deleteUnit(String bookId, String token, String bindId) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bid", bookId);
        builder.addParam("token", token);
        builder.addParam("bindId", bindId);
        response = builder.execute(ServerConfig.shopUrl + "unit/del");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * The spec value is sent under the param name "spec".
     */
    public SmallShopResult addSpec(String bookId, String token, String specification) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bid", bookId);
        builder.addParam("token", token);
        builder.addParam("spec", specification);
        response = builder.execute(ServerConfig.shopUrl + "spec/add");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * Posts the spec value to spec/modify. It maps the reply exactly as the other catalog methods
     * do.
     */
    public SmallShopResult modifySpec(String bookId, String token, String specification) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bid", bookId);
        builder.addParam("token", token);
        builder.addParam("spec", specification);
        response = builder.execute(ServerConfig.shopUrl + "spec/modify");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * Removes a spec by bindId through spec/del. This completes the add, modify and delete trio
     * for specs.
     */
    public SmallShopResult deleteSpec(String bookId, String token, String bindId) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bid", bookId);
        builder.addParam("token", token);
        builder.addParam("bindId", bindId);
        response = builder.execute(ServerConfig.shopUrl + "spec/del");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

}
