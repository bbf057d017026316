/*
 * Describes one file attached to a message: its link, type, caption, thumbnail, a downloaded flag
 * and an int filter number. It also holds optional transfer progress (bytes sent so far, total
 * bytes, an int status and an int transfer id) and a file name. Five constructors set different
 * subsets of these fields. Any field a constructor skips keeps the Java default of 0, false or
 * null, so readers must allow for those values. Getters and setters expose each field one by one
 * without validation, and they do not check that the current byte count stays at or below the
 * total.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

@SuppressWarnings("serial")
public class CategoryFile extends Data {
    String url;
    String type;
    String caption;
    /**
     * Both getDownloaded and isDownloaded return this same value; setDownloaded is its only
     * setter.
     */
    boolean isDownloaded;
    String thumb;

    /**
     * Every constructor takes filterNumber as its last argument. Together with the five
     * descriptive fields, it is set by all five constructors.
     */
    int filterNumber;

    /**
     * Sets only the descriptive fields. The transfer counters, status and id stay 0, and fileName
     * stays null.
     */
    public CategoryFile(String url, String type, String caption, boolean isDownloaded, String thumb, int filterNumber) {
        this.url = url;
        this.type = type;
        this.caption = caption;
        this.isDownloaded = isDownloaded;
        this.thumb = thumb;
        this.filterNumber = filterNumber;
    }

    /**
     * Both byte counters are long, so sizes past the int limit fit, for example a
     * 3,000,000,000-byte file.
     */
    private long totalByteToBeUploaded;
    private long currentByteUploaded;
    private int uploadStatus;
    private int transferId;

    private String fileName;

    /**
     * Records only the total size. currentByteUploaded, uploadStatus and transferId start at 0,
     * and fileName starts at null.
     */
    public CategoryFile(String url, String type, String caption, boolean isDownloaded, String
            thumb, long totalByteToBeUploaded, int filterNumber) {
        this.url = url;
        this.type = type;
        this.caption = caption;
        this.isDownloaded = isDownloaded;
        this.thumb = thumb;
        this.totalByteToBeUploaded = totalByteToBeUploaded;
        this.filterNumber = filterNumber;
    }

    /**
     * Sets the full transfer state except fileName, which stays null. The current byte count comes
     * before the total; both are long, so swapping them compiles unnoticed.
     */
    public CategoryFile(String url, String type, String caption, boolean isDownloaded,
                        String thumb, long currentByteUploaded, long totalByteToBeUploaded,
                        int uploadStatus, int transferId, int filterNumber) {
        this.url = url;
        this.type = type;
        this.caption = caption;
        this.isDownloaded = isDownloaded;
        this.thumb = thumb;
        this.currentByteUploaded = currentByteUploaded;
        this.totalByteToBeUploaded = totalByteToBeUploaded;
        this.uploadStatus = uploadStatus;
        this.transferId = transferId;
        this.filterNumber = filterNumber;
    }

    /**
     * The only constructor that sets every field. Its signature differs from the next one only by
     * the extra int transferId before fileName, so the number of int arguments picks the overload.
     */
    public CategoryFile(String url, String type, String caption, boolean isDownloaded,
                        String thumb, long currentByteUploaded, long totalByteToBeUploaded,
                        int uploadStatus, int transferId, String fileName, int filterNumber) {
        this.url = url;
        this.type = type;
        this.caption = caption;
        this.isDownloaded = isDownloaded;
        this.thumb = thumb;
        this.currentByteUploaded = currentByteUploaded;
        this.totalByteToBeUploaded = totalByteToBeUploaded;
        this.uploadStatus = uploadStatus;
        this.transferId = transferId;
        this.fileName = fileName;
        this.filterNumber = filterNumber;
    }

    /**
     * Like the previous constructor but without transferId, which therefore stays 0.
     */
    public CategoryFile(String url, String type, String caption, boolean isDownloaded,
                        String thumb, long currentByteUploaded, long totalByteToBeUploaded,
                        int uploadStatus, String fileName, int filterNumber) {
        this.url = url;
        this.type = type;
        this.caption = caption;
        this.isDownloaded = isDownloaded;
        this.thumb = thumb;
        this.currentByteUploaded = currentByteUploaded;
        this.totalByteToBeUploaded = totalByteToBeUploaded;
        this.uploadStatus = uploadStatus;
        this.fileName = fileName;
        this.filterNumber = filterNumber;
    }

    public boolean getDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public long getCurrentByteUploaded() {
        return currentByteUploaded;
    }

    public void setCurrentByteUploaded(long currentByteUploaded) {
        this.currentByteUploaded = currentByteUploaded;
    }

    public long getTotalByteToBeUploaded() {
        return totalByteToBeUploaded;
    }

    public void setTotalByteToBeUploaded(long totalByteToBeUploaded) {
        this.totalByteToBeUploaded = totalByteToBeUploaded;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFilterNumber() {
        return filterNumber;
    }

    public void setFilterNumber(int filterNumber) {
        this.filterNumber = filterNumber;
    }
}
