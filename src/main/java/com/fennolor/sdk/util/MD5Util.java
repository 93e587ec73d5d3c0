/*
 * Computes the MD5 digest of a string, either as 32 lowercase hex characters or as the raw 16
 * bytes. Errors are logged and give null.
 */
package com.fennolor.sdk.util;

import java.security.MessageDigest;

/**
 * MD5加密实现类
 */
public class MD5Util {
    private static final String TAG = MD5Util.class.getSimpleName();
    
    private static String byteArrayToHexString(byte[] b) {
	StringBuffer resultSb = new StringBuffer();
	for (int i = 0; i < b.length; i++) {
	    resultSb.append(byteToHexString(b[i]));
	}
	return resultSb.toString();
    }

    private static String byteToHexString(byte b) {
	// Java bytes are signed, so -1 becomes 255 and gives d1=15 and d2=15, that is "ff". The value
	// 10 gives "0a". Every byte yields two characters.
	int n = b;
	if (n < 0)
	    n += 256;
	int d1 = n / 16;
	int d2 = n % 16;
	return hexDigits[d1] + hexDigits[d2];
    }

    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
	    "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * 加密字符串
     * @param origin 加密前原始字符串
     * @param charsetName 编码格式UTF-8
     * @return 加密后的字符串
     */
    public static String MD5Encode(String origin, String charsetName) {
    	String resultString = null;
    	try {
    		// A null origin throws here, and null is returned.
    		resultString = new String(origin);
    		MessageDigest md = MessageDigest.getInstance("MD5");
    		// A null or empty charset uses the platform default. An unknown name throws, and null
    		// is returned.
    		if (charsetName == null || "".equals(charsetName)) {
    			resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
    		} else {
    			resultString = byteArrayToHexString(md.digest(resultString.getBytes(charsetName)));
    		}
    	} catch (Exception exception) {
    		exception.printStackTrace();
    		LogUtil.LogE(TAG + "MD5Encode Exception", exception);
    	}
    	return resultString;
    }

	public static byte[] MD5EncodeBytes(String origin) {
		byte[] buffer = null;
		try {
			String resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Always the platform default charset, so for non-ASCII text the bytes can differ from
			// MD5Encode called with a named charset.
			buffer = md.digest(resultString.getBytes());
		} catch (Exception exception) {
			exception.printStackTrace();
			LogUtil.LogE(TAG + "MD5Encode Exception", exception);
		}
		return buffer;
	}
}
