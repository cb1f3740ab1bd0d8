package com.meta.android.mpg.mix.welfare;

import java.util.List;

/**
 * One welfare activity as the server sends it (a coupon, a cd-key or a link), plus the group
 * fields the list sets locally.
 */
public class WelfareItem {
    public String activityId;
    public String name;
    public String icon;
    public String actDesc;
    /** "coupon", "cdkey" or "link"; sent back as goods_type. */
    public String actType;
    public String jumpUrl;
    /** The cd-key, once claimed. */
    public String goodsValue;
    /**
     * Compared with ActivityStatus codes; a code with no constant makes every can/has check below
     * false.
     */
    public int activityStatus;
    /** ms */
    public long startTime;
    public List<WelfareAward> awardList;

    /**
     * transient, so serialisers that honour it skip these local-only fields.
     */
    public transient String groupText;
    public transient boolean showTitle;
    public transient int totalCountGroup;

    public boolean isCouponType() {
        return "coupon".equals(actType);
    }

    public boolean isCdKeyType() {
        return "cdkey".equals(actType);
    }

    public boolean isLinkType() {
        return "link".equals(actType);
    }

    /**
     * Open, not yet claimed, and the first award (if any) still has some left.
     */
    public boolean canGetWelfare() {
        if (activityStatus != ActivityStatus.NOT_GET.getStatus()) {
            return false;
        }
        // No award list means nothing limits the claim.
        if (awardList == null || awardList.isEmpty()) {
            return true;
        }
        // Only the first award's stock counts: leftLimit 0 there blocks the claim even if a later
        // award has some left.
        WelfareAward award = awardList.get(0);
        return award.unLimited || award.leftLimit > 0;
    }

    public boolean hasGotWelfare() {
        // A used award also counts as got.
        return activityStatus == ActivityStatus.HAS_GET.getStatus() || hasUsed();
    }

    public boolean hasUsed() {
        return activityStatus == ActivityStatus.HAS_USED.getStatus();
    }

    public boolean hasExpired() {
        return activityStatus == ActivityStatus.EXPIRED.getStatus();
    }

    public void updateJoinData(WelfareJoinData data) {
        if (data == null) {
            return;
        }
        // The status is always taken from the claim answer; goodsValue and awardList change only
        // when sent, so a null in the answer keeps the old value.
        activityStatus = data.activityStatus;
        if (data.goodsValue != null) {
            goodsValue = data.goodsValue;
        }
        if (data.awardList != null) {
            // Replaced as a whole, not merged award by award.
            awardList = data.awardList;
        }
    }
}
