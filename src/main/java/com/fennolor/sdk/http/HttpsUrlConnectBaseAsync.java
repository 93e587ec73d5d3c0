/*
 * Shared base for the GET and POST tasks. It keeps a private copy of the request parameters, reads
 * a response body into one string, and delivers the outcome on the UI thread. Subclasses do the
 * network work in doInBackground and leave the outcome in stateCode and resultStr. onPostExecute
 * then calls onResponse with resultStr when stateCode is empty, and onError with stateCode
 * otherwise.
 */
package com.fennolor.sdk.http;

import android.os.AsyncTask;

import com.fennolor.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpsUrlConnectBaseAsync extends AsyncTask {

	private static final String TAG = HttpsUrlConnectBaseAsync.class.getSimpleName();

	/**
	 * Texts handed to onError. The timeout text covers HTTP 408, HTTP 504 and any exception during
	 * a request; the error text covers every other failure.
	 */
	protected static final String eNetworkTimeout = "info_msg_network_timeout";
	protected static final String eNetworkError = "info_msg_network_exception";
	
	protected String url;
	/**
	 * Entries are copied in the constructor, so changes the caller later makes to its own table do
	 * not reach the request.
	 */
	protected Hashtable<String, String> httpParams = new Hashtable<String, String>();
	protected HttpResponseListener onResponse;
	protected HttpsURLConnection httpsURLConnection = null;
    /**
     * Empty means success; otherwise it holds one of the two texts above.
     */
    protected String stateCode = "";
    protected String resultStr = "";
	protected HttpsUrlConnectBaseAsync (String url, Hashtable<String, String> params, HttpResponseListener onResponse) {
		this.url = url;
		this.onResponse = onResponse;
		if (params != null) {
			httpParams.putAll(params);
		}
	}
	
	/**
	 * Reads the stream line by line and joins the lines with no separator, so a body "a\nb"
	 * becomes "ab". Returns false on a null stream or a read failure. The reader, and with it the
	 * stream, is closed in every case.
	 */
	protected boolean getResponse(InputStream inputStream, StringBuffer outStringBuffer){
		if(inputStream == null){
			LogUtil.LogE(TAG + "getResponse inputStream is null ");
			return false;
		}
		
		BufferedReader in = null;
		try {

            in = new BufferedReader(new InputStreamReader(inputStream));

            String str;
            while ((str = in.readLine()) != null) {
                outStringBuffer.append(str);
            }
            LogUtil.LogD(TAG + "Http Response = " + outStringBuffer.toString());
            return true;
			
		} catch (Exception e) {
            e.printStackTrace();
			LogUtil.LogD(TAG + "getResponse Exception=" + e.getMessage());		
		}
		finally{
			if(in != null){
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}
		return false;
	}
	
	protected void onStop() {
		this.cancel(true);
	}
	
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// Exceptions thrown by the listener are caught here so they do not escape onto the UI
		// thread.
		try {
			if (stateCode.equals("")) {
				onResponse.onResponse(resultStr);
			} else {
				onResponse.onError(stateCode);
			}
		} catch (Exception e) {
            e.printStackTrace();
	        LogUtil.LogD(TAG + "onResponse Exception=" + e.getMessage());		
		}

        // Once the callback has run, the connection reference is dropped and the task is
        // cancelled.
        httpsURLConnection = null;
		this.onStop();
	}
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LogUtil.LogI(TAG + "HttpsUrlConnectBaseAsync onPreExecute");
	}

}
