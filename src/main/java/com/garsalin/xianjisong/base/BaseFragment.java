/*
 * Base for fragments. onCreateView inflates the layout named by getLayoutId, then calls initView
 * with the new view and initData with the saved state. onDestroy calls release, which does nothing
 * here and can be overridden. The dialog, toast and error helpers forward to the hosting
 * BaseActivity and do nothing when the fragment is detached or its host is another kind of
 * activity.
 */
package com.garsalin.xianjisong.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.interf.BaseFragmentInterface;

/**
 * Fragment 基类：加载布局后依次 initView、initData；提示与加载框交给所在的 BaseActivity
 */
public abstract class BaseFragment extends Fragment implements BaseFragmentInterface {

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        initData(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void release() {
    }

    private BaseActivity getBaseActivity() {
        // Returns null when the fragment is not attached or its host is not a BaseActivity.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void loadingHud() {
        if (getBaseActivity() != null) {
            getBaseActivity().loadingHud();
        }
    }

    public void hudDismiss() {
        if (getBaseActivity() != null) {
            getBaseActivity().hudDismiss();
        }
    }

    public void showErrorMessage(String msg) {
        if (getBaseActivity() != null) {
            getBaseActivity().showErrorMessage(msg);
        }
    }

    public void showSuccessMessage(String msg) {
        if (getBaseActivity() != null) {
            getBaseActivity().showSuccessMessage(msg);
        }
    }

    public void errorMsg(Result result) {
        if (getBaseActivity() != null) {
            getBaseActivity().errorMsg(result);
        }
    }

    /**
     * Unlike the helpers above, this works with any host activity; it does nothing only when the
     * fragment is detached.
     */
    public void startNewActivity(Class<?> cls) {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), cls));
        }
    }
}
