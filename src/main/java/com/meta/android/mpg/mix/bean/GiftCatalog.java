/*
 * Maps menu codes to LinkItems. Entries set on an instance win, and any code they lack falls back
 * to a static preset table that every instance shares and that is filled once on first use.
 */
package com.meta.android.mpg.mix.bean;

import com.meta.android.mpg.foundation.internal.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftCatalog {
    /**
     * Static and mutable, shared by all catalogs; filled on first use by presets(), because the
     * titles for 61 and 76 are string resources and need the app context.
     */
    public static Map<Integer, LinkItem> presetItems = new HashMap<>();

    /**
     * Synchronized so concurrent first callers fill the map only once; it returns the shared map
     * itself.
     */
    private static synchronized Map<Integer, LinkItem> presets() {
        if (!presetItems.isEmpty()) return presetItems;
        presetItems.put(61,
                new LinkItem(61, ResUtils.getString("mpg_my_gift_bag"), "https://app.example/giftprops.html"));
        presetItems.put(76,
                new LinkItem(76, ResUtils.getString("mpg_my_coupon"), "https://app.example/minecoupon.html"));

        presetItems.put(70, new LinkItem(70, "乐币充值", "https://app.example/rechargeleicon.html"));
        presetItems.put(71, new LinkItem(71, "我的乐币", "https://app.example/minelb.html"));
        presetItems.put(81, new LinkItem(81, "金钻特权", "https://app.example/userprivacy/lianyun/privilege.html"));
        return presetItems;
    }

    public static List<Integer> presetIds() {
        return new ArrayList<>(presets().keySet());
    }

    public Map<Integer, LinkItem> customItems;

    public LinkItem getItem(int menuCode) {
        // Example: with custom items for 61 only, code 70 reads the preset 70, while an unknown
        // code such as 99 returns null.
        Map<Integer, LinkItem> sourceMap =
                customItems == null || customItems.get(menuCode) == null ? presets() : customItems;
        return sourceMap.get(menuCode);
    }

    public void setItems(List<LinkItem> linkItems) {
        if (customItems == null) {
            customItems = new HashMap<>();
        }

        // Invalid items are dropped, and a later item with a repeated code overwrites the earlier
        // one.
        for (LinkItem item : linkItems) {
            if (item.isValid()) {
                customItems.put(item.code, item);
            }
        }
    }
}
