package com.lannovan.cmzc.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovan.cmzc.R;

/**
 * Pull-to-refresh ListView. With scroll loading enabled it loads more once the last item shows,
 * as long as the owner has said there is more data (setHasMoreData); the footer tells the state.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final ImageView emptyView;
    private final FrameLayout footerContainer;
    private final View footerView;
    private final View footerProgress;
    private final TextView footerHint;
    private AbsListView.OnScrollListener onScrollListener;
    private boolean scrollLoadEnabled;
    private boolean hasMoreData = true;
    private boolean firstPage = true;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView listView = new ListView(context);
        listView.setOnScrollListener(scrollHandler);
        setRefreshableView(listView);

        emptyView = new ImageView(context);
        emptyView.setVisibility(GONE);
        contentLayout.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The footer sits in a wrapper so that hiding it leaves no empty row.
        footerContainer = new FrameLayout(context);
        footerView = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, footerContainer, false);
        footerContainer.addView(footerView);
        footerProgress = footerView.findViewById(R.id.pull_to_load_footer_progressbar);
        footerHint = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
        updateFooter();
    }

    /** Loads the next page automatically when the list is scrolled to its last item. */
    public void setScrollLoadEnabled(boolean enabled) {
        if (enabled == scrollLoadEnabled) {
            return;
        }
        scrollLoadEnabled = enabled;
        if (enabled) {
            getRefreshableView().addFooterView(footerContainer, null, false);
        } else {
            getRefreshableView().removeFooterView(footerContainer);
        }
    }

    /**
     * @param hasMoreData whether another page can be loaded
     * @param isRefresh   whether the page just loaded was the first one; when it already held
     *                    everything, no "no more data" line is shown
     */
    public void setHasMoreData(boolean hasMoreData, boolean isRefresh) {
        this.hasMoreData = hasMoreData;
        this.firstPage = isRefresh;
        updateFooter();
    }

    /** Sets the picture shown by showEmptyView(true). */
    public void setEmptyView(int resId) {
        emptyView.setImageResource(resId);
    }

    public void showEmptyView(boolean show) {
        emptyView.setVisibility(show ? VISIBLE : GONE);
    }

    /** True when the first visible row lies below the given position. */
    public boolean isScrolledPast(int position) {
        return getRefreshableView().getFirstVisiblePosition() > position;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onLoadingChanged() {
        updateFooter();
    }

    private void updateFooter() {
        if (isLoading()) {
            footerView.setVisibility(VISIBLE);
            footerProgress.setVisibility(VISIBLE);
            footerHint.setText("正在加载…");
        } else if (!hasMoreData && !firstPage) {
            footerView.setVisibility(VISIBLE);
            footerProgress.setVisibility(GONE);
            footerHint.setText("没有更多数据了");
        } else {
            footerView.setVisibility(GONE);
        }
    }

    private final AbsListView.OnScrollListener scrollHandler = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ListView listView = getRefreshableView();
            boolean hasItems = listView != null
                    && totalItemCount > listView.getHeaderViewsCount() + listView.getFooterViewsCount();
            if (scrollLoadEnabled && hasMoreData && hasItems && !isRefreshing() && !isLoading()
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                startLoading();
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };
}
