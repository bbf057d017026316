/*
 * Top-level Gson wrapper for the list of sticker categories under the JSON "stickers" key; the
 * same key name also holds the single stickers one level down, inside each category.
 */
package com.obrivia.app.models.audiosticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AudioStickerObject {
    @SerializedName("stickers")
    @Expose
    ArrayList<AudioStickerList> audioStickerObjects;

    public ArrayList<AudioStickerList> getAudioStickerObjects() {
        return audioStickerObjects;
    }

    public void setAudioStickerObjects(ArrayList<AudioStickerList> audioStickerObjects) {
        this.audioStickerObjects = audioStickerObjects;
    }
}
