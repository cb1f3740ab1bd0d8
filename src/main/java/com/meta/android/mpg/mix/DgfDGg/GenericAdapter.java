/*
 * Backs an AdapterView with a list of items, choosing a layout and a binding for each item through
 * an ItemViewDelegateManager. Delegates are registered with addDelegate and serve as the view
 * types. getView asks the manager for the matching delegate, inflates its layout or reuses a
 * recycled row, and hands the row's ListViewHolder to convert, which passes binding back to the
 * manager. setData replaces the items and addItems appends them, and both then notify the widget
 * to redraw.
 */
package com.meta.android.mpg.mix.DgfDGg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meta.android.mpg.mix.DGGagD.ItemViewDelegate;
import com.meta.android.mpg.mix.DGGagD.ItemViewDelegateManager;

import java.util.ArrayList;
import java.util.List;

public class GenericAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    private ItemViewDelegateManager<T> delegateManager;

    public GenericAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        if (this.items == null)
            this.items = new ArrayList<>();
        delegateManager = new ItemViewDelegateManager<>();
    }

    /**
     * Changes the existing list in place rather than swapping it, so a list obtained from getData
     * sees the change. Null input with append false just empties the list.
     */
    private void updateItems(List<T> items, boolean append) {
        if (this.items == null) this.items = new ArrayList<>();
        if (!append) this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    private boolean hasViewTypes() {
        return delegateManager.getDelegateCount() > 0;
    }

    public GenericAdapter addDelegate(ItemViewDelegate<T> delegate) {
        delegateManager.addDelegate(delegate);
        return this;
    }

    public List<T> getData() {
        return items;
    }

    /**
     * Hook called once for each newly inflated row, before its first binding. It is empty here so
     * subclasses can set up the row.
     */
    public void onViewHolderCreated(ListViewHolder holder, View itemView) {
    }

    protected void convert(ListViewHolder holder, T item, int position) {
        delegateManager.convert(holder, item, position);
    }

    public void addItems(List<T> items) {
        updateItems(items, true);
    }

    public void setData(List<T> items) {
        updateItems(items, false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The manager's type for an item must stay below getViewTypeCount, which is the delegate
        // count, as AdapterView requires.
        if (hasViewTypes()) {
            return delegateManager.getItemViewType(items.get(position), position);
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewDelegate<T> delegate = delegateManager.getItemViewDelegate(items.get(position), position);
        int layoutId = delegate.getLayoutId();
        ListViewHolder holder;
        // A null convertView means there is no recycled row. The new holder tags itself onto the
        // view, which is how the else branch finds it later.
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ListViewHolder(context, itemView, parent, position);
            onViewHolderCreated(holder, holder.getItemView());
        } else {
            holder = (ListViewHolder) convertView.getTag();
            // A recycled holder still carries the position it was last bound at, so it is updated
            // before binding.
            holder.position = position;
        }
        convert(holder, getItem(position), position);
        return holder.getItemView();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per registered delegate: three delegates give types 0 to 2, and the widget
        // keeps recycled rows apart by type.
        if (hasViewTypes()) {
            return delegateManager.getDelegateCount();
        } else {
            return super.getViewTypeCount();
        }
    }
}
