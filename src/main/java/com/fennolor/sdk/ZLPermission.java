/*
 * Queues runtime permission requests for one Activity and leads each through a fixed series of
 * steps: an explanatory dialog, then the system prompt, then a retry dialog or a dialog that opens
 * the app's settings page. GetPermission adds a request to the queue, and _GetPermission starts it
 * only when no request is current, so each instance runs at most one request at a time. After each
 * system prompt returns, the host must call the static no-argument OnRequestPermissionsResult.
 * Every live instance then re-checks its current permission and chooses the next step. Outcomes
 * for requests flagged as native go to the JNI-declared OnRequestPermissionsResult(boolean,
 * String).
 */
package com.fennolor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

public class ZLPermission {

    /**
     * Holds the four texts of one dialog. A null or empty cancel text leaves the dialog with only
     * its confirm button.
     */
    public static class AlterDialogStr {
        private String m_Title = null;
        private String m_Content = null;
        private String m_ConfirmButtonStr = null;
        private String m_CancelButtonStr = null;

        public AlterDialogStr(String title, String content, String strConfirmButton, String strCancelButton)
        {
            this.m_Title = title;
            this.m_Content = content;
            this.m_ConfirmButtonStr = strConfirmButton;
            this.m_CancelButtonStr = strCancelButton;
        }

        public final String GetTitle() {
            return this.m_Title;
        }
        public final String GetContent() {
            return this.m_Content;
        }
        public final String GetConfirmButtonStr () {
            return this.m_ConfirmButtonStr;
        }
        public final String GetCancelButtonStr() {
            return this.m_CancelButtonStr;
        }
    }

    /**
     * State of one queued request. m_IsFirstReq is true while the next system-prompt result is to
     * be handled as a first answer. m_IsNativeReq decides whether outcomes reach the native
     * callback.
     */
    private class OneRequest {
        private boolean m_IsFirstReq = false;
        private boolean m_IsNativeReq = false;
        private String m_PermissionStr = null;
        private boolean m_IsCritical = false;
        private List<AlterDialogStr> m_AlterDialogStrList = null;

        public OneRequest (boolean isNativeReq, String permissionStr, boolean isCritical, List<AlterDialogStr> alterdialogStrList) {
            this.m_IsNativeReq = isNativeReq;
            this.m_PermissionStr = permissionStr;
            this.m_IsCritical = isCritical;
            this.m_AlterDialogStrList = alterdialogStrList;
        }

        public final boolean IsFirstReq() {
            return this.m_IsFirstReq;
        }
        public void SetFirstReq(boolean isFirstReq) {
            this.m_IsFirstReq = isFirstReq;
        }
        public final boolean IsNativeReq() { return this.m_IsNativeReq; }
        public final String GetPermissionStr() {
            return this.m_PermissionStr;
        }
        public final boolean IsCritical() {
            return this.m_IsCritical;
        }
        /**
         * Callers use index 0 for the first explanatory dialog, 1 for the settings dialog and 2
         * for the retry dialog. An index at or past the list size yields null.
         */
        public final AlterDialogStr GetAlterDialogStr(int reqId) {
            if (reqId >= m_AlterDialogStrList.size()) return null;
            return m_AlterDialogStrList.get(reqId);
        }
    }

    /**
     * Registers the instance in the static weak map, so the static OnRequestPermissionsResult can
     * reach it without the host keeping a list.
     */
    public ZLPermission(Activity act) {
        m_Activity = act;
        m_instanceMap.put(this, true);
    }

    private static WeakHashMap<ZLPermission,Boolean> m_instanceMap = new WeakHashMap<ZLPermission,Boolean>();

    //Forwards the result to every live instance; the weak map drops collected ones.
    public static void OnRequestPermissionsResult() {
        Log.i("ZLPermission", "OnRequestPermissionsResult");
        // The call carries no request code or grant array, so each instance reads the permission
        // state again itself.
        Set<ZLPermission> vInstance = m_instanceMap.keySet();
        for (ZLPermission instance : vInstance) {
            if (instance != null)
                instance.OnRequestPermissionsResultInner();
        }
    }

    /**
     * Moves the current request on after a system prompt. A request in its second round
     * (IsFirstReq false) ends with whatever CheckSelfPermission now reports. In the first round, a
     * grant ends the request, and a denial moves it to the second round. Example: a critical
     * request that is denied while a rationale is still allowed goes to dialog 2. That dialog's
     * confirm resets it to the first round, so the request loops until it is granted or cancelled.
     */
    private void OnRequestPermissionsResultInner() {
        if (m_CurrRequest != null) {
            String permissionStr = m_CurrRequest.GetPermissionStr();
            Log.i("ZLUtility", "OnRequestPermissionsResult: " + permissionStr + " " + m_CurrRequest.IsFirstReq());
            if (m_CurrRequest.IsFirstReq() == false) {
                if (m_CurrRequest.IsNativeReq()) {
                    boolean requestResult = CheckSelfPermission(permissionStr);
                    OnRequestPermissionsResult(requestResult, permissionStr);
                }
                // Non-native requests are cleared here without any callback.
                m_CurrRequest = null;
            }
            else {
                boolean granted = CheckSelfPermission(permissionStr);
                if (granted) {
                    if (m_CurrRequest.IsNativeReq()) {
                        OnRequestPermissionsResult(true, permissionStr);
                    }
                    m_CurrRequest = null;
                }
                else {
                    // The request is marked as second round before any dialog shows, so the result
                    // of a non-critical retry is treated as final.
                    m_CurrRequest.SetFirstReq(false);
                    // After a denial, false usually means the system will not prompt again, for
                    // example after "don't ask again", so only the settings page is offered.
                    boolean check = ShouldShowRequestPermissionRationale(permissionStr);
                    if (!check) {
                        OneRequest request = m_CurrRequest;
                        AlterDialogStr dialogStr = m_CurrRequest.GetAlterDialogStr(1);
                        ShowAppDetailSettingAlterDialogInner(request.IsNativeReq(), permissionStr, request.IsCritical(), dialogStr.GetTitle(), dialogStr.GetContent(), dialogStr.GetConfirmButtonStr(), dialogStr.GetCancelButtonStr());
                    }
                    else
                    {
                        OneRequest request = m_CurrRequest;
                        AlterDialogStr dialogStr = m_CurrRequest.GetAlterDialogStr(2);
                        _RequestPermissons(request.IsNativeReq(), permissionStr, request.IsCritical(), dialogStr.GetTitle(), dialogStr.GetContent(), dialogStr.GetConfirmButtonStr(), dialogStr.GetCancelButtonStr());
                    }
                }
            }
        }

        // While the request is still pending _GetPermission just returns -1; once it has ended, or
        // when there was none, it starts the next queued one.
        _GetPermission();
    }

    private Activity m_Activity = null;
    /**
     * Fixed request code passed to requestPermissions; the result path here never compares it.
     */
    private static final int MY_PERMISSIONS_REQUEST = 410;
    /**
     * Waiting requests in arrival order. m_CurrRequest holds the one in progress and is null when
     * there is none.
     */
    private Queue<OneRequest> requestQueue = new LinkedList<OneRequest>();
    private OneRequest m_CurrRequest = null;

    /**
     * Offers to open the app's settings page. Confirm on a critical request keeps it current and
     * back in its first round, so the next OnRequestPermissionsResult checks it again. On a
     * non-critical request, confirm ends the request and starts the next one. Native requests are
     * reported as not granted at this point either way.
     */
    private void ShowAppDetailSettingAlterDialogInner(boolean isNativeReq, String permissionStr, boolean isCritical, String title, String content, String strConfirmButton, String strCancelButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title).setMessage(content);

        builder.setPositiveButton(strConfirmButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isCritical) {
                    m_CurrRequest.SetFirstReq(true);
                }
                else {
                    m_CurrRequest = null;
                    _GetPermission();
                }
                GetAppDetailSettingIntent();
                if (isNativeReq) {
                    OnRequestPermissionsResult(false, permissionStr);
                }
            }
        });
        if (strCancelButton != null && !strCancelButton.isEmpty())
            builder.setNegativeButton(strCancelButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (isNativeReq) {
                        OnRequestPermissionsResult(false, permissionStr);
                    }

                    if (isCritical) {
                        m_CurrRequest.SetFirstReq(true);
                    }
                    // Cancel ends the request, critical or not, as no prompt is left to answer it.
                    m_CurrRequest = null;
                    _GetPermission();
                }
            });
        // Back presses and outside taps cannot dismiss the dialog, so one of its buttons always
        // runs and moves the queue on.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns -1 when a request is already current and leaves the new one queued. Otherwise it
     * returns 0 and starts the head of the queue, if any, with dialog 0. The first-round flag is
     * set before that dialog, so the first system result is read as a first answer.
     */
    private int _GetPermission() {
        int result = 0;
        if (m_CurrRequest != null) {
            String permissionStr = m_CurrRequest.GetPermissionStr();

            result = -1;
            System.out.println("Wait currRequest to finish  " + permissionStr);
        }
        else {
            OneRequest nextRequest = requestQueue.poll();
            if (nextRequest != null) {
                m_CurrRequest = nextRequest;
                nextRequest.SetFirstReq(true);
                AlterDialogStr dialogStr = nextRequest.GetAlterDialogStr(0);
                _RequestPermissons(nextRequest.IsNativeReq(), nextRequest.GetPermissionStr(), nextRequest.IsCritical(), dialogStr.GetTitle(), dialogStr.GetContent(), dialogStr.GetConfirmButtonStr(), dialogStr.GetCancelButtonStr());
            }
        }
        return result;
    }

    /**
     * Posts the request to the UI thread. The result reaches the Activity's own callback, which
     * must forward it to the static OnRequestPermissionsResult for this class to continue.
     */
    private void _RealRequestPermissons(String permissionstr) {
        final Activity theActivity = m_Activity;
        final String thePermissionstr = permissionstr;
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(theActivity, new String[]{thePermissionstr}, MY_PERMISSIONS_REQUEST);
            }
        });

    }

    /**
     * Shows an explanatory dialog before the system prompt. Confirm on a critical request resets
     * it to the first round, so a later denial again leads to a retry or settings dialog. Cancel
     * reports denial for native requests, ends the request and starts the next one.
     */
    private void _RequestPermissons(boolean isNativeReq, String permissionstr, boolean isCritical, String title, String content, String confirmButtonStr, String cancelButtonStr) {
        final String permissionStr = permissionstr;
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title).setMessage(content);

        builder.setPositiveButton(confirmButtonStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isCritical) {
                    m_CurrRequest.SetFirstReq(true);
                }
                _RealRequestPermissons(permissionStr);
            }
        });
        if (cancelButtonStr != null && !cancelButtonStr.isEmpty())
            builder.setNegativeButton(cancelButtonStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (isCritical) {
                        m_CurrRequest.SetFirstReq(true);
                    }
                    if (isNativeReq) {
                        OnRequestPermissionsResult(false, permissionStr);
                    }
                    m_CurrRequest = null;
                    _GetPermission();
                }
            });
        builder.setCancelable(false);//拒绝提示框，点击空白区域不允许返回，只能点确定
        builder.show();
    }

    /**
     * Below API 23, permissions are granted at install, so the method returns true. From API 23
     * on, apps targeting 23 or higher use the runtime check. Apps with an older target use
     * PermissionChecker, which also honours a permission revoked through app ops. Any exception,
     * such as a failed package lookup, yields false.
     */
    public boolean CheckSelfPermission(String permissionstr) {
        Context context = m_Activity.getApplicationContext();
        boolean requestResult = false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            int targetSdkVersion = ai.targetSdkVersion;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//大于等于23的版本
                if (targetSdkVersion >= Build.VERSION_CODES.M) {//如果targetSDK的版本大于等于23，
                    int result = ContextCompat.checkSelfPermission(context, permissionstr);
                    if (result != PackageManager.PERMISSION_GRANTED) {//没有许可权
                        return requestResult;
                    }
                } else {
                    int result = PermissionChecker.checkSelfPermission(context, permissionstr);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return requestResult;
                    }
                }
            }
            requestResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestResult;
    }

    /**
     * Opens this app's details page in system settings. FLAG_ACTIVITY_NEW_TASK is needed because
     * the activity starts from the application context, not the Activity. API 9 and later use the
     * settings action with a package URI. Earlier releases address the settings component directly
     * and pass the package name as an extra.
     */
    public void GetAppDetailSettingIntent()
    {
        Context context = m_Activity.getApplicationContext();
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    /**
     * Non-critical overload; the list is indexed as GetAlterDialogStr expects.
     */
    public int GetPermission(boolean isNativeReq, String permissionstr, List<AlterDialogStr> alterdialogStrList) {
        return GetPermission(isNativeReq, permissionstr, false, alterdialogStrList);
    }

    /**
     * Packs the three dialogs in the order first prompt, settings, retry.
     */
    public int GetPermission(boolean isNativeReq, String permissionstr, boolean isCritical, AlterDialogStr dialogStr1, AlterDialogStr dialogStr2, AlterDialogStr dialogStr3) {
        List<AlterDialogStr> dialogStrList = new ArrayList<AlterDialogStr>();
        dialogStrList.add(dialogStr1);
        dialogStrList.add(dialogStr2);
        dialogStrList.add(dialogStr3);
        return GetPermission(isNativeReq, permissionstr, isCritical, dialogStrList);
    }

    /**
     * Returns 0 when the queue head starts now, which is this request if none was waiting, and -1
     * when another request is still in progress.
     */
    public int GetPermission(boolean isNativeReq, String permissionstr, boolean isCritical, List<AlterDialogStr> alterdialogStrList) {
        OneRequest request = new OneRequest(isNativeReq, permissionstr, isCritical, alterdialogStrList);
        requestQueue.offer(request);
        return _GetPermission();
    }

    /**
     * Returns false when there is no Activity. The system also returns false before the first
     * prompt and after the user chose not to be asked again.
     */
    public boolean ShouldShowRequestPermissionRationale(String permissionstr)
    {
        boolean result = false;
        Activity activity = m_Activity;
        if(activity != null){
            result = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionstr);
        }
        return result;
    }

    /**
     * Always non-critical, so confirm clears whatever request is current and starts the next
     * queued one.
     */
    public void ShowAppDetailSettingAlterDialog(boolean isNativeReq, String permissionStr, String titletext, String contentText, String confirmtext, String cancelText)
    {
        ShowAppDetailSettingAlterDialogInner(isNativeReq, permissionStr,false, titletext, contentText, confirmtext, cancelText);
    }

    /**
     * Implemented in native code through JNI. It is called only for requests flagged isNativeReq,
     * and gets true only when CheckSelfPermission reports a grant.
     */
    public static native void OnRequestPermissionsResult(boolean isGranted, String permissionstr);
}
