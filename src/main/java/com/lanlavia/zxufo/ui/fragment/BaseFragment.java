/*
 * Base for fragments that build their view from getLayoutId, bind fields with ButterKnife and call
 * subclass hooks in a fixed order: initVariables, then inflate and bind, then initViews, then
 * initData and lazyLoad once the view exists. lazyLoad runs again when the fragment is shown after
 * being hidden. Inside a ViewPager, it also runs when the fragment becomes visible to the user
 * after its view is prepared.
 */
package com.lanlavia.zxufo.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    protected FragmentActivity mActivity;

    private Dialog mDialog;

    protected boolean isVisible;

    private boolean isPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mActivity is set first so that initVariables and the later hooks can use it.
        this.mActivity = getActivity();
        initVariables();
        isPrepared = true;
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binding happens before initViews so that initViews can use the bound fields.
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    protected abstract void initVariables();

    protected abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        lazyLoad();
    }

    protected abstract void initViews();

    protected abstract void initData();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            lazyLoad();
    }

    //只在ViewPager中使用才会调用到
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }

    }

    //只在ViewPager中使用才会调用到
    protected void onVisible() {
        // A visible hint that arrives before onCreateView finds isPrepared false and returns;
        // onViewCreated then does the first lazyLoad.
        if (!isPrepared || !isVisible) {
            return;
        }
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {

    }
}
