/*
 * One static map serves the whole process. addMap merges values and overwrites keys that are
 * already present, and entries stay until cleaMap is called.
 */
package com.project.purse.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the pending payment fields while the face check runs.
 */
public class FaceBean {

    private static final Map<String, String> map = new HashMap<>();

    public static void addMap(Map<String, String> values) {
        map.putAll(values);
    }

    public static Map<String, String> getMap() {
        return map;
    }

    public static void cleaMap() {
        map.clear();
    }
}
