/*
 * Three public fields carry the header, description and web link; the image link is private and
 * read through getImageUrl.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A web search result card.
 */
public class CategorySearch extends Data {

    public String header;
    public String searchDescription;
    public String webUrl;
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
