/*
 * Base for fragments hosted by BaseActivity: onAttach caches the class tag, the application and
 * the host cast to BaseActivity. onCreateView builds the view once, in order initArguments,
 * initViews and initData, and reuses it on later calls. Subclasses must set rootView in initViews
 * through inflateView or getOrInflateView. They also get a visibility hook, a typed view lookup, a
 * lazily built loading dialog and keyboard helpers.
 */
package com.lannovan.cmzc.act;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.customdialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected String tag;
    protected Application application;
    protected BaseActivity activity;
    protected View rootView;

    public ImageLoader imageLoader;
    public LoadingDialog loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        tag = this.getClass().getSimpleName();
        application = XJBApplication.getIns().getApplication();
        // Throws ClassCastException if the host activity is not a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onUserVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still sit in its previous container, so it is detached to let the
        // fragment manager add it again; the init hooks are skipped so state is not rebuilt.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            initArguments(savedInstanceState);
            initViews();
            initData(savedInstanceState);
        }
        // Null if initViews did not inflate a view.
        return rootView;
    }

    protected abstract void initViews();

    protected void inflateView(@LayoutRes int layoutId) {
        // Inflated with the application context and no parent, so the root element's layout params
        // are not resolved against a container.
        rootView = LayoutInflater.from(application).inflate(layoutId, null);
    }

    protected View getOrInflateView(@LayoutRes int layoutId) {
        if (rootView == null) {
            inflateView(layoutId);
        }
        return rootView;
    }

    protected abstract void initArguments(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    protected void onUserVisible() {
    }

    /**
     * Unchecked cast to the type the caller expects; rootView must already be set or this throws
     * NullPointerException.
     */
    protected <VT extends View> VT findViewById(@IdRes int resourceId) {
        return (VT) rootView.findViewById(resourceId);
    }

    @Override
    public void onClick(View v) {

    }

    public void dismissLoadingDialog() {
        if (!(loadingDialog == null || !loadingDialog.isShowing()))
            loadingDialog.dismiss();
    }

    public void showLoadingDialog(String message) {
        // The dialog is built once with the first message; later calls reuse it and replace the
        // message only when the new one is non-empty.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity, message);
        }
        if (!StringUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        }
        loadingDialog.setCancelable(true);
        // Back cancels the dialog but taps outside it do not.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void hideKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }
}
