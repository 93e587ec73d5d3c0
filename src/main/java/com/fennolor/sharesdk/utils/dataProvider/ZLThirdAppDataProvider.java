/*
 * Reads an encoded config asset, decodes it and parses it as JSON, then returns the id and key
 * entry for the running app and a requested app type. getAppData drives the path: getTypeName
 * turns the numeric type into a key name, loadConfig reads the asset text, decodeConfig passes it
 * to Decoder, and parseConfig builds the JSON. The entry is then looked up under the package name
 * and after that under the type name. A failure on this path is logged and ends in a null return.
 * Nothing is cached, so each call reads the asset again.
 */
package com.fennolor.sharesdk.utils.dataProvider;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.fennolor.fileEncode.Decoder;
import com.fennolor.sharesdk.ZLThirdLogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLThirdAppDataProvider {

    /**
     * Asset path opened through the AssetManager; the content is read as text line by line before
     * it is decoded.
     */
    private static final String PROVIDER_FILE = "fennolor/sharesdk/data.bin";

    /**
     * These keys are used both inside each JSON entry and in the returned Bundle, so callers read
     * the result with these same constants.
     */
    public static final String BUNDLE_APPID = "appid";
    public static final String BUNDLE_APPKEY = "appkey";

    /**
     * 获取app配置信息（不同渠道id）
     *
     * @param context 上下文
     * @param appType app类型
     * @return {@link ZLThirdAppDataProvider#BUNDLE_APPID}获取appid；
     * {@link ZLThirdAppDataProvider#BUNDLE_APPKEY}获取appkey
     */
    public static Bundle getAppData(Context context, int appType) {
        if (context == null) {
            ZLThirdLogUtil.logE("getAppData context is null");
            return null;
        }
        // An unsupported type stops here before any asset I/O, and no log is written for this
        // case.
        String typeName = getTypeName(appType);
        if (typeName == null) {
            return null;
        }


        String data = loadConfig(context);
        if (data == null) {
            ZLThirdLogUtil.logE("load app data error");
            return null;
        }

        // The decoded text goes straight to the parser; a parse failure comes back as null and is
        // handled just below.
        JSONObject jsonObject = parseConfig(decodeConfig(data));

        if (jsonObject == null) {
            ZLThirdLogUtil.logE("parse app data error");
            return null;
        }

        Bundle bundle = new Bundle();
        try {
            // Expected layout is {packageName: {typeName: {appid, appkey}}}; a missing level or a
            // missing appid or appkey throws JSONException, so a Bundle is returned only when both
            // strings were found.
            JSONObject appData = jsonObject.getJSONObject(context.getPackageName())
                    .getJSONObject(typeName);
            bundle.putString(BUNDLE_APPID, appData.getString(BUNDLE_APPID));
            bundle.putString(BUNDLE_APPKEY, appData.getString(BUNDLE_APPKEY));
        } catch (JSONException e) {
            e.printStackTrace();
            ZLThirdLogUtil.logE("load " + typeName + " data error");
            return null;
        }

        return bundle;
    }

    /**
     * 获取json配置
     */
    private static String loadConfig(Context context) {
        if (context == null) {
            ZLThirdLogUtil.logE("loadConfig context is null");
            return null;
        }
        AssetManager assetManager = context.getResources().getAssets();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder builder = new StringBuilder();
        try {
            inputStream = assetManager.open(PROVIDER_FILE);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            // readLine strips line terminators and the lines are appended with no separator, so
            // the decoder receives one continuous string.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Each reader is closed in its own try block, outermost first, so a failure closing
            // one still lets the next be closed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * 解密
     */
    private static String decodeConfig(String data) {
        return Decoder.decode(data);
    }

    /**
     * 解析转为jSONObject
     */
    private static JSONObject parseConfig(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * 根据app类型 获取json文件中的Key名称
     *
     * @param type app类型
     * @return Key名称，不支持的类型返回null
     */
    private static String getTypeName(int type) {
        String typeName = null;
        // Ten codes map to key names and the codes are not contiguous; an unlisted code such as
        // 1007 falls to default and yields null, which makes getAppData return null.
        switch (type) {
            case 1001:
                typeName = "qq";
                break;
            case 1002:
                typeName = "wechat";
                break;
            case 1012:
                typeName = "line";
                break;
            case 1004:
                typeName = "facebook";
                break;
            case 1005:
                typeName = "googleplay";
                break;
            case 1006:
                typeName = "vk";
                break;
            case 1003:
                typeName = "weibo";
                break;
            case 1013:
                typeName = "instagram";
                break;
            case 1014:
                typeName = "twitter";
                break;
            case 1017:
                typeName = "kakao";
                break;
            default:
                break;
        }
        return typeName;
    }
}
