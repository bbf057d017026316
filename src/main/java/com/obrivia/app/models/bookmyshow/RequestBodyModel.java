/*
 * Region, page and max values, set only by the constructor; the class exposes no getters.
 */
package com.obrivia.app.models.bookmyshow;

public class RequestBodyModel {
    private String region;
    private int page;
    private int max;

    public RequestBodyModel(String region, int page, int max) {
        this.region = region;
        this.page = page;
        this.max = max;
    }
}
