/*
 * Builds a one-line order summary from manifest transactions. It collects distinct product names
 * in first-seen order, appends at most three after a fixed prefix, and adds "..." when there are
 * more. For example, names A, B, A, C, D give distinct A, B, C, D and the text prefix +
 * "A,B,C...". A null list returns an empty string, and an empty list returns just the prefix.
 */
package com.melvaren.lib.modservice.parser;

import com.melvaren.lib.modcore.model.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于生成单据商品摘要
 */

public class ProductSummaryBuilder {

    public static String buildProductSummary(List<Manifest.ManifestTransaction> transactions) {
        String summary = "";
        if (transactions == null) {
            return summary;
        }
        // 对商品名称去重
        List<String> productNames = new ArrayList<>();
        String tempName = null;
        for (Manifest.ManifestTransaction transaction : transactions) {
            tempName = transaction.getProductName();
            if (!productNames.contains(tempName)) {
                productNames.add(tempName);
            }
        }
        StringBuilder builder = null;
        builder = new StringBuilder();
        builder.append("此单商品包括");
        if (productNames.size() > 0) {
            builder.append(productNames.get(0));
        }
        if (productNames.size() > 1) {
            builder.append(",");
            builder.append(productNames.get(1));
        }

        if (productNames.size() > 2) {
            builder.append(",");
            builder.append(productNames.get(2));
        }

        if (productNames.size() > 3) {
            builder.append("...");
        }
        summary = builder.toString();
        return summary;
    }

}
