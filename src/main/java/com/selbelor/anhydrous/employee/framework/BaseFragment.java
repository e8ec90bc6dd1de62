/*
 * Base fragment that fixes the setup order. onCreateView stores the host activity as context and
 * keeps the view from onCreateThisFragment. onActivityCreated then calls initViews with that view,
 * followed by initData. Subclasses therefore build their views only after both the host and the
 * root view exist. It also offers title padding, refresh setup and the stored token, as
 * BaseActivity does.
 */
package com.selbelor.anhydrous.employee.framework;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.utils.AtyUtils;
import com.selbelor.anhydrous.employee.utils.SpUtils;
import com.selbelor.anhydrous.employee.widget.LoadMoreLoadingView;

/**
 * BaseFragment
 */
public abstract class BaseFragment extends Fragment {

    protected Activity context;

    protected View viewFragment;

    /**
     * Public and set from outside; ServiceOrderListFragment reads it to pick its order status.
     */
    public int index;

    protected int pageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context stays null until onCreateView runs.
        context = getActivity();
        viewFragment = onCreateThisFragment(inflater, container);
        return viewFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(viewFragment);
        initData();
    }

    public abstract View onCreateThisFragment(LayoutInflater inflater, ViewGroup container);

    public abstract void initViews(View rootView);

    public abstract void initData();

    protected void setTitlePadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Requires a view with id rl_title in the fragment layout.
            viewFragment.findViewById(R.id.rl_title).setPadding(0, AtyUtils.getStatusHeight(context), 0, 0);
        }
    }

    protected void setRefresh(RefreshListenerAdapter listener) {
        setRefresh(listener, false);
    }

    protected void setRefresh(RefreshListenerAdapter listener, boolean needLoadMore) {
        // Looked up in the fragment's root view, so setRefresh must be called after onCreateView;
        // layouts without R.id.refresh are skipped.
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) viewFragment.findViewById(R.id.refresh);
        if (refresh == null)
            return;
        refresh.setHeaderView(new ProgressLayout(context));
        refresh.setBottomView(new LoadMoreLoadingView(context));
        refresh.setOverScrollRefreshShow(false);
        refresh.setEnableLoadmore(needLoadMore);
        refresh.setOnRefreshListener(listener);
    }

    public String getToken() {
        return SpUtils.getString(context, "user_id", "");
    }
}
