package com.library.zomato.ordering.data;

import android.net.Uri;
import java.io.Serializable;
import java.util.List;

/**
 * An order-tab notification, broadcast as "ZomatoOrder-Tab-Broadcast" with the extra "tabNotification".
 */
public class ZNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tabType;
    private String notificationType;
    private String resId;
    private String action;
    private String entityId;
    private String type;
    private String message;
    private String deepLinkUri;
    private String category;
    private boolean persistent;

    public String getTabType() {
        return tabType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDeepLinkUri() {
        return deepLinkUri;
    }

    public void setDeepLinkUri(String deepLinkUri) {
        this.deepLinkUri = deepLinkUri;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * The tab id of the deep link (its first path segment, e.g. zomato://delivery/{tabId}); ""
     * when there is none.
     */
    public String getTabIdFromDeeplink() {
        if (deepLinkUri == null || deepLinkUri.trim().length() == 0) {
            return "";
        }
        List<String> segments = Uri.parse(deepLinkUri).getPathSegments();
        return segments != null && segments.size() > 0 ? segments.get(0) : "";
    }
}
