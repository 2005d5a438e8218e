package com.melvaren.lib.common.strings;

import java.util.Collection;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 将一个集合的字符串按照分隔符拼接起来
     *
     * @param delimiter 分隔符
     * @param strings   集合
     * @return 拼接后的字符串
     */
    public static String join(String delimiter, Collection<String> strings) {
        // An empty collection yields "" and a null collection throws NullPointerException at the
        // loop. A null element is appended as the text "null".
        StringBuilder sb = new StringBuilder();
        for (String string : strings) {
            sb.append(string).append(delimiter);
        }
        if (sb.length() > 0) {
            // 去掉末尾多余的分隔符（null分隔符被追加为"null"）
            sb.setLength(sb.length() - String.valueOf(delimiter).length());
        }
        return sb.toString();
    }

    /**
     * 判断字符串是否为空
     * 当<code>string</code>为<code>null</code>或空字符串的时候返回true.
     *
     * @param string 待判断的字符串
     * @return 判断结果
     */
    public static boolean isEmpty(String string) {
        // Only null and "" count as empty. A string of spaces such as " " does not.
        return string == null || "".equals(string);
    }

    /**
     * 判断字符串是否不为空
     * 当<code>string</code>为<code>null</code>或空字符串的时候返回false.
     *
     * @param string 待判断的字符串
     * @return 判断结果
     */
    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }
}
