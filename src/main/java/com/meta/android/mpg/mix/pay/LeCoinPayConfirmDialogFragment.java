/*
 * Shows a LeCoin payment confirmation dialog with the amount and the current balance. show() packs
 * the values into the fragment arguments and sets the listener field, and onCreate reads them back
 * and decides isPad. The layout hooks use that flag: a tablet gets a centered 249 dp card sized to
 * its content, and a phone gets a full-width sheet at the bottom with dialogHeight. Confirm calls
 * the listener and then dismisses, while cancel only dismisses.
 */
package com.meta.android.mpg.mix.pay;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.dialog.BaseDialogFragment;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.util2.AppContext;
import com.meta.android.mpg.mix.util2.DisplayUtils;

public class LeCoinPayConfirmDialogFragment extends BaseDialogFragment {
    /**
     * This is set directly by show() and not stored in the arguments, and the confirm handler
     * checks it for null.
     */
    public OnConfirmListener listener;
    private boolean isPad;
    /**
     * Computed once when the class loads, from the application context: 310 dp converted to
     * pixels, the default phone height.
     */
    public static final int DEFAULT_HEIGHT = DisplayUtils.dpToPx(AppContext.getContext(), 310);
    public int dialogHeight = DEFAULT_HEIGHT;

    private int payAmount;
    private long leCoinBalance;

    public static void show(FragmentManager fragmentManager, int payAmount, long leCoinBalance, int height, OnConfirmListener listener) {
        LeCoinPayConfirmDialogFragment fragment = new LeCoinPayConfirmDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("EXTRA_KEY_PAY_AMOUNT", payAmount);
        arguments.putLong("EXTRA_KEY_LE_COIN_BALANCE", leCoinBalance);
        // A zero or negative height adds no key, so onCreate falls back to DEFAULT_HEIGHT: height
        // 0 gives a phone dialog of 310 dp in pixels.
        if (height > 0) {
            arguments.putInt("EXTRA_KEY_HEIGHT_DIALOG", height);
        }
        fragment.setArguments(arguments);
        fragment.listener = listener;
        fragment.show(fragmentManager, "LeCoinPayConfirmDialogFragment");
    }

    @Override
    protected void onFirstCreated() {
    }

    @Override
    protected void onViewReady() {
        // Pad layouts use the drawable with all corners rounded for the centered card, and phone
        // layouts use the one named for top corners only, matching the bottom placement.
        getView().setBackgroundResource(ResUtils.getDrawableId(isPad ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16"));
        TextView tvBalance = (TextView) ResUtils.findView(getView(), "tv_pay_balance");
        TextView tvAmount = (TextView) ResUtils.findView(getView(), "tv_lecoin_amount");

        // The balance and the amount fill the format arguments of these string resources.
        tvBalance.setText(ResUtils.getString("mpg_pay_lecoin_balance", leCoinBalance));
        tvAmount.setText(ResUtils.getString("mpg_pay_le_coin_amount", payAmount));

        ResUtils.bindClick(getView(), "tv_cancel_button", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });

        ResUtils.bindClick(getView(), "tv_lecoin_pay_sure", new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The listener runs before dismiss, so it fires while the dialog is still showing.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

    }

    @Override
    protected int getLayoutHeight() {
        return isPad ? WindowManager.LayoutParams.WRAP_CONTENT : dialogHeight;
    }

    @Override
    protected String getPageName() {
        return "LeCoinPayConfirmDialogFragment";
    }

    @Override
    protected int getGravity() {
        return isPad ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    protected int getWidth() {
        return isPad ? DisplayUtils.dpToPx(getActivity(), 249) : WindowManager.LayoutParams.MATCH_PARENT;
    }


    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId("mpg_dialog_view_lecoin_pay_confirm");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isPad is set here, before the view exists, because onViewReady and the size and gravity
        // getters all read it.
        isPad = DisplayUtils.isPad(getActivity());
        Bundle arguments = getArguments();
        // Without arguments, the amount and balance stay 0 and the height keeps its default.
        if (arguments != null) {
            payAmount = arguments.getInt("EXTRA_KEY_PAY_AMOUNT");
            leCoinBalance = arguments.getLong("EXTRA_KEY_LE_COIN_BALANCE");
            // keep the default height when no height was passed in
            dialogHeight = arguments.getInt("EXTRA_KEY_HEIGHT_DIALOG", dialogHeight);
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
