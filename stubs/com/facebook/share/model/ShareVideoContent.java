// Stand-in for the Facebook SDK: ShareVideoContent.
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {

    /**
     * Public fields here; the SDK uses getters such as getVideo and getPreviewPhoto instead.
     */
    public final String contentTitle;
    public final String contentDescription;
    public final ShareVideo video;
    public final SharePhoto previewPhoto;

    private ShareVideoContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        video = builder.video;
        previewPhoto = builder.previewPhoto;
    }

    public static class Builder {
        private String contentTitle;
        private String contentDescription;
        private ShareVideo video;
        private SharePhoto previewPhoto;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public Builder setPreviewPhoto(SharePhoto previewPhoto) {
            this.previewPhoto = previewPhoto;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
