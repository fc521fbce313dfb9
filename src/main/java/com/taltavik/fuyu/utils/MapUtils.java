/*
 * Builds the canonical string that RSA.getSignParams signs.
 */
package com.taltavik.fuyu.utils;

import java.util.Map;
import java.util.TreeMap;

public class MapUtils {

    /** The text to sign: key=value pairs sorted by key, empty values left out, joined by '&'. */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String.compareTo, so upper case sorts before lower case and a
        // null key throws. For example, {b=2, a=1, c=""} gives "a=1&b=2", with values not
        // URL-encoded.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null || e.getValue().length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
