// Stand-in for the Facebook SDK (com.facebook.share.model.ShareVideoContent): a video share.
package com.facebook.share.model;

/**
 * Only the video is kept; the SDK also takes a title, a description and a preview photo.
 */
public final class ShareVideoContent extends ShareContent {

    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        video = builder.video;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public static final class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
