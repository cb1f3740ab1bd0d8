package com.meta.android.mpg.mix.DGGagD;

import com.meta.android.mpg.mix.DgfDGg.ListViewHolder;

/**
 * One row type of a GenericAdapter: its layout, which items it takes and how it binds them.
 */
public interface ItemViewDelegate<T> {
    int getLayoutId();

    /**
     * Delegates are asked in the order they were added, and the first one returning true binds the
     * item.
     */
    boolean isForViewType(T item, int position);

    void bindView(ListViewHolder holder, T item, int position);
}
