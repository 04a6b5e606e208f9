/*
 * Pairs a stream with a star count: starCount is a primitive long that defaults to 0, while stream
 * stays null until set.
 */
package com.meldatia.sahara.model.trove;

public class TroveStreamContext {

    private long starCount;
    private TroveStream stream;

    public long getStarCount() {
        return starCount;
    }

    public void setStarCount(long starCount) {
        this.starCount = starCount;
    }

    public TroveStream getStream() {
        return stream;
    }

    public void setStream(TroveStream stream) {
        this.stream = stream;
    }
}
