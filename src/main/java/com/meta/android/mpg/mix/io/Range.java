/*
 * Mutable start/end pair that describes a segment. The fields are volatile, so an update from one
 * thread is seen by the others. toString also shows the length, end minus start, for example seg
 * [0-100:100].
 */
package com.meta.android.mpg.mix.io;

/**
 * 描述分片的可变字段列表类
 *
 */
public class Range {
    public volatile long start;
    public volatile long end;

    public Range(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "seg [" + start + "-" + end + ":" + (end - start) + "]";
    }
}
