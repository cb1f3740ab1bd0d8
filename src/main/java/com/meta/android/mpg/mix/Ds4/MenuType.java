/*
 * Lists the menu entry kinds, each with a type string and a flag for whether it needs token
 * support. It maps between those strings and the constants.
 */
package com.meta.android.mpg.mix.Ds4;

import java.util.ArrayList;
import java.util.List;

public enum MenuType {

    FREE_SKIN("FREE_SKIN", false),

    H5("H5", false),

    USER_CENTER("USER_CENTER", false),

    S_VIP("SVIP", true),

    WELFARE("WELFARE", true),

    LECOIN("LECOIN", true),

    GAME_CIRCLE("CIRCLE", false);

    private String type;

    private boolean needSupportToken;

    MenuType(String type, boolean needSupportToken) {
        this.type = type;
        this.needSupportToken = needSupportToken;
    }

    public String getType() {
        return type;
    }

    public boolean isNeedSupportToken() {
        return needSupportToken;
    }

    public static MenuType getMenuType(String typeStr) {
        for (MenuType menuType : MenuType.values()) {
            // Matches the type string, not the constant name: "SVIP" gives S_VIP, but "S_VIP", an
            // unknown string or null gives null.
            if (menuType.type.equals(typeStr)) {
                return menuType;
            }
        }
        return null;
    }

    public static List<String> getTypeList() {
        // Builds a new list on each call, holding the type strings in declaration order.
        List<String> list = new ArrayList<String>();
        for (MenuType menuType : MenuType.values()) {
            list.add(menuType.getType());
        }
        return list;
    }
}
