/*
 * Handles the submitUserInfo action: it reads role fields from the string parameter map, builds a
 * UserInfo and hands it to the SDK with a submission type. The work is posted to the UI thread, so
 * onAction returns an empty string at once. The outcome is neither returned nor reported through
 * callBack. Invalid input is only logged, and the submission is skipped.
 */
package com.fennolor.unisdk;

import android.util.Log;

import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Map;

public class ActionSubmitUserInfo implements ActionImplement {

    /* (non-Javadoc)
     * @see com.fennolor.unisdk.ActionImplement#onAction(com.fennolor.sdk.core.open.SDKBase, java.util.Map, java.util.Map, java.util.Map, java.lang.String, java.util.HashMap, com.fennolor.sdk.core.open.SDKInterface.CustomActionCallBack)
     */
    @Override
    public String onAction(final SDKBase sdk, Map<String, Param> spMap,
                           Map<String, Param> interactionParamMap,
                           Map<String, Param> basicParamMap, String jsonStr,
                           final HashMap<String, String> params,
                           SDKInterface.CustomActionCallBack callBack) {

        // params and sdk are read later on the UI thread, which is why both are declared final.
        SDKBase.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String submitType = params.get("type");
                // The type is mapped before any field is copied, so an unsupported type aborts
                // before a UserInfo is built.
                SDKBase.UserInfoType userInfoType = getUserInfoType(submitType);

                if (userInfoType == null) {
                    Log.e("ActionSubmitUserInfo", "the [" + submitType + "] type is not supported");
                    return;
                }

                UserInfo userInfo = new UserInfo();
                // level, roleId, roleName and zoneName are passed through as raw strings and may
                // be null when absent from params.
                userInfo.setLv(params.get("level"));
                userInfo.setRoleId(params.get("roleId"));
                userInfo.setRoleName(params.get("roleName"));
                // zoneId must be present and numeric; otherwise it logs and returns without submitting.
                try {
                    userInfo.setZoneId(Integer.parseInt(params.get("zoneId")));
                } catch (NumberFormatException e) {
                    Log.e("ActionSubmitUserInfo", "the zoneId [" + params.get("zoneId") + "] is not a number");
                    return;
                }
                userInfo.setZoneName(params.get("zoneName"));
                // The completion callback is empty, so nothing here observes when the submission
                // finishes.
                sdk.submitUserInfo(userInfoType, userInfo,
                        new SDKInterface.CompleteCallBack() {

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        });
        // This empty string is returned before the Runnable runs and says nothing about whether
        // the submission succeeded.
        return "";
    }

    /**
     * Null or empty input defaults to LOGIN; "login", "createRole" and "levelUp" map by exact,
     * case-sensitive match, and any other string, such as "Login", yields null.
     */
    private SDKBase.UserInfoType getUserInfoType(String typeString) {
        SDKBase.UserInfoType userInfoType = null;
        if (typeString == null || typeString.equals("")) {
            System.out.print("submitUserInfo:Type is empty, default with LOGIN");
            userInfoType = SDKBase.UserInfoType.LOGIN;
        } else if (typeString.equals("login")) {
            userInfoType = SDKBase.UserInfoType.LOGIN;
        } else if (typeString.equals("createRole")) {
            userInfoType = SDKBase.UserInfoType.CREATE_ROLE;
        } else if (typeString.equals("levelUp")) {
            userInfoType = SDKBase.UserInfoType.ROLE_LEVEL_CHANGE;
        }

        return userInfoType;
    }

    /* (non-Javadoc)
     * @see com.fennolor.unisdk.ActionImplement#getActionName()
     */
    @Override
    public String getActionName() {
        return "submitUserInfo";
    }

}
