package com.meta.android.mpg.mix.DgfDGg;

import android.content.Context;

import com.meta.android.mpg.mix.DGGagD.ItemViewDelegate;

import java.util.List;

/**
 * Adapter with one layout for all items. Its single delegate matches every item and sends binding
 * back to this class.
 */
public abstract class SingleLayoutAdapter<T> extends GenericAdapter<T> {

    public SingleLayoutAdapter(Context context, final int layoutId, List<T> items) {
        super(context, items);
        addDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public void bindView(ListViewHolder holder, T item, int position) {
                // Routes to this adapter's convert, which subclasses override to bind each item.
                SingleLayoutAdapter.this.convert(holder, item, position);
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }
        });
    }

    /**
     * Binds one item; abstract, since the delegate above sends binding here and the inherited
     * convert would send it back to the delegate.
     */
    @Override
    protected abstract void convert(ListViewHolder holder, T item, int position);
}
