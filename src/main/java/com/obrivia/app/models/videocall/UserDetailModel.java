/*
 * Plain value object built by its constructor; it is Serializable and holds only String fields, so
 * it can be written whole with Java serialization.
 */
package com.obrivia.app.models.videocall;

import java.io.Serializable;

/**
 * A call participant as shown on the call screens.
 */
public class UserDetailModel implements Serializable {

    private String userName;
    /**
     * Unlike the other fields this one is public, so code can reassign it directly after
     * construction.
     */
    public String userId;
    private String userThumb;

    public UserDetailModel(String userName, String userId, String userThumb) {
        this.userName = userName;
        this.userId = userId;
        this.userThumb = userThumb;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserThumb() {
        return userThumb;
    }
}
