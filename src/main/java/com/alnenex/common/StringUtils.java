/*
 * Small string helpers: a blank check that counts whitespace-only text as empty, and Guava-based
 * conversion between string lists and comma-separated text.
 */
package com.alnenex.common;

import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;

public class StringUtils {
    public static boolean isEmpty(String str) {
        if (str == null) {
            return true;
        }
        return TextUtils.isEmpty(str.trim());
    }

    public static boolean isEmpty(CharSequence str) {
        if (str == null) {
            return true;
        }
        return isEmpty(str.toString());
    }

    public static String toCommaSeparatedString(List<String> list) {
        // Null entries are skipped: ["a", null, "b"] gives "a,b".
        return Joiner.on(",").skipNulls().join(list);
    }

    public static List<String> fromCommaSeparatedString(String list) {
        // Pieces are trimmed and empty ones dropped: " a, ,b" gives ["a", "b"].
        return Lists.newArrayList(Splitter
                .on(",").omitEmptyStrings().trimResults().split(list));
    }
}
