/*
 * Routes a named custom SDK call to the first registered ActionImplement whose getActionName()
 * equals the name, passes every argument through, and returns that implementation's string.
 */
package com.fennolor.unisdk;

import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义操作插件：按名称找到对应的ActionImplement执行，没有对应实现时返回null
 */
public class UnisdkInterfacePlugin {

    private static final List<ActionImplement> actionList = new ArrayList<ActionImplement>();

    static {
        actionList.add(new ActionSubmitUserInfo());
    }

    public static String onCustomAction(SDKBase sdk, Map<String, Param> initConfig,
                                        Map<String, Param> loginConfig, Map<String, Param> payConfig,
                                        String functionName, HashMap<String, String> params,
                                        SDKInterface.CustomActionCallBack callBack) {
        for (ActionImplement action : actionList) {
            // A null functionName matches nothing and the method returns null, provided every
            // action name is non-null.
            if (action.getActionName().equals(functionName)) {
                // Arguments pass by position: initConfig, loginConfig and payConfig fill spMap,
                // interactionParamMap and basicParamMap, and functionName fills the jsonStr slot.
                return action.onAction(sdk, initConfig, loginConfig, payConfig, functionName, params, callBack);
            }
        }
        return null;
    }
}
