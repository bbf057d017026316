/*
 * Serializable Gson model of one movie listing. Each JSON key of the form Event_* or Movie_* maps
 * onto a camel-case field with a plain getter and setter. Every value is held as a string except
 * the __v entry, which is an Integer, so numbers, dates and ratings arrive unparsed and callers
 * convert them where needed. Any key missing from the JSON leaves its field null.
 */
package com.obrivia.app.models.bookmyshow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MovieList implements Serializable {

    /**
     * The release date stays the raw string from the JSON; nothing here parses it, so its format
     * is whatever the source sends.
     */
    @SerializedName("Event_dtmReleaseDate")
    @Expose
    private String eventDtmReleaseDate;
    /**
     * Duration is a string despite the Int in its key, so arithmetic needs an explicit parse such
     * as Integer.parseInt, which throws on non-numeric text.
     */
    @SerializedName("Event_intDuration")
    @Expose
    private String eventIntDuration;
    @SerializedName("Event_strType")
    @Expose
    private String eventStrType;
    @SerializedName("Event_strLanguage")
    @Expose
    private String eventStrLanguage;
    @SerializedName("Event_strTitle")
    @Expose
    private String eventStrTitle;
    @SerializedName("Event_strShortName")
    @Expose
    private String eventStrShortName;
    /**
     * Short code and code come from separate keys; each is copied as-is, and nothing ties the two
     * together.
     */
    @SerializedName("Event_strShortCode")
    @Expose
    private String eventStrShortCode;
    @SerializedName("Event_strCode")
    @Expose
    private String eventStrCode;
    /**
     * The __v key maps to an Integer, the one non-string field, so an absent value reads as null
     * rather than 0; it is reached through getV and setV.
     */
    @SerializedName("__v")
    @Expose
    private Integer version;
    @SerializedName("Event_strCensor")
    @Expose
    private String eventStrCensor;
    /**
     * The censor comment comes from its own key and can be absent even when the censor value is
     * present.
     */
    @SerializedName("Event_strCensorComment")
    @Expose
    private String eventStrCensorComment;
    @SerializedName("Event_strURLTitle")
    @Expose
    private String eventStrURLTitle;
    @SerializedName("Event_strGenre")
    @Expose
    private String eventStrGenre;
    /**
     * Synopsis, like the other free-text fields, is copied with no trimming or length limit.
     */
    @SerializedName("Event_strSynopsis")
    @Expose
    private String eventStrSynopsis;
    @SerializedName("Event_strDirector")
    @Expose
    private String eventStrDirector;
    @SerializedName("Event_strStatus")
    @Expose
    private String eventStrStatus;
    /**
     * Sequence is also text: compared as strings, "10" orders before "9", so numeric ordering
     * needs a parse first.
     */
    @SerializedName("Event_bytSequence")
    @Expose
    private String eventBytSequence;
    /**
     * The trailer URL is kept as raw text, and nothing here checks that it is well formed.
     */
    @SerializedName("Event_strTrailerURL")
    @Expose
    private String eventStrTrailerURL;
    /**
     * Language arrives under two keys, Event_strLanguage and Event_intLanguage, and this one is
     * also held as a string despite its name.
     */
    @SerializedName("Event_intLanguage")
    @Expose
    private String eventIntLanguage;
    @SerializedName("Event_strMusic")
    @Expose
    private String eventStrMusic;
    /**
     * Poster and page URL use the Movie_ prefix rather than Event_, and Gson matches these keys
     * case-sensitively, so the spelling must match the JSON exactly.
     */
    @SerializedName("Movie_Poster")
    @Expose
    private String moviePoster;
    @SerializedName("Event_strWriter")
    @Expose
    private String eventStrWriter;
    /**
     * The average rating is a string; a value like "4.5" needs Double.parseDouble before any
     * comparison by size.
     */
    @SerializedName("Event_strAvgRating")
    @Expose
    private String eventStrAvgRating;
    @SerializedName("Event_strStarring")
    @Expose
    private String eventStrStarring;
    @SerializedName("Event_strTNC")
    @Expose
    private String eventStrTNC;
    /**
     * Unlike eventStrTrailerURL, this URL key has no Event_ prefix.
     */
    @SerializedName("Movie_Url")
    @Expose
    private String movieUrl;

    /**
     * The getters and setters do not follow the field order; each pairs with one field and
     * performs no conversion.
     */
    public String getEventStrCode() {
        return eventStrCode;
    }

    public void setEventStrCode(String eventStrCode) {
        this.eventStrCode = eventStrCode;
    }

    public String getEventStrType() {
        return eventStrType;
    }

    public void setEventStrType(String eventStrType) {
        this.eventStrType = eventStrType;
    }

    public String getEventBytSequence() {
        return eventBytSequence;
    }

    public void setEventBytSequence(String eventBytSequence) {
        this.eventBytSequence = eventBytSequence;
    }

    public String getEventStrLanguage() {
        return eventStrLanguage;
    }

    public void setEventStrLanguage(String eventStrLanguage) {
        this.eventStrLanguage = eventStrLanguage;
    }

    public String getEventStrTitle() {
        return eventStrTitle;
    }

    public void setEventStrTitle(String eventStrTitle) {
        this.eventStrTitle = eventStrTitle;
    }

    public String getEventStrURLTitle() {
        return eventStrURLTitle;
    }

    public void setEventStrURLTitle(String eventStrURLTitle) {
        this.eventStrURLTitle = eventStrURLTitle;
    }

    public String getEventStrShortName() {
        return eventStrShortName;
    }

    public void setEventStrShortName(String eventStrShortName) {
        this.eventStrShortName = eventStrShortName;
    }

    public String getEventStrShortCode() {
        return eventStrShortCode;
    }

    public void setEventStrShortCode(String eventStrShortCode) {
        this.eventStrShortCode = eventStrShortCode;
    }

    public String getEventStrCensor() {
        return eventStrCensor;
    }

    public void setEventStrCensor(String eventStrCensor) {
        this.eventStrCensor = eventStrCensor;
    }

    public String getEventStrSynopsis() {
        return eventStrSynopsis;
    }

    public void setEventStrSynopsis(String eventStrSynopsis) {
        this.eventStrSynopsis = eventStrSynopsis;
    }

    public String getEventDtmReleaseDate() {
        return eventDtmReleaseDate;
    }

    public void setEventDtmReleaseDate(String eventDtmReleaseDate) {
        this.eventDtmReleaseDate = eventDtmReleaseDate;
    }

    public String getEventIntDuration() {
        return eventIntDuration;
    }

    public void setEventIntDuration(String eventIntDuration) {
        this.eventIntDuration = eventIntDuration;
    }

    public String getEventStrStarring() {
        return eventStrStarring;
    }

    public void setEventStrStarring(String eventStrStarring) {
        this.eventStrStarring = eventStrStarring;
    }

    public String getEventStrDirector() {
        return eventStrDirector;
    }

    public void setEventStrDirector(String eventStrDirector) {
        this.eventStrDirector = eventStrDirector;
    }

    public String getEventStrMusic() {
        return eventStrMusic;
    }

    public void setEventStrMusic(String eventStrMusic) {
        this.eventStrMusic = eventStrMusic;
    }

    public String getEventStrWriter() {
        return eventStrWriter;
    }

    public void setEventStrWriter(String eventStrWriter) {
        this.eventStrWriter = eventStrWriter;
    }

    public String getEventStrCensorComment() {
        return eventStrCensorComment;
    }

    public void setEventStrCensorComment(String eventStrCensorComment) {
        this.eventStrCensorComment = eventStrCensorComment;
    }

    public String getEventIntLanguage() {
        return eventIntLanguage;
    }

    public void setEventIntLanguage(String eventIntLanguage) {
        this.eventIntLanguage = eventIntLanguage;
    }

    public String getEventStrGenre() {
        return eventStrGenre;
    }

    public void setEventStrGenre(String eventStrGenre) {
        this.eventStrGenre = eventStrGenre;
    }

    public String getEventStrTrailerURL() {
        return eventStrTrailerURL;
    }

    public void setEventStrTrailerURL(String eventStrTrailerURL) {
        this.eventStrTrailerURL = eventStrTrailerURL;
    }

    public String getEventStrStatus() {
        return eventStrStatus;
    }

    public void setEventStrStatus(String eventStrStatus) {
        this.eventStrStatus = eventStrStatus;
    }

    public String getEventStrTNC() {
        return eventStrTNC;
    }

    public void setEventStrTNC(String eventStrTNC) {
        this.eventStrTNC = eventStrTNC;
    }

    public String getEventStrAvgRating() {
        return eventStrAvgRating;
    }

    public void setEventStrAvgRating(String eventStrAvgRating) {
        this.eventStrAvgRating = eventStrAvgRating;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public void setMovieUrl(String movieUrl) {
        this.movieUrl = movieUrl;
    }

    public String getMoviePoster() {
        return moviePoster;
    }

    public void setMoviePoster(String moviePoster) {
        this.moviePoster = moviePoster;
    }

    /**
     * These accessors are named after the __v JSON key, not after the field version. Gson reads
     * the field directly, so renaming these methods does not change parsing.
     */
    public Integer getV() {
        return version;
    }

    /**
     * Accepts null, which clears the value.
     */
    public void setV(Integer version) {
        this.version = version;
    }
}
