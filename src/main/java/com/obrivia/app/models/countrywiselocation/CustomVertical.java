/*
 * Mutable bean describing a vertical by name, country, priority and image resource id, filled
 * entirely through setters after the default constructor.
 */
package com.obrivia.app.models.countrywiselocation;

/**
 * A vertical shown in the discover menus.
 */
public class CustomVertical {

    private String vName;
    private String vCountry;
    /**
     * Boxed Integer, so it stays null until set, unlike imageId, which starts at 0; unboxing it
     * while null throws NullPointerException.
     */
    private Integer vPriority;
    private int imageId;

    public String getvName() {
        return vName;
    }

    public void setvName(String vName) {
        this.vName = vName;
    }

    public String getvCountry() {
        return vCountry;
    }

    public void setvCountry(String vCountry) {
        this.vCountry = vCountry;
    }

    public Integer getvPriority() {
        return vPriority;
    }

    public void setvPriority(Integer vPriority) {
        this.vPriority = vPriority;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
