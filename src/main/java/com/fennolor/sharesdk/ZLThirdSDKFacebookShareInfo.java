/*
 * Holds one Facebook ShareContent and hands itself to the Facebook platform SDK for sharing.
 * Content comes from the nested Builder: callers set a content type code and its fields, and
 * create picks the matching factory, which checks the required fields and yields null when they
 * are missing. share looks up the platform 1004 SDK from ZLThirdParty and delegates to it, and
 * that SDK reads getContent back. Image content is read from local files into bitmaps through a
 * content URI, so the Builder needs an activity for that type.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ZLThirdSDKFacebookShareInfo extends ZLThirdSDKShareInfo
{
    private static final String TAG_HEAD = ZLThirdSDKFacebookShareInfo.class.getSimpleName()+" ";

    /**
     * Null until setContent. The Facebook adapter treats null content as not showable.
     */
    private ShareContent mContent = null;

    /**
     * 2005 is the type ZLThirdSDKFacebook.share checks before it casts to this class.
     */
    @Override
    public int getType() {
        // Facebook 分享信息类型
        return 2005;
    }

    @Override
    public int getPlatform() {
        // Facebook 平台
        return 1004;
    }

    @Override
    public void share(Activity activity, ZLThirdSDKShareCallback _callback)
    {
        if (activity == null || _callback == null){
            ZLThirdLogUtil.logE(TAG_HEAD+"share param error");
            return;
        }
        // The share call goes on only when an SDK is registered for platform 1004 and reports that
        // same type. Otherwise the share is logged and dropped with no callback.
        ZLThirdSDKBase thirdSDK = ZLThirdParty.getInstance().getThirdSDK(1004);
        if (thirdSDK == null || thirdSDK.getType() != 1004){
            ZLThirdLogUtil.logE(TAG_HEAD+"share platform unsupported or uninitted");
            return;
        }
        // Passes this object so the platform SDK can read getContent; results go to _callback.
        thirdSDK.share(activity, this, _callback);
    }

    public ShareContent getContent() {
        return mContent;
    }
    public void setContent(ShareContent _content) {
        mContent = _content;
    }

    /**
     * 建造者
     * 可用于创建分享
     * 先通过setContentType设置分享类型，之后设置分享的具体内容，可以是targeturl、title等。
     * 具体内容必须和ContentType对应，缺少必要内容时控制台会输出错误信息。
     */
    public static class Builder
    {
        //链接地址
        private String targeturl = null;
        //标题,不可以为null
        private String title  = null;
        //描述
        private String description = null;

        //图片路径
        private String imageuri = null;
        
        //本地视频路径
        private String videolocaluri = null;
        
        //图片路径列表
        private ArrayList<String> imageurilist = null;

        /**
         * Used only for image content, both to open files through its content resolver and to
         * build the FileProvider authority.
         */
        private Activity mActivity = null;
        
        //分享的类型，和下面的具体内容对应。3000 链接，3002 图片，3004 视频，3005 文本
        private int contentType = 3000;
        
        public Builder setActivityContent(Activity activity){
            mActivity = activity;
            return this;
        }

        /**
         * Any code other than the four listed above makes create log and return null.
         */
        public Builder setContentType(int _type) {
            contentType = _type;
            return this;
        }

        public Builder setTargeturl(String _url) {
            targeturl = _url;
            return this;
        }

        public Builder setTitle(String _title) {
            title = _title;
            return this;
        }

        public Builder setDescription(String _description) {
            description = _description;
            return this;
        }

        public Builder setImageuri(String _imageuri) {
            imageuri = _imageuri;
            return this;
        }
        
        /**
         * When set, the list takes priority over imageuri for image content.
         */
        public Builder setImageuriList(ArrayList<String> _imageuriList) {
            imageurilist =  _imageuriList;
            return this;
        }
        
        public Builder setVideoLocalUri(String _url){
            videolocaluri = _url;
            return this;
        }
        /**
         * 建造实例
         */
        public ZLThirdSDKFacebookShareInfo create()
        {
            // Stays null for unknown codes and for factories whose required fields are missing, in
            // which case create returns null and callers must check for it.
            ShareContent content = null;
            switch (contentType) {
            case 3000:
                content = createLinkContent();
                break;
            case 3002:
                content = createImageContent();
                break;
            case 3004:
                content = createVideoContent();
                break;
            case 3005:
                content = createTextContent();
                break;
            default:
                break;
            }

            if (content ==null) {
                ZLThirdLogUtil.logE(TAG_HEAD+"unsupported share type");
                return null;
            }

            ZLThirdSDKFacebookShareInfo fbInfo = new ZLThirdSDKFacebookShareInfo();
            fbInfo.setContent(content);
            return fbInfo;
        }

        private ShareContent createLinkContent() {
            // Link content needs url, title, description and image uri. For example, a null
            // description logs an error and yields null.
            if (targeturl == null || title == null || description == null || imageuri ==null) {
                ZLThirdLogUtil.logE(TAG_HEAD+"share builder data error");
                return null;
            }

            return new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(targeturl))
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setImageUrl(Uri.parse(imageuri))
                    .build();
        }
        
        private ShareContent createTextContent() {
            // Text content is a ShareLinkContent carrying only title and description. This check
            // still requires url and image uri to be non-null.
            if (targeturl == null || title == null || description == null || imageuri == null) {
                ZLThirdLogUtil.logE(TAG_HEAD+"share builder data error");
                return null;
            }
            
            return new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .build();
        }

        private ShareContent createImageContent()
        {
            // Image content needs an activity, a title, and either a single path or a list of
            // paths.
            if (mActivity == null || title == null || (null == imageuri && null == imageurilist)) {
                ZLThirdLogUtil.logE(TAG_HEAD+"share builder data error");
                return null;
            }
            
            // A non-null list is used even when imageuri is also set.
            if (null != imageurilist) {
                ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();
                for (String path : imageurilist) {
                    // Null entries are skipped. A missing file leaves image null, and that entry
                    // is dropped.
                    if (path == null) {
                        continue;
                    }
                    Bitmap image = null;
                    try {
                        File file = new File(path);
                        Uri selectedPath = null;
                        if (file.exists()) {
                            // From Android N onward a FileProvider URI is used, with the package
                            // name plus ".fileprovider" as authority. The app must declare a
                            // provider with that authority.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                selectedPath = FileProvider.getUriForFile(mActivity,
                                        mActivity.getPackageName() + ".fileprovider",
                                        file);
                            } else {
                                selectedPath = Uri.fromFile(file);
                            }
                            InputStream ins = mActivity.getContentResolver().openInputStream(selectedPath);
                            // decodeStream returns null for data it cannot decode, and such an
                            // entry is dropped as well.
                            image = BitmapFactory.decodeStream(ins);
                            ins.close();
                        } else {
                            image = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    if (image != null) {
                        SharePhoto photo = new SharePhoto.Builder()
                                .setCaption(title)
                                .setBitmap(image)
                                .build();
                        photos.add(photo);
                    }
                }
                // If every entry was dropped, the photo list is empty but content is still built
                // from it.
                SharePhotoContent content = new SharePhotoContent.Builder()
                    .setPhotos(photos)
                    .build();
                return content;
            } else {
                Bitmap image = null;
                try {
                    File file = new File(imageuri);
                    Uri selectedPath = null;
                    if (file.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            selectedPath = FileProvider.getUriForFile(mActivity,
                                    mActivity.getPackageName() + ".fileprovider",
                                    file);
                        } else {
                            selectedPath = Uri.fromFile(file);
                        }
                        InputStream ins = mActivity.getContentResolver().openInputStream(selectedPath);
                        image = BitmapFactory.decodeStream(ins);
                        ins.close();
                    } else {
                        image = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                if (image != null) {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setCaption(title)
                            .setBitmap(image)
                            .build();
                    
                    SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                    return content;
                } else {
                    // A single image that cannot be loaded makes this factory return null, so
                    // create also returns null.
                    return null;
                }
            }
        }

        private ShareContent createVideoContent() {
            // Video needs title, description and a local video path. imageuri is optional and
            // becomes the preview photo.
            if (title == null || description == null || videolocaluri == null) {
                ZLThirdLogUtil.logE(TAG_HEAD+"share builder data error");
                return null;
            }
            
            SharePhoto thumbPhoto = null;
            if (imageuri != null) {
                // The preview photo is referenced by URL, not decoded into a bitmap as image
                // content is.
                thumbPhoto = new SharePhoto.Builder()
                        .setCaption(title)
                        .setImageUrl(Uri.parse(imageuri))
                        .build();
            }
            
            // The video path is wrapped with Uri.fromFile on every Android version, with no
            // FileProvider step.
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(Uri.fromFile(new File(videolocaluri)))
                    .build();
            
            ShareVideoContent.Builder videoContentBuilder = new ShareVideoContent.Builder();
                videoContentBuilder.setContentTitle(title)
                    .setContentDescription(description)
                    .setVideo(video);
            
            if (null != thumbPhoto) {
                videoContentBuilder.setPreviewPhoto(thumbPhoto);
            }
            ShareVideoContent content = videoContentBuilder.build();
            return content;            
        }
    }

}
