/*
 * Describes one deal, with its title, price, deal URL, short announcement title and sidebar image
 * URL all held as Strings.
 */
package com.obrivia.app.models.groupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable so that a Groupon holding a list of these can be serialized whole. Each
 * field is a String, which is itself serializable.
 */
public class GrouponDeal implements Serializable {

@SerializedName("title")
@Expose
private String title;
/**
 * The price is kept as the text the JSON gives, so it needs parsing before any numeric comparison.
 */
@SerializedName("price")
@Expose
private String price;
@SerializedName("dealUrl")
@Expose
private String dealUrl;
@SerializedName("shortAnnouncementTitle")
@Expose
private String shortAnnouncementTitle;
@SerializedName("sidebarImageUrl")
@Expose
private String sidebarImageUrl;

public String getDealUrl() {
return dealUrl;
}

public void setDealUrl(String dealUrl) {
this.dealUrl = dealUrl;
}

public String getShortAnnouncementTitle() {
return shortAnnouncementTitle;
}

public void setShortAnnouncementTitle(String shortAnnouncementTitle) {
this.shortAnnouncementTitle = shortAnnouncementTitle;
}

public String getTitle() {
    return title;
}

public void setTitle(String title) {
    this.title = title;
}

public String getSidebarImageUrl() {
return sidebarImageUrl;
}

public void setSidebarImageUrl(String sidebarImageUrl) {
this.sidebarImageUrl = sidebarImageUrl;
}

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
