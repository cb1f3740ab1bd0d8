/*
 * One menu entry with annotated display fields and unannotated id, enabled, badge and drawable
 * fields. Gson still maps the unannotated fields by their names when the JSON contains them.
 */
package com.meta.android.mpg.mix.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.mix.Ds4.MenuType;

public class MenuItem {
    @SerializedName("icon")
    public String icon;
    @SerializedName("iconSelected")
    public String iconSelected;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("url")
    public String url;
    @SerializedName("type")
    public String type;

    public int menuId;
    public boolean enabled;
    public int badgeCount;
    /** Local icons (drawable ids) used instead of the urls when iconRes is set. */
    public int iconRes;
    public int iconSelectedRes;

    /**
     * Compares the expected type string against type, so a null type gives false instead of an
     * exception.
     */
    public boolean isGameCircle() {
        return MenuType.GAME_CIRCLE.getType().equals(type);
    }
}
