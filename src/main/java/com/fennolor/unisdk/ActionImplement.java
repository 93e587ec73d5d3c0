/*
 * Contract for one named custom operation: getActionName() gives the name that callers match on,
 * and onAction() runs the operation with the SDK, three config maps, a string, the call's
 * parameters and a result callback, returning a string result.
 */
package com.fennolor.unisdk;

import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个自定义操作的实现，由UnisdkInterfacePlugin按getActionName查找
 */
public interface ActionImplement {

    String onAction(SDKBase sdk, Map<String, Param> spMap,
                    Map<String, Param> interactionParamMap,
                    Map<String, Param> basicParamMap, String jsonStr,
                    HashMap<String, String> params,
                    SDKInterface.CustomActionCallBack callBack);

    String getActionName();
}
