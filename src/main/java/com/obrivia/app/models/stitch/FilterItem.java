/*
 * Describes one filter entry as Gson reads it: a preview, thumb, name, split, hint and span list,
 * cut-out limits, border, background and foreground objects, a zoom behaviour code and a theme id.
 * Every field is marked @Expose, mapped by @SerializedName, and has a plain getter and setter with
 * no logic between them. Gson writes the fields directly, so accessor names such as isNew, setNew
 * and getiOS play no part in reading JSON.
 */
package com.obrivia.app.models.stitch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FilterItem {
    /**
     * android and iOS are ints read from keys of the same names, and their meaning is left to
     * callers.
     */
    @Expose
    @SerializedName("android")
    private int android;

    @Expose
    @SerializedName("iOS")
    private int iOS;

    @Expose
    @SerializedName("preview")
    private String preview;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * split is kept as the raw string, and nothing in this class parses it.
     */
    @Expose
    @SerializedName("split")
    private String split;

    @Expose
    @SerializedName("hint")
    private String hint;

    @Expose
    @SerializedName("thumb")
    private String thumb;

    /**
     * This list is null when the "span" key is absent, so callers that iterate it must check for
     * null first.
     */
    @Expose
    @SerializedName("span")
    private ArrayList<Span> spanArrayList;

    /**
     * The field isNew is mapped from "is_new", and a missing key leaves it false.
     */
    @Expose
    @SerializedName("is_new")
    private boolean isNew;

    /**
     * maxCutOut and minCutOut are stored independently; this class never compares them, and both
     * default to 0 when absent.
     */
    @Expose
    @SerializedName("maxCutOut")
    private int maxCutOut;

    @Expose
    @SerializedName("minCutOut")
    private int minCutOut;

    /**
     * The JSON key is "isMultipleCutout" with a lowercase o, while the field name uses CutOut;
     * only the annotation value has to match the incoming key.
     */
    @Expose
    @SerializedName("isMultipleCutout")
    private boolean isMultipleCutOut;

    /**
     * border, background and foreground are nested objects that stay null if their keys are
     * missing.
     */
    @Expose
    @SerializedName("border")
    private Border border;

    @Expose
    @SerializedName("background")
    private Background background;

    @Expose
    @SerializedName("foreground")
    private Foreground foreground;

    /**
     * zoom_behaviour arrives as an int code and is stored without any range check.
     */
    @Expose
    @SerializedName("zoom_behaviour")
    private int zoomBehaviour;

    @Expose
    @SerializedName("themeId")
    private int themeId;


    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getiOS() {
        return iOS;
    }

    public void setiOS(int iOS) {
        this.iOS = iOS;
    }

    public int getAndroid() {
        return android;
    }

    public void setAndroid(int android) {
        this.android = android;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSplit() {
        return split;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    public ArrayList<Span> getSpanArrayList() {
        return spanArrayList;
    }

    public void setSpanArrayList(ArrayList<Span> spanArrayList) {
        this.spanArrayList = spanArrayList;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public int getMaxCutOut() {
        return maxCutOut;
    }

    public void setMaxCutOut(int maxCutOut) {
        this.maxCutOut = maxCutOut;
    }

    public int getMinCutOut() {
        return minCutOut;
    }

    public void setMinCutOut(int minCutOut) {
        this.minCutOut = minCutOut;
    }

    public boolean isMultipleCutOut() {
        return isMultipleCutOut;
    }

    public void setMultipleCutOut(boolean multipleCutOut) {
        isMultipleCutOut = multipleCutOut;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Foreground getForeground() {
        return foreground;
    }

    public void setForeground(Foreground foreground) {
        this.foreground = foreground;
    }

    public int getZoomBehaviour() {
        return zoomBehaviour;
    }

    public void setZoomBehaviour(int zoomBehaviour) {
        this.zoomBehaviour = zoomBehaviour;
    }
}
