package com.meta.android.mpg.mix.web;

import android.webkit.URLUtil;

public class UrlUtils {
    /**
     * True for an http or https address.
     */
    public static boolean isValidUrl(String url) {
        // null, "", ftp addresses and relative paths all give false.
        return URLUtil.isNetworkUrl(url);
    }
}
