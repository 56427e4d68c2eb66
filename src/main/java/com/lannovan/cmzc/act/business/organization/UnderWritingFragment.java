/*
 * Shows one of two paged lists of underwriting projects, chosen by the "type" argument, and opens
 * a share popup on request. initData reads the type and builds the matching list and adapter, then
 * starts a pull-down refresh. The refresh listener calls requestData, which signs and posts a JSON
 * body and passes the returned data string to handleData, which replaces or appends items and
 * advances pageIndex. pageIndex, hasMore and the item list are shared across these calls, so a
 * pull-down resets pageIndex to 1 before it requests. While the fragment is started, ShareEvent
 * messages fill the share fields and open a popup whose items route back through onClick.
 */
package com.lannovan.cmzc.act.business.organization;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.HotUnderwritingAdapter2;
import com.lannovan.cmzc.adapter.MyUnderwritingAdapter;
import com.lannovan.cmzc.act.BaseFragment;
import com.lannovan.cmzc.bean.HotUnderwritingModel;
import com.lannovan.cmzc.bean.MyUnderwritingModel;
import com.lannovan.cmzc.bean.OrgnizationResponseModel;
import com.lannovan.cmzc.bean.event.ShareEvent;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.SignUtil;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class UnderWritingFragment extends BaseFragment {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private LinearLayout emptyView;
    private TextView applyView;

    private int type;//0：我的承销项目；1：其他热门承销项目
    /**
     * Next page to request, counted from 1. It is reset to 1 on pull-down and incremented only
     * inside handleData after items are applied, so a failed request or an empty data string
     * leaves it unchanged and the same page is asked for again.
     */
    private int pageIndex = 1;
    /**
     * Recomputed after each accepted response by comparing the loaded item count with the server's
     * total row count. On any other outcome it keeps its previous value, which is then passed to
     * setHasMoreData.
     */
    private Boolean hasMore = true;
    /**
     * Rebuilt by buildRequestParams before every request, because the same string is both signed
     * and sent as the envelope's "data" field.
     */
    private String requestJson;

    /**
     * Only the pair matching type is created in setupListView; the other list and adapter stay
     * null, so every later branch on type must split the same way (0 versus anything else).
     */
    private List<MyUnderwritingModel> myItems;
    private MyUnderwritingAdapter myAdapter;
    private List<HotUnderwritingModel> hotItems;
    private HotUnderwritingAdapter2 hotAdapter;

    /**
     * Inflates the layout and looks up the list, the empty placeholder and the apply link. The
     * paint flags draw the link text underlined and antialiased.
     */
    @Override
    protected void initArguments(Bundle savedInstanceState) {

        inflateView(R.layout.fragment_underwriting);

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_underwriting);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty_underwriting);
        applyView = (TextView) findViewById(R.id.tv_underwriting_apply);
        applyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        applyView.getPaint().setAntiAlias(true);
    }

    @Override
    protected void initViews() {
        applyView.setOnClickListener(this);

        // A pull-down restarts from page 1 and replaces the list, while a pull-up requests the
        // current pageIndex and appends.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                requestData(type, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestData(type, false);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing argument gives -1, which takes the non-zero (hot list) path in setupListView,
        // requestData and handleData alike.
        type = getArguments().getInt("type", -1);
        setupListView();
        // This runs after setupListView so the item list and adapter already exist before any
        // response reaches handleData.
        refreshListView.doPullRefreshing(true, 500L);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. When both pager fragments are
        // registered, onEventMainThread's type check decides which one reacts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void setupListView() {
        listView = refreshListView.getRefreshableView();
        listView.setDivider(new ColorDrawable(Color.parseColor("#d4d4d4")));
        listView.setDividerHeight(1);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        // Type 0 uses the "my" list and adapter; any other value uses the hot list and adapter.
        if (type == 0) {
            myItems = new ArrayList<>();
            myAdapter = new MyUnderwritingAdapter(activity, myItems);
            listView.setAdapter(myAdapter);
        } else {
            hotItems = new ArrayList<>();
            hotAdapter = new HotUnderwritingAdapter2(activity, hotItems);
            listView.setAdapter(hotAdapter);
        }
    }

    /**
     * The body holds the stored user id, a fixed page size of 4 and the current pageIndex. For
     * example, the second load-more after a refresh sends pageIndex "3" with pageSize "4".
     */
    private void buildRequestParams() {
        Map<String, String> map = new HashMap<>();
        map.put("HyId", SharedPrefs.getString(activity,
                "sharedpreference_user_id"));
        map.put("pageSize", "4");
        map.put("pageIndex", pageIndex + "");
        requestJson = new Gson().toJson(map);
    }

    /**
     * The envelope sent carries an API method name chosen by type, a millisecond timestamp, a
     * signature over requestJson followed by that timestamp, and requestJson itself. The whole
     * envelope is then posted as JSON in a single "data" form field. isRefresh is passed through
     * to handleData and setHasMoreData.
     */
    private void requestData(final int type, final Boolean isRefresh) {
        buildRequestParams();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        final Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        if (type == 0) {
            map.put("application", "GetChengXiaoList");
        } else {
            map.put("application", "GetOtherHotChengXiaoProduct");
        }
        // The same timestamp string is both appended to the signed input and sent in the envelope,
        // so the two always match.
        String currentTime = System.currentTimeMillis() + "";
        map.put("timestamp", currentTime);
        map.put("sign", SignUtil.sign(requestJson + currentTime));
        map.put("data", requestJson);
        requestParams.put("data", gson.toJson(map));
        Logger.logDebug(tag, "params " + requestParams.toString());
        client.post("https://m.app.example/Handler/APP_API.ashx", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.logDebug(tag, new String(responseBody));
                try {
                    if (statusCode == 200) {
                        OrgnizationResponseModel responseModel = gson.fromJson(new String(responseBody), OrgnizationResponseModel.class);
                        // A response counts as successful only when respCode is "1" and respDesc
                        // equals the success text. Otherwise respDesc is shown as a toast and the
                        // list is left as it was.
                        if (responseModel.getRespCode().equals("1") && responseModel.getRespDesc().equals("成功")) {
                            handleData(type, responseModel.getData(), isRefresh);
                            if (type == 0) {
                                // This is computed after handleData, so the count includes the
                                // page just added. For example, with totalRows 10, pages of 4 and
                                // 4 give 8 (more), and a third page of 2 gives 10 (no more).
                                hasMore = myItems.size() == responseModel.getTotalRows() ? false : true;
                            } else {
                                hasMore = hotItems.size() == responseModel.getTotalRows() ? false : true;
                            }
                        } else {
                            activity.showLongToast(responseModel.getRespDesc());
                        }
                    } else {
                        activity.showLongToast("网络连接失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both completion calls run whichever direction started the request, so the widget
                // leaves its loading state on every path through onSuccess.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(hasMore, isRefresh);
                activity.updateRefreshTime(refreshListView);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Unlike onSuccess, this path leaves hasMore, the has-more flag and the refresh
                // time untouched.
                Logger.logError(tag, statusCode + " " + error.toString());
                activity.showLongToast("网络连接失败，请重试");
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
            }
        });
    }

    /**
     * Both branches apply the same rules to their own list. An empty data string hides the list
     * behind the empty view only on refresh and is otherwise ignored. An empty parsed list on
     * refresh also shows the empty view. Any other result is applied and advances pageIndex.
     */
    private void handleData(int type, String data, Boolean isRefresh) {
        Logger.logError(tag, "data " + data);

        Gson gson = new Gson();
        if (type == 0) {
            if (!StringUtils.isEmpty(data)) {
                List<MyUnderwritingModel> items =
                        gson.fromJson(data, new TypeToken<List<MyUnderwritingModel>>() {
                        }.getType());
                // An empty first page shows the placeholder instead of the list. An empty
                // load-more page falls through to the else branch, adds nothing, and still
                // increments pageIndex.
                if (isRefresh && items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if (isRefresh) {
                        // The list is cleared only on refresh, so a load-more keeps the earlier
                        // pages and appends to them.
                        myItems.clear();
                    }
                    myItems.addAll(items);
                    myAdapter.notifyDataSetChanged();
                    // This advances only after a page has been applied. For example, after a
                    // refresh that returned items, the next pull-up asks for page 2.
                    pageIndex++;
                }
            } else {
                Logger.logError(tag, "data is null");
                if (isRefresh) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                }
            }

        } else {
            // Mirrors the type 0 branch for the hot list and its adapter.
            if (!StringUtils.isEmpty(data)) {
                List<HotUnderwritingModel> items =
                        gson.fromJson(data, new TypeToken<List<HotUnderwritingModel>>() {
                        }.getType());
                if (isRefresh && items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if (isRefresh) {
                        hotItems.clear();
                    }
                    hotItems.addAll(items);
                    hotAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
            } else {
                Logger.logError(tag, "hot data is null");
                if(isRefresh) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Handles the apply link and the six popup views registered in showSharePopup. Every share
     * case uses the four share fields set by the last accepted ShareEvent and dismisses the popup
     * afterwards.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_underwriting_apply:
                Intent intent = new Intent(activity, OrgConsultActivity.class);
                intent.putExtra("type", 1);
                activity.startActivity(intent);
                break;

            case R.id.btn_cancel:
                sharePopup.dismiss();
                break;

            case R.id.ll_wechat_share:
                // Shared as a webpage with title, text, image path and URL. The outcome is
                // reported to platformListener.
                Wechat.ShareParams wechatShareParams = new Wechat.ShareParams();
                wechatShareParams.setShareType(Platform.SHARE_WEBPAGE);
                wechatShareParams.setTitle(shareTitle);
                wechatShareParams.setText(shareText);
                wechatShareParams.setImagePath(shareImage);
                wechatShareParams.setUrl(shareUrl);

                Platform wechatPlat = ShareSDK.getPlatform(Wechat.NAME);
                wechatPlat.setPlatformActionListener(platformListener);
                wechatPlat.share(wechatShareParams);
                sharePopup.dismiss();
                break;

            case R.id.ll_wechat_moment_share:
                WechatMoments.ShareParams wechatMomentShareParams = new WechatMoments.ShareParams();
                wechatMomentShareParams.setShareType(Platform.SHARE_WEBPAGE);
                wechatMomentShareParams.setTitle(shareTitle);
                wechatMomentShareParams.setText(shareText);
                wechatMomentShareParams.setImagePath(shareImage);
                wechatMomentShareParams.setUrl(shareUrl);
                Platform wechatMomentPlat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMomentPlat.setPlatformActionListener(platformListener);
                wechatMomentPlat.share(wechatMomentShareParams);
                sharePopup.dismiss();
                break;

            case R.id.ll_sina_share:
                // This path shows the one-key share UI silently for a single platform. No
                // platformListener is attached, so its toasts do not apply here.
                OnekeyShare sinaOks = new OnekeyShare();

                //关闭sso授权
                sinaOks.disableSSOWhenAuthorize();
                sinaOks.setTitle(shareTitle);
                sinaOks.setTitleUrl(shareUrl);
                sinaOks.setText(shareText);
                sinaOks.setImageUrl(shareImage);
                sinaOks.setUrl(shareUrl);
                sinaOks.setComment(shareText);
                sinaOks.setSite("示例网");
                sinaOks.setSiteUrl(shareUrl);
                sinaOks.setPlatform(SinaWeibo.NAME);
                sinaOks.setSilent(true);
                sinaOks.show(activity);
                sharePopup.dismiss();
                break;

            case R.id.ll_qq_share:
                // Here the image goes in as a URL and the link as the title URL. No share type is
                // set in this case.
                QQ.ShareParams qqShareParams = new QQ.ShareParams();
                qqShareParams.setTitleUrl(shareUrl);
                qqShareParams.setTitle(shareTitle);
                qqShareParams.setText(shareText);
                qqShareParams.setImageUrl(shareImage);
                Platform qqPlat = ShareSDK.getPlatform(QQ.NAME);
                qqPlat.setPlatformActionListener(platformListener);
                qqPlat.share(qqShareParams);
                sharePopup.dismiss();
                break;

            case R.id.ll_qzone_share:
                QZone.ShareParams qzoneShareParams = new QZone.ShareParams();
                qzoneShareParams.setTitle(shareTitle);
                qzoneShareParams.setTitleUrl(shareUrl);
                qzoneShareParams.setText(shareText);
                qzoneShareParams.setImageUrl(shareImage);
                qzoneShareParams.setSite("示例网");
                qzoneShareParams.setSiteUrl(shareUrl);

                Platform qzonePlat = ShareSDK.getPlatform(QZone.NAME);
                qzonePlat.setPlatformActionListener(platformListener);
                qzonePlat.share(qzoneShareParams);
                sharePopup.dismiss();
                break;

        }
    }

    /**
     * Reports the outcome of the direct platform shares from onClick as toasts; the error toast
     * appends the throwable's message.
     */
    private PlatformActionListener platformListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Logger.logError(tag, "share fail " + throwable.getMessage());
            Toast.makeText(activity, "分享失败" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            System.out.println("===================================");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    private View wechatMomentShare;
    private View wechatShare;
    private View sinaShare;
    private View qqShare;
    private View qzoneShare;
    private Button cancelBtn;
    private PopupWindow sharePopup;
    /**
     * These start as empty strings and are overwritten together each time an accepted ShareEvent
     * parses successfully.
     */
    private String shareTitle = "";
    private String shareText = "";
    private String shareImage = "";
    private String shareUrl = "";

    /**
     * Ignores events whose which value differs from this fragment's type. The share JSON must
     * contain share_title, share_content, share_pic and share_url. A missing key makes getString
     * throw JSONException, in which case no popup opens, although any fields assigned before that
     * key keep their new values.
     */
    @Subscribe
    public void onEventMainThread(ShareEvent event) {
        if (event.getWhich() == type) {
            Logger.logError(tag, "receive event " + event.getShare());

            if (!StringUtils.isEmpty(event.getShare())) {
                try {
                    JSONObject jsonObject = new JSONObject(event.getShare());
                    String recommender = SharedPrefs.getString(activity, "recommender");
                    // A stored recommender is put in front of the title with no separator. For
                    // example, recommender "A" with share_title "B" gives "AB".
                    if (!StringUtils.isEmpty(recommender)) {
                        shareTitle = recommender + jsonObject.getString("share_title");
                    } else {
                        shareTitle = jsonObject.getString("share_title");
                    }
                    shareText = jsonObject.getString("share_content");
                    shareImage = jsonObject.getString("share_pic");
                    shareUrl = jsonObject.getString("share_url");
                    showSharePopup();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new focusable popup on every call and dims the window to 0.5. The dismiss listener
     * restores it to 1, so every way of dismissing also undoes the dimming.
     */
    protected void showSharePopup() {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_share, null);
        sharePopup = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setAnimationStyle(R.style.AnimationBottomFade);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        sharePopup.setBackgroundDrawable(dw);
        setWindowAlpha(0.5f);
        sharePopup.showAtLocation(activity.getLayoutInflater().
                inflate(R.layout.activity_underwriting_products, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        // A touch that reaches the popup's root view, rather than being consumed by a share item,
        // dismisses the popup and clears the reference. Returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                    sharePopup = null;
                }
                return false;
            }
        });

        // The views are looked up in the freshly inflated popup, and their clicks go to this
        // fragment's onClick, which dispatches on the view id.
        qqShare = view.findViewById(R.id.ll_qq_share);
        qzoneShare = view.findViewById(R.id.ll_qzone_share);
        wechatShare = view.findViewById(R.id.ll_wechat_share);
        sinaShare = view.findViewById(R.id.ll_sina_share);
        wechatMomentShare = view.findViewById(R.id.ll_wechat_moment_share);
        cancelBtn = (Button) view.findViewById(R.id.btn_cancel);

        qqShare.setOnClickListener(this);
        qzoneShare.setOnClickListener(this);
        wechatShare.setOnClickListener(this);
        sinaShare.setOnClickListener(this);
        wechatMomentShare.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    // 设置屏幕透明度
    public void setWindowAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window: 0.5 dims it behind the popup and 1 restores
        // it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
