// Stand-in for the VK SDK: VKShareDialogBuilder.
package com.vk.sdk.dialogs;

import android.app.FragmentManager;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Showing posts at once for the signed-in user and reports to the listener.
 */
public class VKShareDialogBuilder {

    /** The builder of the last post; tests read its fields. */
    public static VKShareDialogBuilder lastShared = null;
    private static int sPostCount = 0;

    public CharSequence text;
    public String linkTitle;
    public String linkUrl;
    public VKUploadImage[] attachmentImages;
    private VKShareDialog.VKShareDialogListener listener;

    public VKShareDialogBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialogBuilder setUploadedPhotos(VKPhotoArray photos) {
        // Photos already on VK are not attached here: the stand-in holds none.
        return this;
    }

    public VKShareDialogBuilder setAttachmentLink(String linkTitle, String linkUrl) {
        this.linkTitle = linkTitle;
        this.linkUrl = linkUrl;
        return this;
    }

    public VKShareDialogBuilder setAttachmentImages(VKUploadImage[] images) {
        attachmentImages = images;
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialog.VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        // A post needs a signed-in user.
        if (!VKSdk.isLoggedIn()) {
            if (listener != null) {
                listener.onVkShareError(new VKError("user is not logged in"));
            }
            return;
        }
        lastShared = this;
        sPostCount++;
        if (listener != null) {
            listener.onVkShareComplete(sPostCount);
        }
    }
}
