// Stand-in for com.google.android.gms.location.places.PlaceBuffer (play-services-places 16, legacy API).
package com.google.android.gms.location.places;

import android.os.Bundle;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The places found for a look-up by id.
 */
public class PlaceBuffer extends AbstractDataBuffer<Place> implements Result {

    private final Status status;
    private final List<Place> places;
    private boolean released;

    PlaceBuffer(Status status, List<Place> places) {
        // The given list backs the buffer, where the real one wraps a DataHolder.
        super(null);
        this.status = status;
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int getCount() {
        return released ? 0 : places.size();
    }

    @Override
    public Place get(int position) {
        return places.get(position);
    }

    @Override
    public Iterator<Place> iterator() {
        return new ArrayList<>(places.subList(0, getCount())).iterator();
    }

    @Override
    public Iterator<Place> singleRefIterator() {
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
}
