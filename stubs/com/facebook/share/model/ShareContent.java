// Stand-in for the real Facebook SDK, written for this project. Only the members the SDK calls.
package com.facebook.share.model;

/**
 * Base of the contents a ShareDialog shows: each carries an optional hashtag.
 */
public abstract class ShareContent {
    private final ShareHashtag shareHashtag;

    ShareContent(ShareHashtag shareHashtag) {
        this.shareHashtag = shareHashtag;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }
}
