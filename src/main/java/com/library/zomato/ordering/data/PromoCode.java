/*
 * Describes one promo code or voucher together with how validation judged it. It holds the code
 * and its title, description and message, a type and a voucher code. It also holds the discount
 * both as an amount and as a percentage, a validity flag and a coupon line id. Every field is a
 * plain value written through its setter. isValid returns false until setValid(true) is called.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A promo code or voucher with the result of its validation.
 */
public class PromoCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String title;
    private String description;
    private String message;
    private String type;
    /**
     * Kept apart from code, so the voucher code can differ from the code text.
     */
    private String voucherCode;
    /**
     * The amount is a double and the percentage a float; both stay 0 until set.
     */
    private double discountAmount;
    private float discountPercentage;
    private boolean valid;
    /**
     * A long, unlike the int ids elsewhere in this package; 0 until set.
     */
    private long couponLineId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public float getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(float discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public long getCouponLineId() {
        return couponLineId;
    }

    public void setCouponLineId(long couponLineId) {
        this.couponLineId = couponLineId;
    }


}
