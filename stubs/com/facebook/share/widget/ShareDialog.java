// Stand-in for the Facebook SDK: ShareDialog.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

/**
 * The user posts at once the content the dialog accepts; the result goes to the callback registered on it.
 */
public class ShareDialog {

    /** The content of the last post; tests read it. */
    public static ShareContent lastShared = null;
    private static int sPostCount = 0;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        if (content instanceof SharePhotoContent && ((SharePhotoContent) content).photos.isEmpty()) {
            if (callback != null) {
                callback.onError(new FacebookException("photo content has no photo"));
            }
            return;
        }
        lastShared = content;
        sPostCount++;
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(String.valueOf(sPostCount)));
        }
    }
}
