package com.meta.android.mpg.mix.realnameinfo;

import java.util.Map;

/**
 * What a web page passes to showRealNameAuthDialog as JSON.
 */
public class RealNameInfo {
    public String name;
    public String idNumber;
    /**
     * A raw Map: nested values keep whatever types the JSON parser gave them.
     */
    public Map errorPopUi;
}
