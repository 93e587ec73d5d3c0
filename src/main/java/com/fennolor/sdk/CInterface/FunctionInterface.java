/*
 * Answers named action requests from a caller with string results, reading the app's own package
 * name and the list or count of installed applications through the static CInterface.mActivity.
 * action picks the handler by exact action name and hasHandler reports whether that name is one of
 * them. Each handler checks mActivity for null before use, so results depend on that field being
 * set first.
 */
package com.fennolor.sdk.CInterface;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public class FunctionInterface {
    /**
     * Matching is exact and case-sensitive; any other name returns an empty string. A null action
     * throws NullPointerException.
     */
    public static String action(String action, HashMap<String, String> param) {
        if (action.equals("bugly"))
            return buglyAction(action, param);
        else if (action.equals("getPackageName"))  // 获取包名
            return getPackageNameAction();
        else if (action.equals("getInstalledApps"))  // 获取APP信息
            return getInstalledAppsAction(param);
        else if (action.equals("getInstalledAppNum"))  // 获取APP数量
            return getInstalledAppsNumAction();
        return "";
    }

    /**
     * The param argument is unused. This returns true for exactly the four names that action
     * dispatches, so the two lists must change together.
     */
    public static boolean hasHandler(String action, HashMap<String, String> param) {
        if (action.equals("bugly"))
            return true;
        else if (action.equals("getPackageName"))
            return true;
        else if (action.equals("getInstalledApps"))
            return true;
        else if (action.equals("getInstalledAppNum"))
            return true;
        return false;
    }

    public static String buglyAction(String action, HashMap<String, String> param) {
        if (!action.equals("bugly")) return "";
        if (param.get("action").equals("setUserData")) {
            String key = param.get("userkey");
            String value = param.get("uservalue");
            if (CInterface.mActivity != null) {
            }
            return "";
        }
        return "";
    }

    public static String getPackageNameAction() {
        // With no activity set, the result is an empty string rather than null.
        if (CInterface.mActivity == null) return "";
        return CInterface.mActivity.getPackageName();
    }

    public static String getInstalledAppsAction(HashMap<String, String> param) {
        if (CInterface.mActivity != null) {
            try {
                String start = param.get("start");
                String end = param.get("end");
                // If start or end is missing, the method falls through to the empty string.
                // Non-numeric text throws NumberFormatException, which the catch below turns into
                // the same empty string.
                if (start != null && end != null) {
                    int startIndex = Integer.parseInt(start);
                    int endIndex = Integer.parseInt(end);
                    // The apps from index startIndex up to, not including, endIndex: package name and label each.
                    PackageManager pm = CInterface.mActivity.getPackageManager();
                    List<ApplicationInfo> apps = pm.getInstalledApplications(0);
                    JSONArray list = new JSONArray();
                    // Both bounds clip the range: start 5, end 20 and 12 apps give indices 5 to
                    // 11, so 7 entries. A start at or above end yields "[]".
                    for (int i = startIndex; i < endIndex && i < apps.size(); i++) {
                        JSONObject app = new JSONObject();
                        app.put("packageName", apps.get(i).packageName);
                        app.put("label", apps.get(i).loadLabel(pm).toString());
                        list.put(app);
                    }
                    return list.toString();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getInstalledAppsNumAction() {
        // With no activity set, this returns "0", a number, unlike the empty string the other
        // handlers return.
        if (CInterface.mActivity == null) return "0";
        return String.valueOf(CInterface.mActivity.getPackageManager().getInstalledApplications(0).size());
    }
}
