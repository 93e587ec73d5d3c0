/*
 * Shows a splash image from the app's assets in a full-screen dialog for a set time, then runs a
 * completion callback once. One shared instance is set up through setLogo and setActivity before
 * showLogo is called. showLogo asks setImage to load the asset for the current orientation and
 * show the dialog. If that works, a Handler waits the set time and then, on the UI thread, runs
 * the callback, dismisses the dialog and marks the logo finished. If no image loads, the callback
 * runs at once, and hideLogo can end the logo early.
 */
package com.fennolor.sdk.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.InputStream;

public class Logo {
    private static Logo instance = null;
    private static final String TAG = Logo.class.getName();

    private int time = 0;
    private int bkColor = Color.WHITE;
    private String file = null;
    private String fileLandscape = null;
    private String filePortrait = null;
    /**
     * True once the logo has finished or been skipped, not while it is visible; after that,
     * showLogo and hideLogo do nothing.
     */
    private boolean isShow = false;

    private Dialog dlgLogo = null;
    /**
     * Non-null only while a delayed finish is pending, so a second showLogo call during that wait
     * does nothing.
     */
    private Handler handler = null;
    private Activity activity = null;
    private CompleteCallBack callBack = null;

    public interface CompleteCallBack{
        public void onComplete();
    }

    private Logo(){}

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static Logo getInstance() {
        if (instance == null) {
            instance = new Logo();
        }
        return instance;
    }

    /**
     * 设置启动画面
     * @param file_land 启动画面图片横屏
     * @param file_port 启动画面竖屏
     * @param time 启动画面时间
     * @param color 启动画面时背影颜色
     */
    public void setLogo(String file_land, String file_port, int time, int color) {
        this.filePortrait = file_port;
        this.fileLandscape = file_land;
        // Negative times become 0, e.g. -5 becomes 0, and setImage then skips the image, so the
        // callback fires at once.
        this.time = time > 0 ? time : 0;
        bkColor = color;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示启动画面
     */
    public void showLogo(CompleteCallBack callback) {
        if(isShow) {
            return;
        }
        this.callBack = callback;

        if(handler == null) {
            LogUtil.i(TAG, "show logo, file = " + file + ", time = " + time);
            if(setImage()) {
                handler = new Handler();
                Runnable run = new Runnable() {
                    public void run() {
                        LogUtil.i(TAG, "show logo time over!");
                        // The delay is timed on the thread that called showLogo, but the dialog
                        // and callback work is moved onto the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(callBack != null) {
                                    callBack.onComplete();
                                    // The callback is cleared so a later hideLogo cannot call it a
                                    // second time.
                                    callBack = null;
                                }
                                if (dlgLogo != null) {
                                    dlgLogo.dismiss();
                                    dlgLogo = null;
                                }
                                handler = null;
                                isShow = true;
                            }
                        });
                    }
                };
                // The delay is in milliseconds.
                handler.postDelayed(run, time);

                if(handler != null) {
                    LogUtil.i(TAG, "begin show logo");
                }
                else {
                    LogUtil.i(TAG, "begin show logo, create timer failed!, " + (handler != null ? false : true) + "," + false);
                }
            }
            else {
                LogUtil.i(TAG, "no logo image or load image failded!");
                if(callBack != null) {
                    callBack.onComplete();
                }
                else {
                    LogUtil.e(TAG, "logo callback not exit!!");
                }
                isShow = true;
                callBack = null;
            }
        }
    }

    private boolean setImage() {
        InputStream is = null;
        try {
            // An image is opened only when a positive time and an activity are both set. If the
            // orientation is neither landscape nor portrait, or that orientation has no file, is
            // stays null and setImage returns false.
            if(time > 0 && activity != null) {
                int orientation = activity.getResources().getConfiguration().orientation;
                if(orientation == Configuration.ORIENTATION_LANDSCAPE && fileLandscape != null){
                    is = activity.getAssets().open(fileLandscape);
                }
                else if(orientation == Configuration.ORIENTATION_PORTRAIT && filePortrait != null){
                    is = activity.getAssets().open(filePortrait);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        if(is != null) {
            BitmapDrawable bitmap = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(is));
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageView image = new ImageView(activity);
            image.setBackgroundColor(bkColor);
            image.setImageDrawable(bitmap);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);

            dlgLogo = new Dialog(activity);
            dlgLogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgLogo.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dlgLogo.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
            // Back cannot close the dialog, so only the timer or hideLogo ends it.
            dlgLogo.setCancelable(false);
			// The transparent window background leaves the ImageView's colour as the only
			// backdrop.
			dlgLogo.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dlgLogo.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dlgLogo.show();

            return true;
        }

        return false;
    }

    /**
     * Ends the logo early. The delayed runnable is not removed; when it fires later it finds
     * dlgLogo and callBack already null, so it only clears handler.
     */
    public void hideLogo() {
        if(isShow) {
            Log.e(TAG, "logo image is closed!");
            return;
        }

        if(dlgLogo != null) {
            dlgLogo.dismiss();
            dlgLogo = null;
        }
        if(callBack != null) {
            callBack.onComplete();
            callBack = null;
        }
        isShow = true;
    }
}
