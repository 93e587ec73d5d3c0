/*
 * Checks and requests one runtime permission at a time and routes the answer to a callback. If the
 * permission is already held, requestPermissions answers at once. Otherwise it stores the
 * permission, its critical flag and the callback in the singleton, may show a rationale dialog,
 * and asks the system. The system result must then be passed to onRequestPermissionsResult, which
 * uses the stored callback once to report success, critical failure or plain failure.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fennolor.sdk.constant.StateCodeTags;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.List;

/**
 * 运行时权限：检查、申请（需要时先说明原因），结果由FennoLorSDK.handleRequestPermissionsResult转入
 */
public class ZLPermissionUtils {

    private static final String TAG = "ZLPermissionUtils";
    private static ZLPermissionUtils instance = null;

    /**
     * 权限对话框标题和确认按钮的字符串资源名
     */
    public String permission_title_request = "permission_title_request";
    /**
     * Both fields are public, so callers can point the dialog at other string resource names.
     */
    public String permission_btn_sure = "permission_btn_sure";

    /**
     * Pending request state. A second request made before the result arrives replaces the first,
     * so only the latest callback is answered.
     */
    private String mPermission = null;
    private boolean mIsCritical = false;
    private ZLGetPermissionCallBack mCallBack = null;

    public interface ZLGetPermissionCallBack {
        void onSuccess(String permission);

        void onFail(String permission);

        /**
         * 必需的权限被拒绝
         */
        void onCriticalPermissionFail(String permission);
    }

    public static ZLPermissionUtils getInstance() {
        if (instance == null) {
            synchronized (ZLPermissionUtils.class) {
                if (instance == null) {
                    instance = new ZLPermissionUtils();
                }
            }
        }
        return instance;
    }

    public boolean checkSelfPermission(Context context, String permission) {
        if (context == null) {
            LogUtil.LogE(TAG + " checkSelfPermission context is null!");
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限。已有权限直接回调onSuccess；系统建议说明原因时先弹出messageIds第一条说明
     */
    public void requestPermissions(final Activity activity, final String permission, List<String> messageIds,
                                   ZLGetPermissionCallBack callBack, boolean isCritical) {
        // A held permission is answered synchronously and leaves the pending state untouched.
        if (checkSelfPermission(activity, permission)) {
            callBack.onSuccess(permission);
            return;
        }
        mPermission = permission;
        mIsCritical = isCritical;
        mCallBack = callBack;
        // The rationale dialog needs at least one message id and a true
        // shouldShowRequestPermissionRationale. It cannot be cancelled, so the request continues
        // only through its button.
        if (messageIds != null && !messageIds.isEmpty()
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    .setCancelable(false)
                    .setTitle(getResourceString(permission_title_request))
                    .setMessage(getPermissionTipStr(getResourceString(messageIds.get(0))))
                    .setPositiveButton(getResourceString(permission_btn_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the same request code as the direct path, so both routes reach
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(activity, new String[]{permission},
                                    StateCodeTags.REQUEST_PERMISSION_REQUEST);
                        }
                    }).create().show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, StateCodeTags.REQUEST_PERMISSION_REQUEST);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores results with another request code, or ones arriving with no pending callback.
        if (requestCode != StateCodeTags.REQUEST_PERMISSION_REQUEST || mCallBack == null) {
            return;
        }
        ZLGetPermissionCallBack callBack = mCallBack;
        // Cleared before calling out, so a duplicate result cannot fire the callback twice and the
        // callback can safely start a new request.
        mCallBack = null;
        // Checks only the first grant result and reports the stored mPermission rather than the
        // permissions array. An empty result, as when the request is interrupted, counts as a
        // denial.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callBack.onSuccess(mPermission);
        } else if (mIsCritical) {
            callBack.onCriticalPermissionFail(mPermission);
        } else {
            callBack.onFail(mPermission);
        }
    }

    public String getResourceString(String name) {
        return FennoLorSDK.getResourceString(name);
    }

    /**
     * 提示语中的%s替换为应用名
     */
    public String getPermissionTipStr(String tip) {
        Context context = FennoLorSDK.getCurContext();
        // A null tip, a tip without %s, or a missing current context returns the tip unchanged.
        if (tip == null || context == null || !tip.contains("%s")) {
            return tip;
        }
        // The application label fills %s, so "%s needs storage" becomes the app's name followed by
        // needs storage.
        return String.format(tip, context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
