/*
 * Plain mutable bean of three string fields, a business token, a business id and a user phone
 * number, each with a getter and setter; a field never set stays null.
 */
package com.obrivia.app.models;

public class JugnooAutoBookingCancelPostData {

    private String business_token;
    private String business_id;
    private String user_phone;

    public String getBusiness_token() {
        return business_token;
    }

    public void setBusiness_token(String business_token) {
        this.business_token = business_token;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }
}
