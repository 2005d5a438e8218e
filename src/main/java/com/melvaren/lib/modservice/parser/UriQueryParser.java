/*
 * Splits a Uri's query into a key-value map after removing all spaces. "a=1&b&c=2=3" gives a→1,
 * b→"" and c→"", because a part that does not split into exactly two pieces keeps only its key
 * with an empty value. A null query yields an empty map.
 */
package com.melvaren.lib.modservice.parser;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UriQueryParser {

    public static Map<String, String> parseQuery(Uri uri) {
        Map<String, String> result = new HashMap<>();
        String query = uri.getQuery();
        if (query == null) {
            return result;
        }
        query = query.replace(" ", "");
        String[] qArray = query.split("&");
        if (qArray == null || qArray.length == 0) {
            return result;
        }
        for (String param : qArray) {
            String[] qValue = param.split("=");
            if (qValue != null && qValue.length == 2) {
                result.put(qValue[0], qValue[1]);
                continue;
            }
            //缺省值
            if (qValue != null && qValue.length > 0 && !"".equals(qValue[0])) {
                result.put(qValue[0], "");
            }
        }
        return result;
    }

}
