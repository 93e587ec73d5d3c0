/*
 * Lazily builds and caches the HostnameVerifier and SSLSocketFactory that both request tasks
 * install on each connection. The socket factory trusts a server chain only when the leaf
 * certificate is within its validity dates and the platform's default trust manager accepts the
 * chain. The verifier first requires HttpConstant.checkHost to accept the name. It then accepts a
 * certificate that matches either that name or the configured server host.
 */
package com.fennolor.sdk.http;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.LogUtil;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL Util Class
 */
public class ZLSSLSocketUtil {
	public static final String TAG = ZLSSLSocketUtil.class.getSimpleName();

	
	private static HostnameVerifier defaultHostnameVerifier = null;
	private static ZLSSLSocketFactoryNew defaultSslSocketFactory = null;

	/**
	 * Double-checked locking: volatile ensures other threads see a fully built instance when the
	 * null check outside the lock lets them skip the lock.
	 */
	private volatile static ZLSSLSocketUtil instance;

	public static ZLSSLSocketUtil getInstance() {
		if (null == instance) {
			synchronized (ZLSSLSocketUtil.class) {
				if (null == instance) {
					instance = new ZLSSLSocketUtil();
				}
			}
		}
				
		return instance;
	}

	/**
	 * Sets up the SSLSocketFactory
	 */
	public static SSLSocketFactory getDefaultSslSocketFactory() {
		// If building fails, the field stays null and null is returned, so the next call tries
		// again. HttpsURLConnection.setSSLSocketFactory throws when given null, and the request
		// tasks report that as a timeout.
		if (defaultSslSocketFactory == null) {
			try {
				// platform trust manager used to verify the server chain
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trusted
				// certificates.
				tmf.init((KeyStore) null);
				X509TrustManager platformTrustManager = null;
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						platformTrustManager = (X509TrustManager) tm;
						break;
					}
				}
				if (platformTrustManager == null) {
					throw new IllegalStateException("No X509TrustManager available");
				}
				final X509TrustManager systemTrustManager = platformTrustManager;

				TrustManager tmCustom = new X509TrustManager() {
					
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						
					}

					// Any failure, including an expired leaf or an untrusted chain, is rethrown as
					// a single CertificateException with a fixed message, so the TLS handshake
					// fails.
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						try {
							if (chain == null) {
								throw new IllegalArgumentException("X509Certificate array is null");
							}
							if (chain.length <= 0) { 
								throw new IllegalArgumentException("X509Certificate is empty");
							}
							if (chain == null || chain[0] == null) { 
								throw new CertificateException("AuthType is not RSA");
							}
							// checkValidity compares the leaf certificate's validity dates with
							// the current time.
							chain[0].checkValidity();
							systemTrustManager.checkServerTrusted(chain, authType);
						} catch (Exception e) {
							throw new CertificateException("Certificate not valid or trusted.");
						}
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				};
				
				SSLContext sslc = SSLContext.getInstance("TLS");

				// Only the wrapping trust manager is installed. Passing null key managers means no
				// client certificate is offered, and passing null randomness means the default
				// source is used.
				sslc.init(null, new TrustManager[] { tmCustom }, null);

				// The context's socket factory is passed to ZLSSLSocketFactoryNew. That instance
				// is cached and returned on every later call.
				defaultSslSocketFactory = new ZLSSLSocketFactoryNew(sslc.getSocketFactory());
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.LogE(TAG + "getSslSocketFactory error!");
			}
		}

		return defaultSslSocketFactory;
	}

	/**
	 * Sets up the HostnameVerifier
	 */
	public static HostnameVerifier getDefaultHostnameVerifier() {
		if (defaultHostnameVerifier == null) {
			try {			
				defaultHostnameVerifier = new HostnameVerifier() {
					public boolean verify(String hostName, SSLSession sslSession) {
						// A name that checkHost rejects fails even when the certificate matches
						// it.
						if (!HttpConstant.checkHost(hostName)) {
							return false;
						}
						HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
						if (platformVerifier.verify(hostName, sslSession)) {
							return true;
						}
						// This fallback covers requests whose name differs from the certificate:
						// the session is accepted when it matches the configured server host,
						// which the GET task also sends in its Host header. A null or empty server
						// host gives false.
						String svrHost = HttpConstant.getZlSvrHost();
						return svrHost != null && svrHost.length() > 0 && platformVerifier.verify(svrHost, sslSession);
					}
				};
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.LogE(TAG + "getHostnameVerifier error!");
			}
		}
		
		return defaultHostnameVerifier;
	}
}
