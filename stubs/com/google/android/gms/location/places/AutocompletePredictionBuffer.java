// Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer (play-services-places 16, legacy API).
package com.google.android.gms.location.places;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The suggestions for one piece of typed text.
 */
public class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> implements Result {

    private final Status status;
    private final List<AutocompletePrediction> predictions = new ArrayList<>();
    private boolean released;

    AutocompletePredictionBuffer(Status status, List<PlaceList.Entry> places, String query) {
        // No DataHolder backs this buffer, unlike the real one; the predictions list built below
        // serves every read.
        super(null);
        this.status = status;
        for (PlaceList.Entry place : places) {
            predictions.add(new Prediction(place, query));
        }
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int getCount() {
        return released ? 0 : predictions.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return new ArrayList<>(predictions.subList(0, getCount())).iterator();
    }

    @Override
    public Iterator<AutocompletePrediction> singleRefIterator() {
        return iterator();
    }

    @Override
    public Bundle getMetadata() {
        return null;
    }

    @Override
    public boolean isClosed() {
        return released;
    }

    @Override
    public void release() {
        released = true;
    }

    private static final class Prediction implements AutocompletePrediction {

        private final PlaceList.Entry place;
        private final String query;

        Prediction(PlaceList.Entry place, String query) {
            this.place = place;
            this.query = query == null ? "" : query.trim();
        }

        @Override
        public String getPlaceId() {
            return place.getId();
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return styled(place.getName().toString(), matchStyle);
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            return styled(place.getSecondaryText(), matchStyle);
        }

        @Override
        public CharSequence getFullText(CharacterStyle matchStyle) {
            return styled(place.getFullText(), matchStyle);
        }

        /**
         * This marks every case-insensitive occurrence of the trimmed typed text, where the real
         * API marks the match ranges its server reports. For "dubai" on "Dubai Mall, Downtown
         * Dubai, Dubai, United Arab Emirates" it styles three spans.
         */
        private CharSequence styled(String text, CharacterStyle matchStyle) {
            if (matchStyle == null || query.isEmpty()) {
                return text;
            }
            SpannableString spannable = new SpannableString(text);
            String lower = text.toLowerCase(Locale.US);
            String needle = query.toLowerCase(Locale.US);
            int start = lower.indexOf(needle);
            while (start >= 0) {
                spannable.setSpan(CharacterStyle.wrap(matchStyle), start, start + needle.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = lower.indexOf(needle, start + needle.length());
            }
            return spannable;
        }
    }
}
