/*
 * Holds a prepared VK share dialog and the image it attaches, built through the nested Builder.
 * create needs an activity, description, image path, url and title. It attaches either the given
 * bitmap or one loaded from the image path through the content resolver. share installs a dialog
 * listener that frees the loaded image and forwards the outcome to the share callback, then hands
 * this object to the adapter registered under 1006, which shows the dialog. The adapter checks
 * getType for 2006 before casting.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ZLThirdSDKVKShareInfo extends ZLThirdSDKShareInfo {

    private static final String TAG_HEAD = "ZLThirdSDKVKShareInfo ";

    /**
     * Stays null until setShareBuilder runs, and the adapter shows no dialog while it is null.
     */
    private VKShareDialogBuilder mVkShareBuilder = null;

    //避免share完成和cancel等返回后释放内存，这里需要保存bitmap对象引用不释放
    private Bitmap mAttachImage = null;

    @Override
    public int getPlatform() {
        return 1006;
    }

    @Override
    public int getType() {
        return 2006;
    }

    public static class Builder{

        private Activity mActivity = null;
        private String imagepath;
        private Bitmap urlBitmap = null;
        private String url;
        private String title;
        private String decription;
        private int contentType = 3000;

        public Builder setBitmap(Bitmap bitmap)
        {
            this.urlBitmap = bitmap;
            return this;
        }

        public Builder setActivityContent(Activity activityContent)
        {
            this.mActivity = activityContent;
            return this;
        }

        public Builder setContentType(int contentType)
        {
            this.contentType = contentType;
            return this;
        }

        public Builder setDecription(String decription) {
            this.decription = decription;
            return this;
        }

        public Builder setImagepath(String imagepath) {
            this.imagepath = imagepath;
            return this;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Logs and returns null when any of the five required values is missing. A bitmap is
         * optional and, when set, is attached instead of the image path, but the path must still
         * be non-null.
         */
        public ZLThirdSDKVKShareInfo create() {
            if (null != mActivity && null != decription && null != imagepath
                    && null != url && null != title) {

                // The photo array is empty, so the dialog starts with no previously uploaded
                // photos, and images come only through setAttachmentImages.
                VKPhotoArray photos = new VKPhotoArray();
                ZLThirdSDKVKShareInfo shareInfo = new ZLThirdSDKVKShareInfo();

                VKShareDialogBuilder shareBuilder = new VKShareDialogBuilder()
                        .setText(decription)
                        .setUploadedPhotos(photos)
                        .setAttachmentLink(title, url);

                if(urlBitmap == null)
                {
                    // The path is parsed as a URI, so it must be a string the content resolver can
                    // open, such as a content or file URI.
                    shareInfo.setShareBuilder(shareBuilder, mActivity, imagepath);
                }
                else
                {
                    // A caller-supplied bitmap is not kept in mAttachImage, so recycleBitmap
                    // leaves it alone and the caller keeps ownership of it.
                    shareInfo.setShareBuilder(shareBuilder, urlBitmap);
                }

                return shareInfo;
            }
            else {
                ZLThirdLogUtil.logE(TAG_HEAD);
            }

            return null;
        }
    }

    public VKShareDialogBuilder getVkShareBuilder()
    {
        return mVkShareBuilder;
    }

    @Override
    public void share(Activity activity, ZLThirdSDKShareCallback callback) {
        if (null == activity || null == callback) {
            ZLThirdLogUtil.logE(TAG_HEAD + "share param error");
            return;
        }

        // The adapter is looked up by platform code 1006, matching getPlatform. The type check
        // rejects a missing adapter or one of another type.
        final ZLThirdSDKBase thirdSDK = ZLThirdParty.getInstance().getThirdSDK(1006);
        if (thirdSDK == null || thirdSDK.getType() != 1006) {
            ZLThirdLogUtil.logE(TAG_HEAD + "share platform unsupported or uninitted");
            return;
        }

        if(null != mVkShareBuilder)
        {
            // Installed on every share call, replacing any earlier listener. Each of the three
            // outcomes frees the image loaded from the path before reporting.
            mVkShareBuilder.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                @Override
                public void onVkShareComplete(int postId) {
                    // Recycle resources
                    recycleBitmap();
                    callback.onSuccess("share success postId = " + postId);
                }

                @Override
                public void onVkShareCancel() {
                    // Recycle resources
                    recycleBitmap();
                    callback.onCancel();
                }

                @Override
                public void onVkShareError(VKError error) {
                    // Recycle resources
                    recycleBitmap();
                    if(null != error)
                    {
                        callback.onFailed(error.toString());
                    }
                    else
                    {
                        callback.onFailed("error is null");
                    }
                }
            });
        }
        // The adapter checks the type, logs in if needed, and shows the dialog; the outcome
        // reaches the callback through the listener above.
        thirdSDK.share(activity, this, callback);
    }

    /**
     * Returns null when the path is not an existing regular file or the file cannot be opened.
     * BitmapFactory also returns null for data it cannot decode.
     */
    private Bitmap getPhoto(String data) {
        File imgFile = new File(data);
        if (imgFile.exists() && imgFile.isFile()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(imgFile));
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Recycling frees the bitmap's pixel memory, and nulling the field makes later calls do
     * nothing.
     */
    private void recycleBitmap(){
        if(mAttachImage != null) {
            mAttachImage.recycle();
            mAttachImage = null;
        }
    }

    public void setShareBuilder(VKShareDialogBuilder builder, Activity activity, String imageUrl){
        mVkShareBuilder = builder;
        if(mVkShareBuilder != null && imageUrl != null && activity != null) {
            // Cleared first, so a failed load leaves null and no attachment instead of an earlier
            // image.
            mAttachImage = null;
            try {
                // An unreadable URI throws IOException, which is printed here, and the share goes
                // ahead without an image.
                mAttachImage = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(imageUrl));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(null != mAttachImage)
            {
                mVkShareBuilder.setAttachmentImages(new VKUploadImage[]{
                        new VKUploadImage(mAttachImage, VKImageParameters.pngImage())
                });
            }
        }
    }

    /**
     * Attaches a caller-supplied bitmap as a PNG without keeping a reference to it, so it is never
     * recycled here.
     */
    public void setShareBuilder(VKShareDialogBuilder builder, Bitmap bitmap){
        mVkShareBuilder = builder;
        if(mVkShareBuilder != null && bitmap != null) {
            mVkShareBuilder.setAttachmentImages(new VKUploadImage[]{
                    new VKUploadImage(bitmap, VKImageParameters.pngImage())
            });
        }
    }
}
