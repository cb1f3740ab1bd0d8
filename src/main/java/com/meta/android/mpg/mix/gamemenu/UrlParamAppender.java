package com.meta.android.mpg.mix.gamemenu;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Marks a link that the SDK opens in its own page with its source, so that the page knows it is
 * shown inside the SDK.
 */
public class UrlParamAppender {

    /**
     * Adds source=sdk to the query, unless the link already names a source. Empty links stay.
     */
    public static String appendSource(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto: have no query to add to. A source that is already present is
        // kept, even when its value is empty.
        if (uri.isOpaque() || uri.getQueryParameter("source") != null) {
            return url;
        }
        return uri.buildUpon().appendQueryParameter("source", "sdk").build().toString();
    }
}
