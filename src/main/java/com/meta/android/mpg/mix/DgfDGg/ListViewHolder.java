/*
 * Wraps one inflated list row and attaches itself to the row as its tag, so the adapter can
 * recover it from a recycled view. Child views are looked up by id once and then cached. The
 * chained setters go through that cache and return the holder, so several calls can follow one
 * another.
 */
package com.meta.android.mpg.mix.DgfDGg;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ListViewHolder {
    private View itemView;
    private SparseArray<View> views;
    /**
     * Position of the item this row last showed; GenericAdapter sets it when a recycled row is
     * rebound.
     */
    protected int position;

    public ListViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        this.itemView = itemView;
        this.views = new SparseArray<>();
        // GenericAdapter reads this tag back from convertView and casts it to ListViewHolder, so
        // nothing else may replace the tag.
        this.itemView.setTag(this);
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // SparseArray.get returns null both for a missing id and for a stored null, so an id not
        // found in the row is searched again on every call.
        View view = views.get(viewId);
        if (null == view) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        // The cast is unchecked; asking for the wrong view class fails with ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }

    public ListViewHolder setBackgroundRes(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ListViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ListViewHolder setText(int viewId, String value) {
        TextView textView = getView(viewId);
        textView.setText(value);
        return this;
    }

    public ListViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they also take no space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ListViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ListViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }
}
