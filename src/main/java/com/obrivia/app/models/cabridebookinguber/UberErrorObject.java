/*
 * Pairs a text with a boolean flag, both set by the constructor and changeable through setters;
 * the field named errorCode receives the human-readable messages built by UberErrorModel.
 */
package com.obrivia.app.models.cabridebookinguber;

public class UberErrorObject {
    private String errorCode;
    private boolean isToSdkOpen;

    public UberErrorObject(String errorcode, boolean toSdkOpen) {
        this.errorCode = errorcode;
        this.isToSdkOpen = toSdkOpen;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isToSdkOpen() {
        return isToSdkOpen;
    }

    public void setToSdkOpen(boolean toSdkOpen) {
        isToSdkOpen = toSdkOpen;
    }
}
