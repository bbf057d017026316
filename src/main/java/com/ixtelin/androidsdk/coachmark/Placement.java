package com.ixtelin.androidsdk.coachmark;

/**
 * Placements available for helper dialog
 * <p>
 * TOP -> helper above the anchor
 * BOTTOM -> helper below the anchor
 * LEFT -> helper left of the anchor
 * RIGHT -> helper right of the anchor
 *
 */

enum Placement {
    /**
     * Each label matches its name. parsePlacement reads these strings but never returns CENTER.
     */
    LEFT("LEFT"), RIGHT("RIGHT"), TOP("TOP"), BOTTOM("BOTTOM"), CENTER("CENTER");

    private String label;
    Placement(String label) {
        this.label = label;
    }
}
