/*
 * Serializable value object that pairs an asset path with a flag saying whether that path is a
 * URI. The constructor sets both values, and the plain getters and setters read or replace them.
 */
package com.obrivia.app.models.teleport.version1;

import java.io.Serializable;

public class FilterObject implements Serializable {
    private String assetPath;
    private boolean isUri;

    public FilterObject(String assetPath, boolean isUri) {
        this.assetPath = assetPath;
        this.isUri = isUri;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public boolean isUri() {
        return isUri;
    }

    public void setUri(boolean uri) {
        isUri = uri;
    }
}
