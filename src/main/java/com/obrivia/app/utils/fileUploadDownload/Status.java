/*
 * String constants naming transfer states for downloads and for uploads, plus two API result
 * markers. Download values are lowercase with a download_ prefix and upload values use an upload_
 * prefix, while the two API values are upper case, so comparisons have to match case exactly.
 */
package com.obrivia.app.utils.fileUploadDownload;

public  class Status {

    public static final String DOWNLOAD_STARTED = "download_started";

    public static final String DOWNLOAD_PROGRESSED = "download_progressed";

    public static final String DOWNLOAD_COMPLETED = "download_completed";

    public static final String DOWNLOAD_FAILED = "download_failed";

    public static final String DOWNLOAD_DELETED = "download_deleted";

    public static final String DOWNLOAD_PAUSED = "download_paused";

    public static final String DOWNLOAD_RESUMED = "download_resumed";

    public static final String DOWNLOAD_CANCELED = "download_canceled";

    public static final String UPLOAD_STARTED = "upload_started";
    public static final String UPLOAD_PAUSED = "upload_paused";
    public static final String UPLOAD_RESUMED = "upload_resumed";

    public static final String UPLOAD_CANCELED = "upload_canceled";

    public static final String UPLOAD_DELETED = "upload_deleted";

    public static final String UPLOAD_COMPLETED = "upload_completed";

    public static final String UPLOAD_FAILED = "upload_failed";


    /**
     * Unlike the transfer states, these values are identical to their constant names.
     */
    public static final String API_SUCCESS = "API_SUCCESS";

    public static final String API_FAILURE ="API_FAILURE";


}
