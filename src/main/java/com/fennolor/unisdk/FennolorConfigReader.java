/*
 * Turns the channel section of a JSON config into maps of Param objects, one map each for init,
 * login and pay settings, through hook methods that the ConfigReader base class declares. The init
 * reader pulls a fixed set of keys and also stores the channel id, appKey and type in public
 * static fields, so other code can read them without the map. The login and pay readers copy
 * whatever keys their JSON object holds.
 */
package com.fennolor.unisdk;

import android.content.Context;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道SDK所用到的参数配置
 */
public class FennolorConfigReader extends ConfigReader{
    
    /**
     * 渠道ID,读取自配置中的channelId
     */
    public static String CHANNEL_ID = null;
    
    /**
     * 渠道appKey,读取自配置中的appKey
     */
    public static String CHANNEL_APPKEY = null;
    

    /**
     * 渠道类型,读取自配置中的channelType
     */
    public static String CHANNEL_TYPE = null;


    public FennolorConfigReader(Context context) {
        super(context);
    }

    /**
     * Reads nine required keys with getString, which throws JSONException when a key is absent, so
     * a config missing any one of them fails the whole read. Map keys match the JSON keys, but
     * appId and appKey are stored under Param names prefixed with channel_.
     */
    @Override
    protected Map<String, Param> readChannelInitParams(JSONObject _paramInfo)
            throws JSONException {
        Map<String,Param> channelInitParams = new HashMap<String, Param>();
        String strAppId = _paramInfo.getString("appId");
        Param param = new Param("channel_appId", strAppId, true);
        channelInitParams.put("appId", param);            
        
        
        // The static fields are set as each key is read, so if a later key such as appKey is
        // missing, CHANNEL_TYPE and CHANNEL_ID already hold the new values while CHANNEL_APPKEY
        // keeps its previous one.
        CHANNEL_TYPE = _paramInfo.getString("channelType");
        Param channelType =  new Param("channelType", CHANNEL_TYPE, true);
        channelInitParams.put("channelType", channelType);       


        CHANNEL_ID = _paramInfo.getString("channelId");
        Param channelId = new Param("channelId", CHANNEL_ID, true);
        channelInitParams.put("channelId", channelId);
        
        
        CHANNEL_APPKEY = _paramInfo.getString("appKey");
        Param appKey = new Param("channel_appKey", CHANNEL_APPKEY, true);
        channelInitParams.put("appKey", appKey);
        
        String serveroauthurl = _paramInfo.getString("server_oauth_url");
        Param serveroauthurlparam = new Param("server_oauth_url", serveroauthurl, true); 
        channelInitParams.put("server_oauth_url", serveroauthurlparam);
        
        String serverbackurl = _paramInfo.getString("server_back_url");
        Param serverbackurlparam = new Param("server_back_url", serverbackurl, true);
        channelInitParams.put("server_back_url", serverbackurlparam);
        
        String serverhosturl = _paramInfo.getString("server_host_url");
        Param serverhosturlparam = new Param("server_host_url", serverhosturl, true);
        channelInitParams.put("server_host_url", serverhosturlparam);
        
        String serverhostbackurl = _paramInfo.getString("server_host_back_url");
        Param serverhostbackurlparam = new Param("server_host_back_url", serverhostbackurl, true);
        channelInitParams.put("server_host_back_url", serverhostbackurlparam);
        
        String pageurl = _paramInfo.getString("agreementurl");
        Param pageurlparam = new Param("agreementurl", pageurl, true);
        channelInitParams.put("agreementurl", pageurlparam);
        
        return channelInitParams;
    }
    
    /**
     * Copies every key of the object into the map under its own name. An empty object gives an
     * empty map, and getString turns a numeric value such as 30 into the text "30".
     */
    @Override
    protected Map<String, Param> readChannelLoginParams(JSONObject _paramInfo)
                throws JSONException {
               
        Map<String,Param> channelLoginParams = new HashMap<String, Param>();

        Iterator<String> param_iter = _paramInfo.keys();
            
        while(param_iter.hasNext())
        {
            String param_name = param_iter.next();
            Param param = new Param(param_name, _paramInfo.getString(param_name), true);
            channelLoginParams.put(param_name, param);
        }            
        return channelLoginParams;
    }

    /**
     * Does the same copy as the login reader, so any pay setting added to the config appears here
     * without code changes.
     */
    @Override
    protected Map<String, Param> readChannelPayParams(JSONObject _paramInfo)
            throws JSONException {
         
        Map<String,Param> channelPayParams = new HashMap<String, Param>();

        Iterator<String> param_iter = _paramInfo.keys();
            
        while(param_iter.hasNext())
        {
            String param_name = param_iter.next();
            Param param = new Param(param_name, _paramInfo.getString(param_name), true);
            channelPayParams.put(param_name, param);
        }            
        return channelPayParams;
    }
}
