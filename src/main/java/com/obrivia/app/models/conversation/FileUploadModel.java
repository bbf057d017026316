/*
 * Ties a File and its name to the Payload it belongs to; name and file can be replaced through
 * setters, while the payload stays the one given at construction, as it has no setter.
 */
package com.obrivia.app.models.conversation;

import com.obrivia.app.models.mqtt.Payload;

import java.io.File;

/**
 * A file waiting to be uploaded, with the message it belongs to.
 */
public class FileUploadModel {

    private String name;
    private File file;
    private Payload payload;

    public FileUploadModel(String name, File file, Payload payload) {
        this.name = name;
        this.file = file;
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Payload getPayload() {
        return payload;
    }
}
