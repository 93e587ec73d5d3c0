/*
 * Watches the external image collection of the media store and reports new images whose path
 * contains a screenshot keyword to a listener. newInstance succeeds only on the main thread with a
 * non-null context. startListen registers one observer whose changes run on the main looper; each
 * change queries the newest image and filters it by time, repeat and keyword before calling
 * onShot. stopListen unregisters the observer so that startListen can register again.
 */
package com.fennolor.ZLUtility;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 截屏监听：观察媒体库新增图片，路径含截屏关键字时回调 onShot
 */
public class ScreenShotListenManager
{
    private static final String TAG = "ScreenShotListenManager";
    /**
     * Matched as substrings of the lowercased path, so e.g. /DCIM/Screenshots/Screenshot_1.png
     * matches through screenshot.
     */
    private static final String[] KEYWORDS = { "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap" };

    private final Context mContext;
    /**
     * May be null or replaced at any time; it is read only when a matching image is found.
     */
    private OnScreenShotListener mListener;
    private ContentObserver mObserver;
    /**
     * Seconds, the same unit as the DATE_ADDED column, so the two compare directly.
     */
    private long mStartListenTime;
    /**
     * Holds only the last reported path, so only back-to-back repeats of one image are dropped.
     */
    private String mLastPath;

    public interface OnScreenShotListener
    {
        void onShot(String imagePath);
    }

    private ScreenShotListenManager(Context context)
    {
        mContext = context;
    }

    // 观察者回调要在主线程，非主线程创建返回null
    public static ScreenShotListenManager newInstance(Context context)
    {
        if (context == null || Looper.myLooper() != Looper.getMainLooper())
        {
            Log.e(TAG, "newInstance must be called on the main thread with a context");
            return null;
        }
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener)
    {
        mListener = listener;
    }

    public void startListen()
    {
        // Returns at once while an observer is registered, so a second call neither registers
        // twice nor resets the start time.
        if (mObserver != null)
        {
            return;
        }
        // 只报开始监听之后加入的图片
        mStartListenTime = System.currentTimeMillis() / 1000;
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri)
            {
                handleMediaChange();
            }
        };
        // Passing true also observes descendant URIs, so a change to a single image entry triggers
        // onChange.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    public void stopListen()
    {
        if (mObserver != null)
        {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    private void handleMediaChange()
    {
        Cursor cursor = null;
        try
        {
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED },
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // Nothing is reported when the query returns no cursor or the collection is empty.
            if (cursor == null || !cursor.moveToFirst())
            {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            // 同一张图可能触发多次通知，只报一次
            if (path == null || dateAdded < mStartListenTime || path.equals(mLastPath) || !isScreenShotPath(path))
            {
                return;
            }
            mLastPath = path;
            if (mListener != null)
            {
                mListener.onShot(path);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "handleMediaChange error: " + e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    private static boolean isScreenShotPath(String path)
    {
        String lowerPath = path.toLowerCase();
        for (String keyword : KEYWORDS)
        {
            if (lowerPath.contains(keyword))
            {
                return true;
            }
        }
        return false;
    }
}
