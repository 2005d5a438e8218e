/*
 * Builds "col=?" placeholder clauses from column names, and maps the column names found in such a
 * clause onto their argument values in an org.json JSONObject.
 */
package com.melvaren.lib.modservice.parser;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * selection子句工具类
 * 在带?占位符的selection与selectionArgs之间转换
 */
public class SqlSelectionUtils {

    /**
     * 把列名拼接成带占位符的子句
     *
     * @param columns 待拼接列名
     * @return "kw0=?,kw1=?..."
     */
    public static String buildPlaceholderClause(String[] columns) {
        if (columns == null) {
            return "";
        }

        StringBuilder builder = null;
        for (String column : columns) {
            if (builder == null) {
                builder = new StringBuilder();
            } else {
                builder.append(",");
            }

            // Columns are joined with commas, not AND: {"a","b"} gives "a=?,b=?". An empty or null
            // array gives "".
            builder.append(column).append("=?");
        }

        return builder == null ? "" : builder.toString();
    }

    /**
     * 将selection中的列名与selectionArgs按顺序组成JSONObject
     *
     * @param selectionWithPlaceholder selectionWithPlaceholder
     * @param selectionArgs            selectionArgs
     * @return JSONObject
     */
    public static JSONObject whereArgsToJson(String selectionWithPlaceholder, String[] selectionArgs) {
        JSONObject jsonObject = new JSONObject();
        if (TextUtils.isEmpty(selectionWithPlaceholder) || selectionArgs == null) {
            return jsonObject;
        }

        // Each match captures the word before "=?", allowing spaces around "=". For example, "name
        // = ? AND age=?" with the arguments {"Tom","3"} gives {"name":"Tom","age":"3"}.
        Pattern pattern = Pattern.compile("(\\w+)\\s*=\\s*\\?");
        Matcher matcher = pattern.matcher(selectionWithPlaceholder);

        for (String selectionArg : selectionArgs) {
            if (matcher.find()) {
                try {
                    jsonObject.put(matcher.group(1), selectionArg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Arguments left over once no placeholder remains are dropped. Placeholders
                // without an argument are ignored, and a repeated column keeps its last value.
                break;
            }
        }

        return jsonObject;
    }
}
