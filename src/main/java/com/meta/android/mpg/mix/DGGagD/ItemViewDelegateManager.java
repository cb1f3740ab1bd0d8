/*
 * Maps each item to the first delegate, in the order added, whose isForViewType accepts it, so an
 * earlier delegate wins when two accept the same item. View types are delegate indexes, from 0 to
 * getDelegateCount minus 1.
 */
package com.meta.android.mpg.mix.DGGagD;

import com.meta.android.mpg.mix.DgfDGg.ListViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an adapter's delegates; an item's view type is the index of the first delegate that takes
 * it.
 */
public class ItemViewDelegateManager<T> {
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public void addDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
    }

    public int getDelegateCount() {
        return delegates.size();
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // An item no delegate accepts is an error rather than falling back to a default row.
        throw new IllegalArgumentException("No ItemViewDelegate takes the item at position " + position);
    }

    public ItemViewDelegate<T> getItemViewDelegate(T item, int position) {
        // Matching runs again on every call, so binding picks the same delegate as the view type
        // only while isForViewType answers the same for an item each time.
        return delegates.get(getItemViewType(item, position));
    }

    public void convert(ListViewHolder holder, T item, int position) {
        getItemViewDelegate(item, position).bindView(holder, item, position);
    }
}
