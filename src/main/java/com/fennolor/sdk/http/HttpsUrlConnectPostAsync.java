/*
 * Sends an HTTPS POST with the parameters as a form-urlencoded body and records the outcome for
 * the base class to deliver. The connection uses ZLSSLSocketUtil's hostname verifier and socket
 * factory and 6-second timeouts, and it does not follow redirects. Status handling, exception
 * handling and the state report sent to the SDK's common listener all match the GET task.
 */
package com.fennolor.sdk.http;

import android.text.TextUtils;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsUrlConnectPostAsync extends HttpsUrlConnectBaseAsync {

	private static final String TAG = HttpsUrlConnectPostAsync.class.getSimpleName();

	protected static String HTTPS_METHOD = "POST";
	
	protected HttpsUrlConnectPostAsync (String url, Hashtable<String, String> params, HttpResponseListener onResponse){
		super(url, params, onResponse);
	}
		
	@Override
	protected Object doInBackground(Object[] params) {		
		httpsURLConnection = null;
		
		try {
			// The URL is used without a query string. Because of the cast it must be https;
			// otherwise the catch below records a timeout.
			httpsURLConnection = (HttpsURLConnection) new URL(this.url).openConnection();
			httpsURLConnection.setConnectTimeout(6000);
			httpsURLConnection.setReadTimeout(6000);
			httpsURLConnection.setRequestMethod("POST");
			// With redirects off, a 3xx reply reaches the final else branch and is reported as a
			// network error.
			httpsURLConnection.setInstanceFollowRedirects(false);
			httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			httpsURLConnection.setDoInput(true);
			httpsURLConnection.setDoOutput(true);
			httpsURLConnection.setDefaultUseCaches(false);
			httpsURLConnection.setUseCaches(false);

			httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
			httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
			
			JSONObject jsonObject = new JSONObject();
	        for (Map.Entry<String, String> entrylist : httpParams.entrySet()) {	
	        	String key = entrylist.getKey();
		        String value = entrylist.getValue();
		        
		        if (key == null || TextUtils.isEmpty(key)) {			        	
		        	continue;
		        }
		        
		        if (value == null) {
		        	value = "";
		        }

                jsonObject.put(key, value);
	        }
	        
	        // The body has the same format as the GET query: key=URL-encoded value, joined by &,
	        // in Hashtable order. For example, {"a": "x y"} gives a=x+y.
	        StringBuffer sb = new StringBuffer("");
	        for (Map.Entry<String, String> entrylist : httpParams.entrySet()) {
	        	String key = entrylist.getKey();
		        String value = entrylist.getValue();
		        
		        sb.append(key);
		        sb.append("=");
		        
		        if (value != null) {
		        	sb.append(URLEncoder.encode(value, "UTF-8"));
			        sb.append("&");
		        } else {
		        	    sb.append("");
		        		sb.append("&");
		        }
			}
			
	        // This guard handles an empty table, which leaves an empty body.
	        if (sb.length() > 0) {
	        	sb.deleteCharAt(sb.length()-1);
	        }
	        String postParamsBuffer = sb.toString();
	        
		    DataOutputStream dos = new DataOutputStream(httpsURLConnection.getOutputStream());			
			// writeBytes keeps only the low 8 bits of each char. Encoded values are ASCII, so keys
			// must also be ASCII to arrive intact.
			dos.writeBytes(postParamsBuffer);
			dos.flush();
			// Closing the stream ends the body; getResponseCode below then waits for the server's
			// reply.
			dos.close();
			
			// Status mapping matches GET. A 200 with a readable body is success, 408 and 504 give
			// the timeout text, and anything else gives the error text.
			if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StringBuffer responseStr = new StringBuffer("");
				
				boolean ret = getResponse(httpsURLConnection.getInputStream(), responseStr );
				if(ret){
					stateCode = "";
					resultStr = responseStr.toString();
				}else{
					httpsURLConnection.disconnect();
					stateCode = eNetworkError;
				}
			} else if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT || httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
				LogUtil.LogE(TAG + "HttpsUrlConnectPostAsync getResponseCode:" + httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				
				stateCode = eNetworkTimeout;
			} else {
				LogUtil.LogE(TAG + "HttpsUrlConnectPostAsync getResponseCode:" + httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = eNetworkError;
			}
		} catch (Exception e) {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			LogUtil.LogE(TAG + "HttpsUrlConnectPostAsyncException url=" + url + ",params=" + params);	
			e.printStackTrace();
			// Any exception is reported with the timeout text, including a refused connection or a
			// read that timed out.
			stateCode = eNetworkTimeout;
			resultStr = "";
		}
		finally {
			// report the connection state: "1" on network error or timeout, "0" otherwise
			try {
				JSONObject stateObject = new JSONObject();
				stateObject.put("url", url);
				// This runs in finally, on the worker thread, after every attempt. Comparing
				// references holds because stateCode only ever holds the two constants or "".
				if (stateCode != eNetworkError && stateCode != eNetworkTimeout) {
					if (FennoLorSDK.getCommonLinstener() != null) {
						stateObject.put("state", "0");
					}
				} else if (FennoLorSDK.getCommonLinstener() != null) {
					stateObject.put("state", "1");
				}
				// Reported under the event code HTTP_CONNECT_STATE, together with a JSON string
				// holding url and state.
				if (FennoLorSDK.getCommonLinstener() != null)
					FennoLorSDK.getCommonLinstener().onResponse(ZLSDKStatusCode.HTTP_CONNECT_STATE, stateObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.LogE("send http connect state eeror!");
			}
		}
			
		return null;
	}
}
