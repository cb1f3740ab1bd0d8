/*
 * Shows the user's real name and card number on a page. Views are inflated from resources looked
 * up by name. Once the view exists, the fragment asks its presenter to load the info with the
 * loading indicator on. The presenter then calls back into showLoading, hideLoading and
 * showRealNameInfo. The back button asks the parent fragment to switch pages, but only if the
 * parent implements ParentFragmentListener.
 */
package com.meta.android.mpg.mix.realname2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.click.ClickListener;
import com.meta.android.mpg.mix.page.ParentFragmentListener;

public class RealNameFragment extends BaseMvpFragment<RealNamePresenter> implements RealNameInfoView {

    private TextView nameView;
    private TextView cardNoView;

    private LoadingView loadingView;

    /**
     * Set in onCreate only when the parent fragment implements ParentFragmentListener; otherwise
     * it stays null and the back button does nothing.
     */
    private ParentFragmentListener hostListener;


    public static RealNameFragment newInstance() {
        return new RealNameFragment();
    }


    @Override
    public void showLoading() {
        // Relies on onCreateView having run first, because loadingView is assigned there.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRealNameInfo(String realName, String realCardNo) {
        ///view 可能已经被回收了 所以这里判断
        if (nameView != null && cardNoView != null) {
            nameView.setText(realName);
            cardNoView.setText(realCardNo);
        }
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }


    @Override
    protected RealNamePresenter createPresenter() {
        // The presenter gets this fragment as its view, so repository results come back through
        // the RealNameInfoView methods below.
        return new RealNamePresenter(this);
    }

    @Override
    public String getPageName() {
        return "UserCenterRealNameFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParentFragment is null for a fragment added straight to an activity, and instanceof
        // is false on null, so the listener simply stays unset.
        if (getParentFragment() instanceof ParentFragmentListener) {
            hostListener = (ParentFragmentListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Layout and view ids are resolved by name through ResUtils; attachToRoot is false because
        // the fragment manager attaches the returned view itself.
        View root = inflater.inflate(ResUtils.getLayoutId("mpg_account_view_real_name_detail"), container,
                false);
        nameView = root.findViewById(ResUtils.getId("tv_name"));
        cardNoView = root.findViewById(ResUtils.getId("tv_card_no"));
        ImageView backView = root.findViewById(ResUtils.getId("iv_back"));
        loadingView = root.findViewById(ResUtils.getId("loading_view"));
        backView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (hostListener != null) {
                    // Page index 2 and a null argument are passed as they stand; the parent
                    // decides what that page is.
                    hostListener.onSwitchPage(2, null);
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the views exist, so the callbacks find their fields set; true
        // turns on the indicator and the failure toast.
        presenter.loadRealNameInfo(true);
    }
}
