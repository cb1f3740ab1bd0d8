/*
 * Base click handler that drops clicks ClickThrottle rejects for the clicked view's id and passes
 * the rest to onViewClick.
 */
package com.meta.android.mpg.mix.click;

import android.view.View;

public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.isValidClick(v.getId())) {
            return;
        }
        onViewClick(v);
    }

    public abstract void onViewClick(View view);
}
