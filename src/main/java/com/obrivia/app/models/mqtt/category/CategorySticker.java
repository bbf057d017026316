/*
 * Holds one string, either a remote URL or a local path, stored by the constructor with no getter.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A sticker or gif, by its URL or path. The key "stickerUrl" is read by name by the conversation
 * adapter.
 */
public class CategorySticker extends Data {

    private String stickerUrl;

    public CategorySticker(String stickerUrl) {
        this.stickerUrl = stickerUrl;
    }
}
