/*
 * Binds each saved account into a list row: avatar, nickname, an optional "commonly used" tag, and
 * a divider that is hidden on the last row. Each row also has a delete icon that shows only in
 * edit mode. A click on that icon passes the row's item and position to the listener set by the
 * owner. Switching edit mode redraws the visible rows so the icons appear or disappear together.
 */
package com.meta.android.mpg.mix.history;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.DgfDGg.SingleLayoutAdapter;
import com.meta.android.mpg.mix.DgfDGg.ListViewHolder;
import com.meta.android.mpg.mix.model.AccountItem;
import com.meta.android.mpg.mix.util2.ImageLoader;

import java.util.ArrayList;

public class HistoryAccountAdapter extends SingleLayoutAdapter<AccountItem> {
    private AdapterDeleteListener deleteListener;
    private boolean editMode = false;

    public HistoryAccountAdapter(Context context) {
        super(context, ResUtils.getLayoutId("mpg_view_history_account_item"), new ArrayList<>());
    }

    @Override
    protected void convert(ListViewHolder viewHolder, final AccountItem item, final int position) {
        ImageView avatarView = viewHolder.getView(ResUtils.getViewId("iv_avatar"));
        ImageLoader.load(avatarView, item.avatarUrl);
        TextView nickView = viewHolder.getView(ResUtils.getViewId("tv_nick_name"));
        nickView.setText(item.nickName);
        ImageView deleteView = viewHolder.getView(ResUtils.getViewId("iv_delete"));
        deleteView.setImageResource(ResUtils.getDrawableId("mpg_icon_delete_account"));
        deleteView.setTag(item);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so one set after binding still gets
                // clicks; while it is null, clicks are ignored.
                if (deleteListener != null) {
                    // The position is the one captured when this row was last bound; each rebind
                    // installs a fresh click handler with the current position.
                    deleteListener.onDelete(v, item, position);
                }
            }
        });
        View lineView = viewHolder.getView(ResUtils.getViewId("view_line"));
        // With 3 items, rows 0 and 1 keep the divider and row 2 (getCount() - 1) hides it.
        lineView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // The tag goes at the right end of the nickname. Passing null clears any tag a recycled
        // row still shows from an earlier item.
        nickView.setCompoundDrawablesWithIntrinsicBounds(
                null, null, item.commonlyUsed ? ResUtils.loadDrawable("mpg_icon_common_used_tag") : null, null
        );
        // Both branches set visibility because recycled rows keep whatever state their last item
        // left.
        if (editMode) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }

    }

    public void setDeleteListener(AdapterDeleteListener l) {
        deleteListener = l;
    }

    public void setEditMode(boolean edit) {
        this.editMode = edit;
        // Rebinds the visible rows so each delete icon follows the new mode.
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public interface AdapterDeleteListener {
        void onDelete(View view, AccountItem item, int position);
    }
}
