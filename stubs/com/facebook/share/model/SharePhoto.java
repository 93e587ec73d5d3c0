// Stand-in for the Facebook SDK: SharePhoto.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto {

    /**
     * Read as public fields here; the SDK class offers getters such as getCaption instead.
     */
    public final String caption;
    public final Bitmap bitmap;
    public final Uri imageUrl;

    private SharePhoto(Builder builder) {
        caption = builder.caption;
        bitmap = builder.bitmap;
        imageUrl = builder.imageUrl;
    }

    public static class Builder {
        private String caption;
        private Bitmap bitmap;
        private Uri imageUrl;

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
