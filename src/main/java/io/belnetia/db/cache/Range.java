/*
 * Mutable holder of three longs, start, end and size, all set together by the constructor.
 */
package io.belnetia.db.cache;

public class Range {

    public long start;
    public long end;
    public long size;

    public Range(long start, long end, long size) {
        this.start = start;
        this.end = end;
        this.size = size;
    }
}
