/*
 * Serializable holder for one file and its transfer details, passed whole from one component to
 * another. Every setter stores its value as given, with no checks.
 */
package com.obrivia.app.utils.fileUploadDownload;

import java.io.File;
import java.io.Serializable;

/**
 * A file handed to the upload and download services (Intent extra "FILE MODEL"): the file, its
 * name and path, the time it stands for and its transfer state.
 */
public class FileModel implements Serializable {

    /**
     * java.io.File is itself Serializable, so this field lets the whole object be written out, for
     * example as an Intent extra.
     */
    private File file;
    private String fileName;
    private String filePath;
    /**
     * Kept as a string exactly as set; no format is checked or parsed.
     */
    private String time;
    private String status;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
