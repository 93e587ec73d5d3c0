/*
 * Converts between org.json values, Java maps and lists, and "key=value" text. Failures are logged
 * through LogUtil and give back an empty or partly filled result instead of throwing. The one-key
 * parseJson goes through the one-argument parseJson to getStringMap, so every value comes back as
 * its string or JSON text. The toJsonString overloads go the other way, from a list or map to JSON
 * text.
 */
package com.fennolor.sdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	/**
	 * TAG is joined to messages with no separator, and LogUtil adds its own log tag.
	 */
	private static final String TAG = JSONUtil.class.getSimpleName();
	
	/**
	 * 将指定的字符串分割解析成json格式
	 * @param string 待解析的字符串  格式举例  channelid=1&token=11
	 * @param split 指定的分割标志(正则表达式)，举例 &
	 * @return JSON对象
	 */
	public static JSONObject splitString2Json(String string, String split){
		
		JSONObject jsonObj = new JSONObject();
		
		// Empty input gives an empty object, never null.
		if (StringUtil.isEmpty(string) || StringUtil.isEmpty(split)) {
			LogUtil.LogE(TAG +  "splitString2Json string or split is null !");
			return jsonObj;
		}
		try {
			// The limit of -1 keeps trailing empty segments, so "a=1&&" gives "a=1", "" and "".
			// The split argument is a regex, so a "|" separator must be escaped.
			String[] strAry = string.split(split, -1);
			for (int j = 0; j < strAry.length; j++) {
				// A segment with no '=', such as an empty one, is skipped.
				if (!strAry[j].contains("=")) {
					continue;
				}
				// Only the first piece is used as the key: "a=" maps a to "" and "=x" maps "" to
				// "x". A repeated key keeps its last value.
				String[] tmpAry = strAry[j].split("=");
				// The value is everything after the first '=', so "token=a=b" maps token to "a=b".
				jsonObj.put(tmpAry[0], strAry[j].substring(tmpAry[0].length()+1));				
			}
		} catch (Exception e) {
			// Pairs put before the failure stay in the returned object.
			e.printStackTrace();
			LogUtil.LogE(TAG +  "splitString2Json Exception", e);
		}
		
		return jsonObj;
	}

	/**
	 * 解析指定字符串的到相关的jsonObj
	 *
	 * @param jsonString 待解析的json字符串
	 * @return 返回存储json字符串的map对象
	 */
	public static Map<String, String> parseJson(String jsonString) {

		return getStringMap(jsonString);
	}

	/**
	 * 解析指定字符串
	 *
	 * @param jsonString 待解析的json字符串
	 * @return 返回存储json字符串的map对象
	 */
	public static Map<String, String> getStringMap(String jsonString) {

		Map<String, String> returnMap = new HashMap<String, String>();
		
		// null and "" both give an empty map.
		if (jsonString == null || jsonString.equals("")) {
			LogUtil.LogE(TAG +  "getStringMap json is empty !");
			return returnMap;
		}
		
		try {

			// Text that is not an object, such as "[1]", throws here and yields an empty map.
			JSONObject dataJson = new JSONObject(jsonString);

			Iterator<?> keyIter = dataJson.keys();
			while (keyIter.hasNext()) {
				String key = (String) keyIter.next();
				// Nested values come back as JSON text, so {"a":{"b":1}} maps a to {"b":1}, and
				// the number 5 becomes "5".
				String value = dataJson.get(key).toString();
				returnMap.put(key, value);
			}
		} catch (JSONException e) {			
			e.printStackTrace();
			LogUtil.LogE(TAG +  "getStringMap JSONException", e);
		} 
		return returnMap;
	}

	/**
	 * 解析json字符串
	 *
	 * @param jsonString json格式字符串
	 * @return 返回字符串列表
	 */
	public static List<String> getStringList(String jsonString) {

		List<String> returnList = new ArrayList<String>();
		
		if (StringUtil.isEmpty(jsonString)) {
			LogUtil.LogE(TAG +  "getStringList json is empty !");
			return returnList;
		}
		
		try {
			// Non-array text such as "{}" throws here and yields an empty list.
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				returnList.add(array.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.LogE(TAG +  "getStringList JSONException", e);
		}
		
		return returnList;
	}
	
	
	
	/**
	 * 将指定的list列表拼接成json字符串
	 *
	 * @param list 待解析的list列表
	 * @return 返回json字符串
	 */
	public static String toJsonString(List<String> list) {
		
		JSONArray jsonArray = new JSONArray();
		// A null or empty list gives "[]".
		if (list != null && !list.isEmpty()) {
			for (String ele : list) {			
				jsonArray.put(ele);
			}
		}	
		
		return jsonArray.toString();
	}
	
	/**
	 * 将指定map列表拼接成json字符串
	 *
	 * @param map 待解析的map列表
	 * @return 返回json字符串
	 */
	public static String toJsonString(Map<String, String> map) {
		
		JSONObject jsonObject = new JSONObject();		
		// A null or empty map gives "{}".
		if (map != null && !map.isEmpty()) {
			try {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					jsonObject.put(entry.getKey(), entry.getValue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.LogE(TAG + "toJsonString JSONException", e);
			}
		}
		
		return jsonObject.toString();
	}

	/**
	 * 解析json字符串中的指定信息
	 *
	 * @param beResolve 待解析的字符串
	 * @param outKey    字符串中的key
	 * @return 返回key对应的值
	 */
	public static String parseJson(String beResolve, String outKey) {
		// The same null comes back for empty input, unparseable text and a missing key, so callers
		// cannot tell these apart.
		String result = null;
		if (StringUtil.isEmpty(beResolve) || StringUtil.isEmpty(outKey)) {
			return result;
		} else {
			Map<String, String> map = parseJson(beResolve);
			result = map.get(outKey);
		}
		return result;
	}
}
