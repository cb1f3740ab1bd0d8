/*
 * Process-wide registry that merges the headers of all registered HeaderProvider instances into
 * one new map on each call. HttpClient takes this map as the base for every request and puts
 * per-call headers on top of it. A provider contributes only after it has been passed to
 * addProvider.
 */
package com.meta.android.mpg.mix.net;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Description: 提供统一的 header.
 */
public class HeaderManager implements HeaderProvider {

    private static HeaderManager instance;

    public static HeaderManager getInstance() {
        if (instance == null) {
            synchronized (HeaderManager.class) {
                if (instance == null) {
                    instance = new HeaderManager();
                }
            }
        }
        return instance;
    }

    private Set<HeaderProvider> providers;

    private HeaderManager() {
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map on each call lets callers such as HttpClient add entries without changing what
        // later calls return.
        Map<String, String> headers = new HashMap<>();
        Set<HeaderProvider> providers = this.providers;
        if (providers != null) {
            // Providers sit in a HashSet, so the iteration order is not fixed, and when two
            // providers return the same header name either value may win.
            for (HeaderProvider provider : providers) {
                Map<String, String> providerHeaders = provider.getHeaders();
                if (providerHeaders != null) {
                    headers.putAll(providerHeaders);
                }
            }
        }
        return headers;
    }

    public void addProvider(HeaderProvider provider) {
        if (providers == null) {
            providers = new HashSet<>();
        }
        providers.add(provider);
    }
}
