// Stand-in for the Facebook SDK: ShareVideo.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {

    /**
     * Public field here; the SDK reads it through getLocalUrl.
     */
    public final Uri localUrl;

    private ShareVideo(Builder builder) {
        localUrl = builder.localUrl;
    }

    public static class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(this);
        }
    }
}
