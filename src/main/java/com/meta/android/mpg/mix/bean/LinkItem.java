/*
 * A titled link for a menu code, used both as Gson data and as a preset entry. isValid decides
 * which items GiftCatalog.setItems keeps.
 */
package com.meta.android.mpg.mix.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.mix.web.UrlUtils;

public class LinkItem {
    public LinkItem(int code, String title, String url) {
        this.code = code;
        this.title = title;
        this.url = url;
    }

    @SerializedName("code")
    public int code;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;

    /**
     * Requires a non-empty title and url, then defers to UrlUtils.isValidUrl; the code itself is
     * never checked.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return UrlUtils.isValidUrl(url);
    }
}
