/*
 * Supplies a header map that HeaderManager merges; a null result is skipped.
 */
package com.meta.android.mpg.mix.net;

import java.util.Map;

/**
 * Description: 提供header
 */
public interface HeaderProvider {
    Map<String, String> getHeaders();
}
