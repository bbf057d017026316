package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A banner (list banners, payment page banner); an "express_item" banner carries a dish.
 */
public class ZBanner implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String subtitle;
    private String actionText;
    private String buttonText;
    private String imageUrl;
    private String link;
    private String servesText;
    private String target;
    private String type;
    private MenuItem2 menuItem;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getServesText() {
        return servesText;
    }

    public void setServesText(String servesText) {
        this.servesText = servesText;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MenuItem2 getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(MenuItem2 menuItem) {
        this.menuItem = menuItem;
    }


}
