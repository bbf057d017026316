/*
 * Plain record for one upload, extending DBFlow's BaseModel with public fields. Its fields and
 * accessors match the download record one for one, and nothing is validated on set.
 */
package com.obrivia.app.utils.fileUploadDownload;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One teleport file upload: the file, its size, the bytes done so far and its status.
 */
public class FileUploadTable extends BaseModel {

    public long id;
    public String fileTime;
    public String fileName;
    public String filePath;
    public long totalBytes;
    /**
     * Holds the byte count for this upload under the same name the download record uses; it is
     * stored as given.
     */
    public long bytesDownloaded;
    public String status;
    /**
     * Set on its own, never computed from the byte fields here.
     */
    public int percentageDone;

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPercentageDone(int percentageDone) {
        this.percentageDone = percentageDone;
    }
}
