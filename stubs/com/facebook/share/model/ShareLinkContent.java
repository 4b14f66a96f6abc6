// Stand-in for the Facebook SDK 4.x (com.facebook.share.model.ShareLinkContent): a link share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Only the link, quote, description and hashtag are kept. In the SDK, the link and hashtag belong
 * to ShareContent and are shared by every content type, not held by link shares alone.
 */
public final class ShareLinkContent extends ShareContent {

    private final Uri contentUrl;
    private final String quote;
    private final String contentDescription;
    private final ShareHashtag shareHashtag;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        quote = builder.quote;
        contentDescription = builder.contentDescription;
        shareHashtag = builder.shareHashtag;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String quote;
        private String contentDescription;
        private ShareHashtag shareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
