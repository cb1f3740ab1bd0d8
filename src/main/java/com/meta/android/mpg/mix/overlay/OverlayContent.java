/*
 * Layout and post-inflate setup that BaseOverlay calls from its constructor.
 */
package com.meta.android.mpg.mix.overlay;

public interface OverlayContent {
    int getLayoutId();
    void onViewInflated();
}
