/*
 * Stores a device id string as a one-pixel-high PNG in the shared Pictures folder and reads it
 * back. Each UTF-8 byte becomes one gray pixel, so the image width equals the byte count. On
 * Android 10 and later the image is found and written through MediaStore by its display name; on
 * older versions it is a plain file path. Both directions log any failure and fall back to an
 * empty string or false, closing their stream in finally.
 */
package com.fennolor.sdk.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把设备ID保存在相册的一张图片中（每个像素存一个字节），卸载重装后仍可读回
 */
public class ZLOperateImageUtils {

    private static final String TAG = "ZLOperateImageUtils";
    private static final String IMAGE_NAME = "zlsdk_uid.png";
    /**
     * Created lazily with double-checked locking; the object holds no state, so all callers share
     * the same helpers.
     */
    private static ZLOperateImageUtils instance = null;

    public static ZLOperateImageUtils getInstance() {
        if (instance == null) {
            synchronized (ZLOperateImageUtils.class) {
                if (instance == null) {
                    instance = new ZLOperateImageUtils();
                }
            }
        }
        return instance;
    }

    /**
     * @return 图片中保存的设备ID，没有时返回""
     */
    public String getDeviceIdFromPictures(Context context) {
        InputStream is = null;
        try {
            // From Android 10 the image is reached through a MediaStore content Uri rather than a
            // direct file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = findImageUri(context.getContentResolver());
                if (uri == null) {
                    return "";
                }
                is = context.getContentResolver().openInputStream(uri);
            } else {
                File file = getImageFile();
                if (!file.exists()) {
                    return "";
                }
                is = new FileInputStream(file);
            }
            Bitmap bitmap = is == null ? null : BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                return "";
            }
            // Width is the byte count, so one pixel per byte is read from row 0.
            byte[] data = new byte[bitmap.getWidth()];
            for (int x = 0; x < data.length; x++) {
                // Pixels were written as gray, so the blue channel alone holds the byte; a pixel
                // of rgb 65,65,65 gives byte 65.
                data[x] = (byte) Color.blue(bitmap.getPixel(x, 0));
            }
            // Values above 127 become negative in the byte cast but keep the same bits, so
            // multi-byte UTF-8 characters decode intact.
            return new String(data, "UTF-8");
        } catch (Exception e) {
            LogUtil.LogE(TAG + " getDeviceIdFromPictures error!", e);
            return "";
        } finally {
            close(is);
        }
    }

    /**
     * @return 是否保存成功
     */
    public boolean saveDeviceIdToPictures(Context context, String deviceId) {
        OutputStream os = null;
        try {
            // A null id throws here, and an empty id gives zero bytes, which createBitmap rejects;
            // both end in the catch and return false.
            byte[] data = deviceId.getBytes("UTF-8");
            Bitmap bitmap = Bitmap.createBitmap(data.length, 1, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < data.length; x++) {
                // Masking turns the signed byte into 0 to 255 before it is copied into all three
                // color channels.
                int value = data[x] & 0xff;
                bitmap.setPixel(x, 0, Color.rgb(value, value, value));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                // An existing entry with the same name is reused, so repeated saves overwrite one
                // image instead of adding copies.
                Uri uri = findImageUri(resolver);
                if (uri == null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, IMAGE_NAME);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // Mode wt truncates the old content before the new PNG is written.
                os = uri == null ? null : resolver.openOutputStream(uri, "wt");
            } else {
                File file = getImageFile();
                // Creates the Pictures directory if needed before the file is opened.
                file.getParentFile().mkdirs();
                os = new FileOutputStream(file);
            }
            if (os == null) {
                LogUtil.LogE(TAG + " saveDeviceIdToPictures no output!");
                return false;
            }
            // PNG is lossless, so pixel values read back unchanged; the quality argument has no
            // effect for PNG.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            LogUtil.LogE(TAG + " saveDeviceIdToPictures error!", e);
            return false;
        } finally {
            close(os);
        }
    }

    private Uri findImageUri(ContentResolver resolver) {
        // Matches on display name only and returns the content Uri of the first row, or null when
        // there is no match.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{IMAGE_NAME}, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            return null;
        } finally {
            // Closes the cursor on every path, including both returns.
            cursor.close();
        }
    }

    private File getImageFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_NAME);
    }

    /**
     * Close errors are printed and swallowed so they never replace the caller's result.
     */
    private void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
