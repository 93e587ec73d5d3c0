// Stand-in for Tencent GDT action tracking: keeps its set id and the actions logged for a test to read.
package com.qq.gdt.action;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GDTAction {

    public static String userActionSetId;
    /** Logged actions in order: action type and its values (null when none were given). */
    public static final List<Map.Entry<String, JSONObject>> loggedActions = new ArrayList<>();

    public static void init(Context context, String actionSetId, String secretKey) {
        userActionSetId = actionSetId;
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        loggedActions.add(new AbstractMap.SimpleEntry<>(actionType, actionParam));
    }
}
