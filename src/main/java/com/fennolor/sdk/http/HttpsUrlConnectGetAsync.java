/*
 * Sends an HTTPS GET with the parameters as a query string and records the outcome for the base
 * class to deliver. The connection carries a Host header naming the configured server host. It
 * uses the hostname verifier and socket factory from ZLSSLSocketUtil, with connect and read
 * timeouts of 6 seconds each. After every attempt, whatever the outcome, a JSON state report goes
 * to the SDK's common listener on the worker thread. This happens before onPostExecute hands the
 * result to the caller.
 */
package com.fennolor.sdk.http;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsUrlConnectGetAsync extends HttpsUrlConnectBaseAsync {

	private static final String TAG = HttpsUrlConnectGetAsync.class.getSimpleName();

	protected static String HTTPS_METHOD = "GET";
	
	protected HttpsUrlConnectGetAsync (String url, Hashtable<String, String> params, HttpResponseListener onResponse){
		super(url, params, onResponse);
	}
	
	/**
	 * Builds key=value pairs joined by &, URL-encoding only the values as UTF-8 and using keys as
	 * they are. The order follows Hashtable iteration, not insertion. Example: {"a": "x y"} gives
	 * "a=x+y", since each pair's trailing & is cut off at the end.
	 */
	private String formatParams() throws UnsupportedEncodingException {
		if (httpParams.isEmpty()) {
			return "";
		}
		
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
		
		// Removes the & left after the last pair. This is safe because an empty table already
		// returned above.
		sb.deleteCharAt(sb.length()-1);
		
		return sb.toString();
	}
	
	@Override
	protected Object doInBackground(Object[] params) {	
		httpsURLConnection = null;
		try {
			String urlParams;
			// Without parameters the URL is used unchanged, with no trailing ?.
			if (httpParams.isEmpty()) {
				urlParams = url;
			} else {
				urlParams = url + "?" + formatParams();
			}

			// The cast requires an https URL. A plain http URL fails here and ends in the catch
			// below as a timeout.
			httpsURLConnection = (HttpsURLConnection) new URL(urlParams).openConnection();
			// The JDK treats Host as a restricted header unless this property is set, so it is set
			// before Host is overwritten with the configured server host.
			System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
			String host = HttpConstant.getZlSvrHost();
			httpsURLConnection.setRequestProperty("Host", host);
			httpsURLConnection.setConnectTimeout(6000);
			httpsURLConnection.setReadTimeout(6000);
			httpsURLConnection.setRequestMethod(HTTPS_METHOD);
			httpsURLConnection.setRequestProperty("Accept", "application/json");
			httpsURLConnection.setRequestProperty("Charset", "utf-8");
			httpsURLConnection.setDoOutput(false);
			httpsURLConnection.setDoInput(true);
			httpsURLConnection.setDefaultUseCaches(false);
			httpsURLConnection.setUseCaches(false);
			httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
			httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
			httpsURLConnection.connect();

			// Only 200 counts as success. 408 and 504 map to the timeout text, and every other
			// code maps to the error text.
			if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StringBuffer responseStr = new StringBuffer("");
				
				// A 200 whose body cannot be read is still treated as a network error.
				boolean ret = getResponse(httpsURLConnection.getInputStream(), responseStr );
				if(ret){
					stateCode = "";
					resultStr = responseStr.toString();
				}else{
					httpsURLConnection.disconnect();
					stateCode = eNetworkError;
				}
			} else if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT || httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
				LogUtil.LogE(TAG + "HttpsUrlConnectGetAsync getResponseCode:" + httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = eNetworkTimeout;
			} else {
				LogUtil.LogE(TAG + "HttpsUrlConnectGetAsync getResponseCode:" + httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = eNetworkError;
			}
		} catch (Exception e) {
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			LogUtil.LogE(TAG + "HttpsUrlConnectGetAsyncException url=" + url + ",params=" + params);		
			e.printStackTrace();
			// Any exception is reported with the timeout text, whether it is a connect timeout, a
			// read timeout or a bad URL.
			stateCode = eNetworkTimeout;
			resultStr = "";
		} finally {
			// report the connection state: "1" on network error or timeout, "0" otherwise
			try {
				JSONObject stateObject = new JSONObject();
				stateObject.put("url", url);
				// Comparing references works because stateCode is only ever assigned the two
				// constants or "".
				if (stateCode != eNetworkError && stateCode != eNetworkTimeout) {
					if (FennoLorSDK.getCommonLinstener() != null) {
						stateObject.put("state", "0");
					}
				} else if (FennoLorSDK.getCommonLinstener() != null) {
					stateObject.put("state", "1");
				}
				// This is inside finally, so a state report is sent after every request, whatever
				// the outcome, to a listener that the SDK has.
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
