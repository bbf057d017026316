/*
 * Holds one row of upload progress for a file attached to a chat message, and adds a file name and
 * filterNumber to the fields the download record carries. FloChatDatabase_Database registers it
 * with its adapter and files Migration5 against this class at version 12, so that migration works
 * on this table.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Progress of one file upload of a chat message (the message's time is chatTime).
 */
public class FileUploadProgressDBModel extends BaseModel {

    /**
     * id, chatTime, toId, fileType, thumb and filterNumber have getters but no setters, so they
     * are assigned through their public fields.
     */
    public long id;
    public String url;
    public long chatTime;
    /**
     * Both byte counts are kept exactly as set; no check ties the current count to the total.
     */
    public long currentByteUploaded;
    public long totolByteToBeUploaded;
    public int status;
    public String toId;
    public int transferId;
    public String fileType;
    public String thumb;
    public String fileName;
    public int filterNumber;

    public String getUrl() {
        return url;
    }

    public long getChatTime() {
        return chatTime;
    }

    public long getCurrentByteUploaded() {
        return currentByteUploaded;
    }

    public long getTotolByteToBeUploaded() {
        return totolByteToBeUploaded;
    }

    public int getStatus() {
        return status;
    }

    public String getToId() {
        return toId;
    }

    public int getTransferId() {
        return transferId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getThumb() {
        return thumb;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFilterNumber() {
        return filterNumber;
    }

    public long getId() {
        return id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCurrentByteUploaded(long currentByteUploaded) {
        this.currentByteUploaded = currentByteUploaded;
    }

    public void setTotolByteToBeUploaded(long totolByteToBeUploaded) {
        this.totolByteToBeUploaded = totolByteToBeUploaded;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
