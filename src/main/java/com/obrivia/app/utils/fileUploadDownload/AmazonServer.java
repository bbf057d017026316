/*
 * Moves files between the device and one S3 bucket through the AWS TransferUtility. uploadFile
 * compresses a local image and starts an upload. downloadFile starts fetching an object into a
 * given file. The cancel, pause and resume methods act on a returned TransferObserver by its id.
 * Uploads and downloads keep separate utility and observer fields, and each is set only when its
 * own transfer starts, so a direction's control methods need that direction's start call first.
 */
package com.obrivia.app.utils.fileUploadDownload;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManagerConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.obrivia.app.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * This class is used to upload files to and download files from Amazon S3.
 */

public class AmazonServer
{

    private Context mContext;

    private TransferUtility uploadUtility;

    private TransferObserver uploadObserver;

    private TransferUtility downloadUtility;

    private TransferObserver downloadObserver;

    public AmazonServer(Context context)
    {
        this.mContext = context;
    }

    /**
     * This method is use to start uploading images.
     *
     * @param model the file to upload
     */
    public TransferObserver uploadFile(FileModel model, String imageUrl) throws FileNotFoundException
    {
        // Stays null when there is no file or the chosen file is empty; in that case the caller
        // gets null and no transfer starts.
        TransferObserver observer = null;
        // The app's one S3 client: the stand-in S3 on this machine (an identity pool would be an outside call).
        uploadUtility = Utility.getTransferUtility();

        // The model's time value becomes the S3 object key under the uploads path, and 2560 is
        // passed unchanged to Utility.getCompressedBitmap.
        String key = model.getTime();
        File file = Utility.getCompressedBitmap(mContext, model.getFile(), 2560);

        // Fall back to the original file when compression made it bigger.
        if (file != null && file.length() > model.getFile().length())
        {
            file = model.getFile();
        }

        // An existing empty file is deleted from disk and nothing is uploaded.
        if (file != null && file.exists() && file.length() == 0)
        {
            file.delete();
            return observer;
        }
        if (file != null)
        {
            // Uploaded with a public-read ACL. The observer is kept in a field and also returned,
            // so the caller can track progress and pass it back to the cancel, pause and resume
            // methods.
            uploadObserver = uploadUtility.upload("example-bucket/uploads", key, file, CannedAccessControlList.PublicRead);
            observer = uploadObserver;

            // Set the upload part size.
            TransferManagerConfiguration transferConfig = new TransferManagerConfiguration();
            transferConfig.setMinimumUploadPartSize(1L);
        }
        return observer;
    }

    /**
     * Uses the uploadUtility set by uploadFile, so uploadFile must have run first; a null observer
     * is ignored.
     */
    public void cancelUpload(TransferObserver observer)
    {
        if (observer != null)
        {
            uploadUtility.cancel(observer.getId());
        }
    }

    public void pauseUpload(TransferObserver observer)
    {
        if (observer != null)
        {
            uploadUtility.pause(observer.getId());
        }
    }

    public void resumeUpload(TransferObserver observer)
    {
        if (observer != null)
        {
            uploadUtility.resume(observer.getId());
        }
    }

    /**
     * Fetches the object whose key is imageUrl from the bucket root into file. Each call replaces
     * the stored download utility and observer that the download control methods use.
     */
    public TransferObserver downloadFile(File file, String imageUrl)
    {
        downloadUtility = Utility.getTransferUtility();

        downloadObserver = downloadUtility.download("example-bucket/", imageUrl, file);

        return downloadObserver;
    }

    public void cancelDownload(TransferObserver observer)
    {
        if (observer != null)
        {
            downloadUtility.cancel(observer.getId());
        }
    }

    public void pauseDownload(TransferObserver observer)
    {
        if (observer != null)
        {
            downloadUtility.pause(observer.getId());
        }
    }

    public void resumeDownload(TransferObserver observer)
    {
        if (observer != null)
        {
            downloadUtility.resume(observer.getId());
        }
    }

}
