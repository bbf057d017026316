/*
 * Holds a GIF as up to two links, a normal one and a full-screen one. The one-argument constructor
 * leaves the full-screen link null, so getGifFullScreenUrl returns null for objects built that
 * way.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

@SuppressWarnings("serial")
public class CategoryGif extends Data {
    private String gifUrl;
    private String gifFullScreenUrl;

    public CategoryGif(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public CategoryGif(String gifUrl, String gifFullScreenUrl) {
        this.gifUrl = gifUrl;
        this.gifFullScreenUrl = gifFullScreenUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getGifFullScreenUrl() {
        return gifFullScreenUrl;
    }

    public void setGifFullScreenUrl(String gifFullScreenUrl) {
        this.gifFullScreenUrl = gifFullScreenUrl;
    }
}
