/*
 * Holds the four strings that describe an audio sticker and where its files are fetched from; only
 * the image and audio file names have getters.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * An audio sticker: the sticker's name, its image and audio file names, and the base URL they are
 * fetched from.
 */
public class CategoryAudioSticker extends Data {

    private String stickerName;
    private String imageName;
    private String audioName;
    private String baseUrl;

    /**
     * Stores the arguments exactly as given, with no null or format checks.
     */
    public CategoryAudioSticker(String stickerName, String imageName, String audioName, String baseUrl) {
        this.stickerName = stickerName;
        this.imageName = imageName;
        this.audioName = audioName;
        this.baseUrl = baseUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public String getAudioName() {
        return audioName;
    }
}
