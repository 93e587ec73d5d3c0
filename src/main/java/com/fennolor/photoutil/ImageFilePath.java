/*
 * Turns a picture URI into a file path: a file URI gives its path part, a content URI is queried
 * for the DATA column of its first row, and any other scheme, null input, empty result or query
 * error gives null.
 */
package com.fennolor.photoutil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 把拍照或相册返回的uri转成可直接读取的文件路径
 */
public class ImageFilePath {
	private static final String TAG = ImageFilePath.class.getSimpleName();

	/**
	 * file:// 直接取路径；content:// 从媒体库查 _data 列。取不到时返回null
	 */
	public static String getPath(Context context, Uri uri) {
		if (context == null || uri == null) {
			Log.e(TAG, "getPath params error!");
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider has no DATA column; the catch
				// turns that into a logged null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			Log.e(TAG, "getPath query error: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
