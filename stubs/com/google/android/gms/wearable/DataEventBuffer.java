/*
 * Stand-in for Google Play services' DataEventBuffer, in the in-process data layer of stubs/ (README).
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    /** Releases the events; the buffer is empty afterwards. */
    public void close() {
        events.clear();
    }
}
