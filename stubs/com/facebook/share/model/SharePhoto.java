// Stand-in for a photo in a Facebook share: its image address and caption.
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
    /**
     * Public fields here, where the SDK's SharePhoto gives these through getImageUrl and
     * getCaption.
     */
    public final Uri imageUrl;
    public final String caption;

    private SharePhoto(Builder builder) {
        imageUrl = builder.imageUrl;
        caption = builder.caption;
    }

    public static final class Builder {
        private Uri imageUrl;
        private String caption;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
