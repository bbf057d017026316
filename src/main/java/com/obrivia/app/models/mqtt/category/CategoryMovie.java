/*
 * Holds eight strings describing a movie card, set once by the constructor; every field except
 * rating has a getter.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A movie card. The JSON keys are read by name by the conversation adapter.
 */
public class CategoryMovie extends Data {

    private String movieId;
    private String url;
    private String name;
    private String releaseDate;
    private String genre;
    private String cast;
    /**
     * Stored as text and has no getter, so no code in this class can read it back.
     */
    private String rating;
    private String videoUrl;

    /**
     * All eight parameters are Strings, so only position decides which field gets which value; a
     * swapped name and url would compile and show the wrong text.
     */
    public CategoryMovie(String movieId, String url, String name, String releaseDate, String genre, String cast, String rating, String videoUrl) {
        this.movieId = movieId;
        this.url = url;
        this.name = name;
        this.releaseDate = releaseDate;
        this.genre = genre;
        this.cast = cast;
        this.rating = rating;
        this.videoUrl = videoUrl;
    }

    public String getMovieId() {
        return movieId;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getGenre() {
        return genre;
    }

    public String getCast() {
        return cast;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
