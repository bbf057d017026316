/*
 * Flattens one of two video response item types into a single record of string fields for display.
 * The constructor picks its source by whether the first argument is null. It then copies ids,
 * titles, thumbnail, channel and date fields, and fills duration, counts and category only from
 * the first item type. Neither source fills the channel thumbnail, which is supplied afterwards
 * through its setter.
 */
package com.obrivia.app.models.youtube;

import com.obrivia.app.models.youtube.videos.Item;

public class CommonVideosModel {
    private String videoId;
    private String channelId;
    private String videoTitle;
    private String videoDescription;
    private String thumbUrl;
    private String channelTitle;
    private String duration;
    private String viewCount;
    private String likeCount;
    private String dislikeCount;
    private String categoryId;
    private String publishedOn;
    private String channelThumbUrl;
    private String name;


    /**
     * The videos item wins whenever it is non-null; searchItem is read only when item is null, so
     * at least one of them must be non-null. For a search item, duration, the three counts,
     * categoryId and channelThumbUrl stay null.
     */
    public CommonVideosModel(Item item, com.obrivia.app.models.youtubesearchresults.Item searchItem) {
        if (item == null) {
            this.videoId = searchItem.getId().getVideoId();
            this.channelId = searchItem.getSnippet().getChannelId();
            this.videoTitle = searchItem.getSnippet().getTitle();
            this.videoDescription = searchItem.getSnippet().getDescription();

            // Picks the best thumbnail available: high if it exists with a URL, else medium under
            // the same test, else the default size, which is read without a null check. Example:
            // high present with a null URL and medium with a URL gives the medium URL.
            if (searchItem.getSnippet().getThumbnails().getHigh() != null &&
                    searchItem.getSnippet().getThumbnails().getHigh().getUrl() != null)
                this.thumbUrl = searchItem.getSnippet().getThumbnails().getHigh().getUrl();
            else if (searchItem.getSnippet().getThumbnails().getMedium() != null &&
                    searchItem.getSnippet().getThumbnails().getMedium().getUrl() != null)
                this.thumbUrl = searchItem.getSnippet().getThumbnails().getMedium().getUrl();
            else
                this.thumbUrl = searchItem.getSnippet().getThumbnails().getDefault().getUrl();

            this.channelTitle = searchItem.getSnippet().getChannelTitle();
            this.publishedOn = searchItem.getSnippet().getPublishedAt();
            // name holds the same title as videoTitle, so both getters return the same value until
            // setName changes name.
            this.name = searchItem.getSnippet().getTitle();

        } else {

            this.videoId = item.getId();
            this.channelId = item.getSnippet().getChannelId();
            this.videoTitle = item.getSnippet().getTitle();
            this.videoDescription = item.getSnippet().getDescription();
            // Unlike the search branch, a missing thumbnails object is tolerated here and yields
            // an empty string rather than null.
            if (item.getSnippet().getThumbnails() != null) {

                if (item.getSnippet().getThumbnails().getHigh() != null &&
                        item.getSnippet().getThumbnails().getHigh().getUrl() != null)
                    this.thumbUrl = item.getSnippet().getThumbnails().getHigh().getUrl();
                else if (item.getSnippet().getThumbnails().getMedium() != null &&
                        item.getSnippet().getThumbnails().getMedium().getUrl() != null)
                    this.thumbUrl = item.getSnippet().getThumbnails().getMedium().getUrl();
                else
                    this.thumbUrl = item.getSnippet().getThumbnails().getDefault().getUrl();
            } else {
                this.thumbUrl = "";
            }

            this.channelTitle = item.getSnippet().getChannelTitle();
            this.name = item.getSnippet().getTitle();

            // Duration comes only from contentDetails and stays null when that part is absent.
            if (item.getSnippet() != null && item.getContentDetails() != null) {
                this.duration = item.getContentDetails().getDuration();
            } else {
                this.duration = null;
            }

            // Counts are kept as strings; when statistics are absent all three become "0" rather
            // than null.
            if (item.getStatistics() != null) {
                this.viewCount = item.getStatistics().getViewCount();
                this.dislikeCount = item.getStatistics().getDislikeCount();
                this.likeCount = item.getStatistics().getLikeCount();
            } else {
                this.viewCount = "0";
                this.dislikeCount = "0";
                this.likeCount = "0";
            }

            this.categoryId = item.getSnippet().getCategoryId();
            this.publishedOn = item.getSnippet().getPublishedAt();
            // Always null after construction; callers set it later through setChannelThumbUrl.
            this.channelThumbUrl = null;

        }

    }

    public void setChannelThumbUrl(String url) {
        this.channelThumbUrl = url;
    }

    public String getChannelThumbUrl() {
        return channelThumbUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getDuration() {
        return duration;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPublishedOn() {
        return publishedOn;
    }

    public void setPublishedOn(String publishedOn) {
        this.publishedOn = publishedOn;
    }

    public String getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(String dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
