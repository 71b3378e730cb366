package com.norrera.common.NativeViews;

/**
 * Posted on the EventBus when the image of imageUrl has been downloaded into the cache.
 */
public class TTImageDownloadEvent {

    public final String imageUrl;

    public TTImageDownloadEvent(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
