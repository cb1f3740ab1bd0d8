package com.meta.android.mpg.mix.page;

import android.os.Bundle;

/**
 * Implemented by a parent fragment whose child pages ask it to switch to another page.
 */
public interface ParentFragmentListener {
    /**
     * @param page   the page code the child asks for
     * @param extras may be null
     */
    void onSwitchPage(int page, Bundle extras);
}
