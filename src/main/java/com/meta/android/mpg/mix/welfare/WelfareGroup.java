package com.meta.android.mpg.mix.welfare;

import java.util.List;

/**
 * Welfare activities under one group name; each group is a tab of the welfare page.
 */
public class WelfareGroup {
    public String groupName;
    /**
     * The server sends no group fields on the items; the list fills their transient fields.
     */
    public List<WelfareItem> items;
}
