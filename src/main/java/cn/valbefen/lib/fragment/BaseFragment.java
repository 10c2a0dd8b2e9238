/*
 * Keeps three flags (view created, visible to the user, data loaded) that subclasses read in
 * lazyLoad to decide whether to fetch. lazyLoad first runs after initView and initData once the
 * view exists. It runs again on every visibility change, including ones before a view exists or
 * after it is destroyed, so isViewCreated tells whether the views can be used.
 */
package cn.valbefen.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base page: inflates getLayoutId(), binds the views and calls lazyLoad() whenever the view or the
 * page's visibility changes; subclasses guard lazyLoad with isDataLoaded.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected boolean isViewCreated;
    protected boolean isUserVisible;
    protected boolean isDataLoaded;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void lazyLoad() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept from attach so a context is available before the view is inflated.
        mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The bindings are tied to this view and released in onDestroyView, because the fragment
        // can outlive its view.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        isViewCreated = true;
        // Visible means the pager hint is true and the page is not hidden: hint true and hidden
        // false give true, and either one failing gives false.
        isUserVisible = getUserVisibleHint() && !isHidden();
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser && !isHidden();
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isUserVisible = !hidden && getUserVisibleHint();
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // Cleared so that visibility changes after the view is gone do not look like a ready page.
        isViewCreated = false;
    }
}
