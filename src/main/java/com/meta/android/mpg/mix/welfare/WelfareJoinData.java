package com.meta.android.mpg.mix.welfare;

import java.util.List;

/**
 * What a successful claim changes on the item: its state, the cd-key given and the awards' counts.
 */
public class WelfareJoinData {
    /**
     * Always copied by updateJoinData; a value left at 0 means NOT_START.
     */
    public int activityStatus;
    public String goodsValue;
    public List<WelfareAward> awardList;
}
