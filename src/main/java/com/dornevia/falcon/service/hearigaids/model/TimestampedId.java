/*
 * An immutable pair of an integer id and a long timestamp, with only the timestamp exposed.
 */
package com.dornevia.falcon.service.hearigaids.model;

public class TimestampedId {

    private final int id;
    private final long timestamp;

    public TimestampedId(final int id, final long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
