// Stand-in for com.google.android.gms.location.places.AutocompletePrediction (play-services-places 16, legacy API).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

/**
 * One suggestion for typed text. The texts come with the given style on the parts that match
 * the typed text (no style when it is null).
 */
public interface AutocompletePrediction {

    String getPlaceId();

    CharSequence getPrimaryText(CharacterStyle matchStyle);

    CharSequence getSecondaryText(CharacterStyle matchStyle);

    CharSequence getFullText(CharacterStyle matchStyle);
}
