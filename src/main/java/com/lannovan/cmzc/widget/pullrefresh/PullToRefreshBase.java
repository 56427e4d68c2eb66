/*
 * Wraps a refreshable view in a vertical layout that also holds a resizable header, a notice line
 * and a content frame. Subclasses create the view and pass it to setRefreshableView, then read it
 * back with getRefreshableView. Touch handling decides whether a vertical drag belongs to this
 * container or to the view. A downward pull at the top grows the header and, once released far
 * enough, calls startRefreshing. An upward pull at the bottom calls startLoading. Both notify the
 * same listener, and the refreshing and loading flags block new drags until the matching complete
 * method clears them.
 */
package com.lannovan.cmzc.widget.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;

/**
 * Vertical container around a refreshable view T: a header that shows while pulling down at the top
 * (refresh), a network notice, and the content. Pulling up at the end loads more when enabled.
 * The owner ends each with onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Bound to the main looper, so the delayed startRefreshing from doPullRefreshing runs on the
     * UI thread whichever thread calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    /**
     * Full header height in pixels. It is the size of the open header while refreshing and the
     * pull distance needed to trigger either action on release.
     */
    private final int headerHeight;
    private final View header;
    private final TextView headerHint;
    private final TextView lastUpdatedText;
    private final TextView noticeText;
    /**
     * Holds the refreshable view at index 0. Subclasses may add overlays to it on top of that
     * view.
     */
    protected final FrameLayout contentLayout;
    private T refreshableView;
    private OnRefreshListener<T> refreshListener;
    /**
     * Pull-down refresh starts enabled and pull-up load starts disabled; only
     * onInterceptTouchEvent reads these flags.
     */
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    /**
     * Y of the finger when the drag was taken over. Offsets in onTouchEvent are measured from
     * here.
     */
    private float lastY;
    /**
     * Half the finger travel since the drag began: positive when pulling down, negative when
     * pulling up.
     */
    private float pullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.pull_to_refresh_base, this);
        header = findViewById(R.id.pull_to_refresh_header);
        headerHint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
        lastUpdatedText = (TextView) findViewById(R.id.pull_to_refresh_last_updated_textview);
        noticeText = (TextView) findViewById(R.id.pull_to_refresh_notice_textview);
        contentLayout = (FrameLayout) findViewById(R.id.pull_to_refresh_content);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.widget_pull_header_height);
    }

    protected void setRefreshableView(T view) {
        refreshableView = view;
        contentLayout.addView(view, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Starts a refresh from code after delayMillis, as if the user had pulled the header down. */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        // smoothScroll is not read; the refresh simply starts once the delay elapses.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    private void startRefreshing() {
        // Guards against a second listener call while a refresh is still open, for example a
        // programmatic refresh landing during a user one.
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderHeight(headerHeight);
        headerHint.setText("正在刷新…");
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    public void onPullDownRefreshComplete() {
        // The owner must call this to reopen touch handling, because onInterceptTouchEvent ignores
        // every gesture while refreshing is true.
        refreshing = false;
        setHeaderHeight(0);
        headerHint.setText("下拉刷新");
    }

    protected void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        // Runs before the listener so that a subclass footer already shows the loading state when
        // the load request starts.
        onLoadingChanged();
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    public void onPullUpRefreshComplete() {
        loading = false;
        onLoadingChanged();
    }

    /** Called when load-more starts or ends; subclasses show it in their footer. */
    protected void onLoadingChanged() {
    }

    /** Shows or hides the network-failure notice above the content. */
    public void setNotice(boolean show) {
        noticeText.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedText.setText("最后更新：" + label);
    }

    /**
     * Changing the layout params height and setting them back triggers a relayout, which is how
     * the header grows and collapses.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh or load is open, or before a view has been set, every gesture goes to
        // the child.
        if (refreshing || loading || refreshableView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // Only movement beyond the system touch slop counts, so taps and small jitters
                // still reach the child view.
                if (Math.abs(dy) > touchSlop) {
                    // Take over only when the pull has a direction this container can use: down
                    // with the view already at its top, or up with the view unable to scroll
                    // further down, each subject to its enabled flag.
                    dragging = (dy > 0 && pullRefreshEnabled && !refreshableView.canScrollVertically(-1))
                            || (dy < 0 && pullLoadEnabled && !refreshableView.canScrollVertically(1));
                    if (dragging) {
                        // Resetting lastY here keeps the slop distance out of the pull, so the
                        // header starts growing from zero.
                        lastY = ev.getY();
                        pullDistance = 0;
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The header follows half the finger's travel.
                pullDistance = (ev.getY() - lastY) / 2;
                // Upward drags leave the header alone; their negative distance only matters on
                // release.
                if (pullDistance > 0) {
                    setHeaderHeight((int) pullDistance);
                    headerHint.setText(pullDistance >= headerHeight ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // For example, with an illustrative headerHeight of 100 px, a 240 px downward drag
                // gives pullDistance 120 and starts a refresh, while 160 px gives 80 and the
                // header collapses.
                if (pullDistance >= headerHeight) {
                    startRefreshing();
                } else {
                    setHeaderHeight(0);
                    // An upward drag needs twice headerHeight of finger travel to trigger a load,
                    // because pullDistance is halved.
                    if (-pullDistance >= headerHeight) {
                        startLoading();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
