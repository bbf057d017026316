/*
 * Serializable Gson-mapped sticker made of an image reference, an audio message reference and an
 * optional name. Equality compares only the image and the audio values, so two stickers that
 * differ only by name count as equal.
 */
package com.obrivia.app.models.audiosticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AudioSticker implements Serializable {
    /**
     * Each JSON key matches its Java field name exactly.
     */
    @SerializedName("stickerImage")
    @Expose
    private String stickerImage;
    @SerializedName("audioMessage")
    @Expose
    private String audioMessage;
    @SerializedName("stickerName")
    @Expose
    private String stickerName;

    public AudioSticker(String stickerImage, String audioMessage, String stickerName) {
        this.stickerImage = stickerImage;
        this.audioMessage = audioMessage;
        this.stickerName = stickerName;
    }

    /**
     * Leaves stickerName null.
     */
    public AudioSticker(String stickerImage, String audioMessage) {
        this.stickerImage = stickerImage;
        this.audioMessage = audioMessage;
    }

    public String getStickerImage() {
        return stickerImage;
    }

    public void setStickerImage(String stickerImage) {
        this.stickerImage = stickerImage;
    }

    public String getAudioMessage() {
        return audioMessage;
    }

    public void setAudioMessage(String audioMessage) {
        this.audioMessage = audioMessage;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    @Override
    public boolean equals(Object o) {
        if ((o == null) || (!(o instanceof AudioSticker)))
            return false;
        AudioSticker audioSticker = (AudioSticker) o;
        // For example, two stickers with image a.png and audio a.mp3 but names X and Y compare
        // equal.
        return this.audioMessage.equals(audioSticker.audioMessage) &&
                this.stickerImage.equals(audioSticker.stickerImage);
    }
}
