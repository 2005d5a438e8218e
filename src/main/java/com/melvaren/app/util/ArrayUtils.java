/*
 * Reverses an object array in place, because Arrays.asList returns a list view backed by that same
 * array.
 */
package com.melvaren.app.util;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;

/**
 * Array 工具类
 */
public class ArrayUtils {

    /**
     * 数组倒序
     *
     * @param array 需要倒序的数组
     */
    public static void reverseArray(@NonNull Object[] array) {
        Collections.reverse(Arrays.asList(array));
    }

}
