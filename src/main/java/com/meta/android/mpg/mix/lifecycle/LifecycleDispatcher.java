/*
 * Fans pause and destroy calls out to listeners kept in a lazily created set, so a listener equal
 * to one already added is notified once. destroy notifies everyone and then clears the set, so
 * later calls reach no one.
 */
package com.meta.android.mpg.mix.lifecycle;

import java.util.HashSet;
import java.util.Set;

public class LifecycleDispatcher {

    private Set<LifecycleListener> listeners;

    public void pause() {
        if(listeners != null) {
            for(LifecycleListener listener : listeners) {
                listener.onPause();
            }
        }
    }

    public void addListener(LifecycleListener listener) {
        if(listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }


    public void destroy() {
        if(listeners != null) {
            for(LifecycleListener listener : listeners) {
                listener.onDestroy();
            }
        }

        if(listeners != null) {
            listeners.clear();
        }

    }
}
