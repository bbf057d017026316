/*
 * Tracks one file transfer in a conversation: its url, chat time, bytes done against total bytes,
 * a status code, toId and a transfer id. The first constructor leaves isDownloaded false and the
 * second sets it. downloadedFileName is filled only through its setter, so it stays null until a
 * caller sets it. Every field is a String or a primitive, so the whole object goes through Java
 * serialization without extra handling.
 */
package com.obrivia.app.models.conversation;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * changing fields changes that value.
 */
public class ProgressModel implements Serializable
{
    private String url;
    private long chatTime;
    /**
     * Stored as given, with no check against totalByteToBeUploaded. A caller that turns the pair
     * into a fraction, such as 512 of 2048 giving 0.25, gets no guard from this class against a
     * total of 0.
     */
    private long currentByteUploaded;
    private long totalByteToBeUploaded;
    private int status;
    private String toId;
    private int transferId;
    private boolean isDownloaded; // will be true for downloaded file
    private String downloadedFileName;

    public ProgressModel(String url, long chatTime, long currentByteUploaded, long totalByteToBeUploaded, int status, String toId, int transferId)
    {
        this.url = url;
        this.chatTime = chatTime;
        this.currentByteUploaded = currentByteUploaded;
        this.totalByteToBeUploaded = totalByteToBeUploaded;
        this.status = status;
        this.toId = toId;
        this.transferId = transferId;
    }

    public ProgressModel(String url, long chatTime, long currentByteUploaded, long totalByteToBeUploaded, int status, String toId, int transferId, boolean isDownloaded)
    {
        this.url = url;
        this.chatTime = chatTime;
        this.currentByteUploaded = currentByteUploaded;
        this.totalByteToBeUploaded = totalByteToBeUploaded;
        this.status = status;
        this.toId = toId;
        this.transferId = transferId;
        this.isDownloaded = isDownloaded;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public long getChatTime()
    {
        return chatTime;
    }

    public void setChatTime(long chatTime)
    {
        this.chatTime = chatTime;
    }

    public long getCurrentByteUploaded()
    {
        return currentByteUploaded;
    }

    public void setCurrentByteUploaded(long currentByteUploaded)
    {
        this.currentByteUploaded = currentByteUploaded;
    }

    public long getTotalByteToBeUploaded()
    {
        return totalByteToBeUploaded;
    }

    public void setTotalByteToBeUploaded(long totalByteToBeUploaded)
    {
        this.totalByteToBeUploaded = totalByteToBeUploaded;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getToId()
    {
        return toId;
    }

    public void setToId(String toId)
    {
        this.toId = toId;
    }

    public int getTransferId()
    {
        return transferId;
    }

    public void setTransferId(int transferId)
    {
        this.transferId = transferId;
    }

    public boolean isDownloaded()
    {
        return isDownloaded;
    }

    /**
     * Writes the isDownloaded field directly, so a progress built with the first constructor can
     * be marked as downloaded later.
     */
    public void setDownloaded(boolean downloaded)
    {
        isDownloaded = downloaded;
    }

    public String getDownloadedFileName()
    {
        return downloadedFileName;
    }

    public void setDownloadedFileName(String downloadedFileName)
    {
        this.downloadedFileName = downloadedFileName;
    }
}
