/*
 * Offers one hook for each Android Activity lifecycle step and input event, but every hook only
 * runs the caller's completion callback, synchronously on the calling thread, before it returns. A
 * null callback is skipped. The event arguments (bundles, intents, key and touch events,
 * permission results, configuration, context) are never read. Each boolean hook returns false,
 * reporting the event as not consumed. No fields exist, so the hooks impose no call order and one
 * instance behaves like any other.
 */
package com.fennolor.sdk.core.open;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class SDKFoundation {


    /**
     * savedInstanceState is not read, so null is accepted and nothing is restored.
     */
    public void onCreate(Bundle savedInstanceState, SDKInterface.CompleteCallBack completeCallBack) {

        // The callback is optional; this guard keeps a null from throwing a NullPointerException,
        // and every method below repeats it.
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }

    }

    public void onStart(SDKInterface.CompleteCallBack completeCallBack) {

        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }





    public void onRestart(SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }







    public void onPause(SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }




    public void onResume(SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }




    public void onStop(SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }




    public void onDestroy(SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }





    public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
        // false reports the key as not handled; the callback has already run and returns nothing,
        // so it cannot change this answer.
        return false;
    }


    public boolean onKeyUp(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
        return false;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }

    }


    public void onNewIntent(Intent intent,  SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }

    /**
     * As with the key hooks, the event is not inspected, so every event, whatever its action,
     * yields the same false after the callback.
     */
    public boolean dispatchKeyEvent(KeyEvent event, SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event, SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev, SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
        return false;
    }

    public void onSaveInstanceState(Bundle outState, SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }
    public void onConfigurationChanged(Configuration newConfig, SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }


    /**
     * The permission and grant arrays are never read, so null arrays or mismatched lengths cause
     * no error here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, SDKInterface.CompleteCallBack completeCallBack)
    {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }

    }

    public void onBackPressed(SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }

    /**
     * base is not stored, so this object keeps no reference to the context.
     */
    public void attachBaseContext(Context base, SDKInterface.CompleteCallBack completeCallBack) {

        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }
    public void onAttachedToWindow(SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }

    /**
     * Nothing is written in onSaveInstanceState and nothing is read here, so no data passes
     * between the two.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState, SDKInterface.CompleteCallBack completeCallBack) {

        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }
}
