/*
 * Describes one way to pay and how the payment screen treats it: its type and status, the label,
 * message, display name and image to show, and flags for visibility, availability and top-up. A
 * Wallet can be attached to the option. visible and active start true, so an option built without
 * them set counts as shown and usable.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A way to pay (card, netbanking, cash, a wallet type) and whether it can be used now.
 */
public class PaymentOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    /**
     * A bare int; this class gives no named values for it.
     */
    private int status;
    private String label;
    private String message;
    private String displayName;
    private String imageUrl;
    /**
     * Defaults to true, like active; rechargeable stays false until set.
     */
    private boolean visible = true;
    private boolean active = true;
    private boolean rechargeable;
    /**
     * Null until setWallet is called.
     */
    private Wallet wallet;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRechargeable() {
        return rechargeable;
    }

    public void setRechargeable(boolean rechargeable) {
        this.rechargeable = rechargeable;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }


}
