/*
 * Application subclass that stores itself in a static field at startup and initialises the image
 * loader and the TinkerPatch SDK. It also holds two pieces of app-wide state: the main screen's
 * selected tab and whether an installer download is in progress. display loads a URL into an
 * ImageView, using options keyed by the placeholder resource.
 */
package com.lannovan.cmzc;

import android.app.Application;
import android.widget.ImageView;

import com.lannovan.cmzc.util.DisplayOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;

public class XJBApplication extends Application {

    private static XJBApplication instance;

    // 主界面当前标签页 0..3
    private int tabIndex = 0;
    // 新版本安装包是否正在下载
    private boolean download = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // getIns returns null until this line runs.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // MainActivity 调用 TinkerPatch.with()，须先初始化
        TinkerPatch.init(TinkerPatchApplicationLike.getTinkerPatchApplicationLike());
    }

    public static XJBApplication getIns() {
        return instance;
    }

    public Application getApplication() {
        return this;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public void display(String url, ImageView imageView, int defaultRes) {
        // Options come from DisplayOptionsProvider for each default resource, and the loader must
        // already have been initialised in onCreate.
        ImageLoader.getInstance().displayImage(url, imageView, DisplayOptionsProvider.getInstance().getOptions(defaultRes));
    }
}
