/*
 * Loads one JSON asset and splits it into an app id and three parameter maps, leaving the parsing
 * of each map's section to subclasses. readConfig must run before the getters return anything but
 * the empty defaults; SDKBase.init calls it on each init. Any failure is logged, and values
 * assigned before the failure are kept.
 */
package com.fennolor.sdk.core.config;

import android.content.Context;

import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取assets中的渠道配置JSON：appId为游戏ID，channelInitParams、channelLoginParams、channelPayParams
 * 分别交给渠道的readChannelInitParams、readChannelLoginParams、readChannelPayParams解析
 */
public abstract class ConfigReader {

	private static final String TAG = ConfigReader.class.getSimpleName();

	public static final String CONFIG_FILE = "fennolor/channel_config.json";

	protected Context mContext;

	private String appId = "";
	private Map<String, Param> initParams = new HashMap<String, Param>();
	private Map<String, Param> loginParams = new HashMap<String, Param>();
	private Map<String, Param> payParams = new HashMap<String, Param>();

	public ConfigReader(Context context) {
		this.mContext = context;
	}

	/**
	 * 读取配置，出错时记录日志，未读到的部分保持为空
	 */
	public void readConfig() {
		InputStream is = null;
		try {
			is = mContext.getAssets().open(CONFIG_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies the whole stream in 1024-byte chunks; read returns -1 only at end of stream.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoded as UTF-8 only after all bytes are in, so a multi-byte character split across
			// two chunks still decodes.
			JSONObject config = new JSONObject(out.toString("UTF-8"));
			// Assigned one after another: if the pay section is missing, appId, init and login
			// params keep their new values while pay params keep their previous ones.
			appId = config.getString("appId");
			initParams = readChannelInitParams(config.getJSONObject("channelInitParams"));
			loginParams = readChannelLoginParams(config.getJSONObject("channelLoginParams"));
			payParams = readChannelPayParams(config.getJSONObject("channelPayParams"));
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "readConfig " + CONFIG_FILE + " error: " + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getAppId() {
		return appId;
	}

	public Map<String, Param> getInitParams() {
		return initParams;
	}

	public Map<String, Param> getLoginParams() {
		return loginParams;
	}

	public Map<String, Param> getPayParams() {
		return payParams;
	}

	protected abstract Map<String, Param> readChannelInitParams(JSONObject paramInfo) throws JSONException;

	protected abstract Map<String, Param> readChannelLoginParams(JSONObject paramInfo) throws JSONException;

	protected abstract Map<String, Param> readChannelPayParams(JSONObject paramInfo) throws JSONException;
}
