package com.meta.android.mpg.mix.welfare;

/**
 * A welfare activity's state for the current user, as the server sends it in activityStatus.
 */
public enum ActivityStatus {
    NOT_START(0),
    /** Open and not yet claimed. */
    NOT_GET(1),
    HAS_GET(2),
    /** Claimed and already used. */
    HAS_USED(3),
    EXPIRED(4),
    /** The activity is over. */
    ENDED(5);

    /**
     * Matches WelfareItem.activityStatus, which stays an int; compare through getStatus(). Codes
     * outside 0..5 have no constant.
     */
    private final int status;

    ActivityStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
