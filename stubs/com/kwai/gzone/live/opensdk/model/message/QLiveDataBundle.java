// Stand-in for the live SDK's room message (com.kwai.gzone.live.opensdk): the counts a live room
// pushes to its anchor and viewers every push interval.
package com.kwai.gzone.live.opensdk.model.message;

import java.util.Locale;

public class QLiveDataBundle {
    private final long likeCount;
    private final long pendingLikeCount;
    private final long watchingCount;
    private final long pushInterval;

    public QLiveDataBundle(long likeCount, long pendingLikeCount, long watchingCount, long pushInterval) {
        this.likeCount = likeCount;
        this.pendingLikeCount = pendingLikeCount;
        this.watchingCount = watchingCount;
        this.pushInterval = pushInterval;
    }

    protected QLiveDataBundle(QLiveDataBundle bundle) {
        this(bundle.likeCount, bundle.pendingLikeCount, bundle.watchingCount, bundle.pushInterval);
    }

    /** A count as shown: plain below ten thousand, else in units of ten thousand ("1.2w"). */
    private static String display(long count) {
        return count < 10000 ? String.valueOf(count) : String.format(Locale.US, "%.1fw", count / 10000.0);
    }

    public String getDisplayLikeCount() {
        return display(likeCount);
    }

    public String getDisplayWatchingCount() {
        return display(watchingCount);
    }

    public long getLikeCount() {
        return likeCount;
    }

    public long getPendingLikeCount() {
        return pendingLikeCount;
    }

    public long getPushInterval() {
        return pushInterval;
    }

    public long getWatchingCount() {
        return watchingCount;
    }
}
