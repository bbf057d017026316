/*
 * Serializable value object pairing a minimum age with three texts: instructions, a message for a
 * valid check and one for an invalid check. No method compares ages; the fields are only stored
 * and returned.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * Minimum age for ordering some items, with the texts shown on the age check.
 */
public class AgeLimitData implements Serializable {

    /**
     * A fixed version, so serialized instances stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int ageLimit;
    private String instructions;
    private String validMessage;
    private String invalidMessage;

    public int getAgeLimit() {
        return ageLimit;
    }

    public void setAgeLimit(int ageLimit) {
        this.ageLimit = ageLimit;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getValidMessage() {
        return validMessage;
    }

    public void setValidMessage(String validMessage) {
        this.validMessage = validMessage;
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }


}
