// Stand-in for the VK SDK: VKUploadImage, an image to attach to a post.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {

    public final Bitmap image;
    public final VKImageParameters parameters;

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        this.image = image;
        this.parameters = parameters;
    }
}
