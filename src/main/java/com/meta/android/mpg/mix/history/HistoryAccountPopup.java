/*
 * A popup window that lists saved accounts, with add-account, delete-record and finish controls.
 * The constructor inflates and wires the views, then sizes the window to the width and height it
 * was given. The delete button puts the adapter into edit mode and swaps the action row for the
 * finish button; finish reverses both. In edit mode, row taps are ignored, and a row's delete icon
 * asks for confirmation before reporting the account to the PopupListener. Otherwise, tapping a
 * row selects that account and closes the popup. New data comes through showAt or updateAccounts,
 * which can cap the list height before handing the list to the adapter.
 */
package com.meta.android.mpg.mix.history;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.dialog.CommonDialogFragment;
import com.meta.android.mpg.mix.model.AccountItem;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;

import java.util.List;

public class HistoryAccountPopup extends PopupWindow {
    private final Activity activity;
    private final int width;
    private final int height;
    private View contentView;
    private ListView historyList;
    private TextView deleteButton;
    private TextView finishButton;
    private View actionLayout;
    private TextView addAccountButton;
    private HistoryAccountAdapter adapter;
    private PopupListener listener;

    /**
     * initViews must run before setupPopup, because setupPopup installs the contentView that
     * initViews inflates.
     */
    public HistoryAccountPopup(Activity activity, int width, int height) {
        super(activity);
        this.width = width;
        this.height = height;
        this.activity = activity;
        initViews(activity);
        setupPopup();
    }

    private void setupPopup() {
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        // Focusable, outside-touchable and a non-null background together let a tap outside the
        // window or the back key dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        update();
    }

    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("mpg_popup_login_history"), null);
        historyList = contentView.findViewById(ResUtils.getViewId("list_history_account"));
        addAccountButton = contentView.findViewById(ResUtils.getViewId("btn_add_account"));
        deleteButton = contentView.findViewById(ResUtils.getViewId("btn_delete_record"));
        finishButton = contentView.findViewById(ResUtils.getViewId("btn_finish"));
        actionLayout = contentView.findViewById(ResUtils.getViewId("rl_action_layout"));
        addAccountButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) {
                    listener.onAddAccount();
                }
                // The popup closes even when no listener is set.
                dismiss();
            }
        });

        deleteButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (adapter != null) {
                    // Edit mode is switched in both the adapter and the button row, so that delete
                    // icons and the finish button show together.
                    adapter.setEditMode(true);
                }
                enterDeleteMode();
            }
        });

        finishButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (adapter != null) {
                    adapter.setEditMode(false);
                }
                exitDeleteMode();
            }
        });

        adapter = new HistoryAccountAdapter(context);
        adapter.setDeleteListener(new HistoryAccountAdapter.AdapterDeleteListener() {
            @Override
            public void onDelete(View view, final AccountItem item, final int position) {
                // With no activity, there is no fragment manager to host the confirmation dialog,
                // so the delete tap does nothing.
                if (activity == null) {
                    return;
                }

                // The dialog asks the user to confirm removing this account's login record; only
                // the positive button causes a delete.
                CommonDialogFragment.builder()
                        .setMessage("确定要删除该账号的登录记录吗?")
                        .setCallback(new CommonDialogFragment.Callback() {
                            @Override
                            public void onPositive() {
                                if (listener != null) {
                                    // The account is looked up by the row position when the user
                                    // confirms, not when the dialog is opened.
                                    listener.onAccountDelete(adapter.getItem(position));
                                }
                            }

                            @Override
                            public void onNegative() {

                            }

                            @Override
                            public void onDismissed() {

                            }
                        })
                        .setPositiveButton("确认删除", true).show(activity.getFragmentManager());

            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode, row taps do nothing, so only the delete icons respond.
                if (adapter == null || adapter.isEditMode()) {
                    return;
                }
                // Positions outside the adapter's data are ignored before getItem is called.
                if (position < 0 || position >= adapter.getData().size()) {
                    return;
                }
                AccountItem item = adapter.getItem(position);
                if (listener != null) {
                    listener.onAccountSelected(item);
                }
                dismiss();
            }
        });
        historyList.setAdapter(adapter);
    }

    private void exitDeleteMode() {
        actionLayout.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
    }

    private void adjustListHeight(List<AccountItem> accounts) {
        int size = accounts == null ? 0 : accounts.size();
        // The list may use the popup height minus 35dp. Each row is taken as 62dp. For example, at
        // density 2 with height 400px, the limit is 400 - 70 = 330px. Six rows need 744px, so the
        // list is set to 330px. Two rows need 248px, and the list's current height is kept.
        int listHeight = height - DisplayUtils.dpToPx(AppContext.getContext(),35);
        if (listHeight < size*DisplayUtils.dpToPx(AppContext.getContext(),62)){
            if (historyList!=null) {
                // The cast requires the list's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) historyList.getLayoutParams();
                params.height = listHeight;
                historyList.setLayoutParams(params);
            }
        }
    }

    private void enterDeleteMode() {
        actionLayout.setVisibility(View.GONE);
        finishButton.setVisibility(View.VISIBLE);
    }

    public interface PopupListener {
        void onAddAccount();

        void onAccountSelected(AccountItem account);

        void onAccountDelete(AccountItem account);
    }

    public void showAt(View anchorView, List<AccountItem> accounts) {
        setAccounts(accounts);
        // The anchor's y within its parent is used as the popup's y, and x is fixed at 17dp.
        // NO_GRAVITY makes both offsets count from the window's top-left.
        int viewLocation = (int) anchorView.getY();
        showAtLocation(anchorView, Gravity.NO_GRAVITY, DisplayUtils.dpToPx(activity,17), viewLocation);
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public void updateAccounts(List<AccountItem> accounts) {
        if (adapter != null) {
            // The height is adjusted before the adapter gets the new list, so the rows are laid
            // out at the capped height.
            adjustListHeight(accounts);
            adapter.setData(accounts);
        }
    }

    public void setAccounts(List<AccountItem> accounts) {
        updateAccounts(accounts);
    }
}
