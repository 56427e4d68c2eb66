/*
 * Shows the signed-in user's brokerage account screen. It puts a header of balances and menu rows
 * inside a pull-to-refresh scroll view, fills the balances from an authorized account-info
 * request, and sends each tapped row to a trading tab, a native screen or an in-app web page. A
 * pull-down or each resume triggers the account request. Its reply sets the withdraw, bank-card
 * and organization state that later taps read. When that reply reports organization status 0, a
 * second signed request may change the status to the rejected case and store the server's reason.
 * Logging out, whether chosen by the user or forced by an expired session, clears the stored
 * session keys and sets a flag that makes the greeting reload.
 */
package com.lannovan.cmzc.act.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.act.account.LoginActivity;
import com.lannovan.cmzc.act.account.MyPurchaseActivity;
import com.lannovan.cmzc.act.account.WithdrawActivity;
import com.lannovan.cmzc.act.business.organization.OrgApplySuccessActivity;
import com.lannovan.cmzc.act.business.organization.OrganizationApplyActivity;
import com.lannovan.cmzc.act.business.organization.OrganizationPageActivity;
import com.lannovan.cmzc.act.common.BusinessGuideActivity;
import com.lannovan.cmzc.act.common.MessageActivity;
import com.lannovan.cmzc.act.common.SettingsActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.act.market.MarketSelfSelectActivity;
import com.lannovan.cmzc.bean.CheckOrApplyStatusModel;
import com.lannovan.cmzc.bean.OrgnizationResponseModel;
import com.lannovan.cmzc.data.MessageStore;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.util.SignUtil;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.customdialog.MessageConfirmDialog;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务 - 账户
 * 
 */
public class BusinessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Amount the server reports as withdrawable. It stays 0 until an account reply arrives and is
     * passed unchanged to the withdraw screen.
     */
    private double desirableAmount;
    /**
     * Formats every balance with exactly two decimals and no grouping, e.g. 1234.5 gives "1234.50"
     * and, with DecimalFormat's default half-even rounding, 0.125 gives "0.12".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Decides what the withdraw button opens. It is false until a successful account reply, so an
     * early tap leads to the bank-card certification page.
     */
    private boolean bankCardBound = false;
    private TextView unreadCountView;
    private MessageStore messageStore;
    /**
     * Organization state used by the organization row: 0 opens the application form, 1 and 3 open
     * the result page with type 1 or 2, 2 opens the organization page. The server supplies 0 to 2,
     * and only checkOrgStatus sets 3.
     */
    private int orgStatus = 0;
    /**
     * Rejection text passed to the result page when orgStatus is 3. It is filled only by
     * checkOrgStatus.
     */
    private String orgRejectReason = "";

    /**
     * Recreated on each tap of the title menu. confirmClickListener dismisses whichever instance
     * was last shown.
     */
    private MessageConfirmDialog confirmDialog;

    /*
     * 顶部
     */
    private View backView;
    private LinearLayout contentView;
    private PullToRefreshScrollView pullRefreshView;
    private ScrollView scrollView;

    /*
     * 账户数据
     */
    private TextView phoneView;
    private TextView totalAssetsView;
    private TextView marketValueView;
    private TextView profitView;
    private TextView availableView;

    private RelativeLayout organizationLayout;

    private RelativeLayout buyLayout;
    private RelativeLayout saleLayout;
    private RelativeLayout orderCancelLayout;
    private RelativeLayout holdLayout;
    private RelativeLayout searchLayout;

    private RelativeLayout selectLayout;
    private RelativeLayout cardLayout;
    private RelativeLayout msgLayout;
    private RelativeLayout guideLayout;
    private RelativeLayout settingsLayout;
    private RelativeLayout purchaseLayout;
    private RelativeLayout fundLayout;
    private RelativeLayout collectLayout;

    /*
     * 点击
     */
    private View titleMenuView;
    private Button chargeButton;
    private Button withdrawButton;

    /**
     * Name from the last account reply. It is also written to shared preferences there.
     */
    private String realName;

    /**
     * bindViews must run before initRefresh, because initRefresh adds the inflated header to the
     * scroll view and that header only exists once bindViews has created it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);

        bindViews();

        initRefresh();

        messageStore = new MessageStore(this);
    }

    private void bindViews() {
        backView = findViewById(R.id.ll_back);
        // True only when the launching intent carries the extra set to true. Otherwise the back
        // view keeps the visibility given in the layout.
        boolean isShow = getIntent().hasExtra("extra_is_back_btn_show")
                && (getIntent().getBooleanExtra("extra_is_back_btn_show", false)) ? true : false;
        if (isShow) {
            backView.setVisibility(View.VISIBLE);
        }

        // header
        contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_business, null);
        // These views come from the separately inflated header, not from the activity layout, so
        // contentView.findViewById is needed to reach them.
        phoneView = (TextView) contentView.findViewById(R.id.tv_phone);
        totalAssetsView = (TextView) contentView.findViewById(R.id.tv_zzc);
        marketValueView = (TextView) contentView.findViewById(R.id.tv_zsz);
        profitView = (TextView) contentView.findViewById(R.id.tv_zyk);
        availableView = (TextView) contentView.findViewById(R.id.tv_kyje);

        String phone = SharedPrefs.getString(this, "sharedpreference_account");
        // Masks the stored account, keeping the first five and the last characters from index 9
        // on. An 11-character value such as "13800138000" shows as "13800****00".
        phoneView.setText("您好：" + phone.substring(0, 5) + "****" + phone.substring(9, phone.length()));

        titleMenuView = findViewById(R.id.ll_title_menu);
        chargeButton = (Button) contentView.findViewById(R.id.btn_charge);
        withdrawButton = (Button) contentView.findViewById(R.id.btn_withdraw);

        organizationLayout = (RelativeLayout) contentView.findViewById(R.id.rl_organization);

        buyLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_buy);
        saleLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_sale);
        orderCancelLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_order_cancel);
        holdLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_hold);
        searchLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_search);

        selectLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_select);
        cardLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_card);
        msgLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_msg);
        guideLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_guide);
        settingsLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_settings);

        purchaseLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_purchase);
        fundLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_fund);
        collectLayout = (RelativeLayout) contentView.findViewById(R.id.rl_menu_collect);

        // Every clickable view shares this activity as its listener, so adding a row means
        // registering it here and adding a matching case in onClick.
        titleMenuView.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);

        organizationLayout.setOnClickListener(this);

        buyLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
        orderCancelLayout.setOnClickListener(this);
        holdLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        selectLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);

        totalAssetsView.setOnClickListener(this);
        purchaseLayout.setOnClickListener(this);
        fundLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);

        unreadCountView = (TextView) contentView.findViewById(R.id.tv_msg_unread_count);

    }

    /**
     * Sets up the pull-to-refresh wrapper. A pull-down reloads the account data, while a pull-up
     * is only acknowledged because there is nothing more to page in.
     */
    private void initRefresh() {
        pullRefreshView = (PullToRefreshScrollView) findViewById(R.id.sv);
        pullRefreshView.setPullLoadEnabled(true);
        pullRefreshView.setPullRefreshEnabled(true);

        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                loadAccountInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // Ends the pull-up gesture at once so the footer does not stay in its loading
                // state.
                pullRefreshView.onPullUpRefreshComplete();
            }
        });
        scrollView = pullRefreshView.getRefreshableView();
        scrollView.setVerticalScrollBarEnabled(false);
        // Attaches the header built in bindViews as the scroll view's only content.
        scrollView.addView(contentView);

        updateRefreshTime(pullRefreshView);

        // Starts a pull-down programmatically after 500 ms, which runs loadAccountInfo through the
        // listener above and shows the refreshing header.
        pullRefreshView.doPullRefreshing(true, 500L);
    }

    /**
     * Runs when the logout confirmation is accepted. It clears the session first, then closes the
     * dialog stored in confirmDialog.
     */
    private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            logout();
            confirmDialog.dismiss();
        }
    };

    /**
     * Deletes the stored tokens, identity, expiry, login date and cookie, and marks the user as
     * logged out. It then calls MainActivity.switchTab with 3 and 0 and records tab index 0 on the
     * application object.
     */
    private void logout() {
        SharedPrefs.remove(this, "sharedpreference_access_token");
        SharedPrefs.remove(this, "sharedpreference_refresh_token");
        SharedPrefs.remove(this, "sharedpreference_real_name");
        SharedPrefs.remove(this, "sharedpreference_user_id");
        SharedPrefs.remove(this, "sharedpreference_expires_in");
        SharedPrefs.remove(this, "sharedpreference_login_date");
        SharedPrefs.remove(this, "sharedpreference_cookie_string");
        SharedPrefs.putBoolean(this, "sharedpreference_login_status", false);

        // Tells later screens, including this one in onResume, that the account must be reloaded.
        SharedPrefs.putBoolean(this, "sharedpreference_account_need_refresh", true);
        MainActivity.switchTab(this, 3, 0);
        XJBApplication.getIns().setTabIndex(0);
    }

    /**
     * Handles the account-info reply. It fills the four balance views and the withdraw, bank-card,
     * name and organization state, and ends the refresh gesture whatever the outcome.
     */
    private JsonHttpResponseHandler accountInfoHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            // Only status 200 with errcode 0 is parsed. Other successes skip straight to finishing
            // the refresh. A missing key throws, so fields read before it keep their new values
            // and those after it keep their old ones.
            if (statusCode == 200) {
                try {
                    Logger.logDebug(tag, response.toString());
                    if (response.getInt("errcode") == 0) {
                        JSONObject dataObject = response.getJSONObject("data");

                        double totalAssets = dataObject.getDouble("totalassets");
                        totalAssetsView.setText("" + decimalFormat.format(totalAssets));

                        double marketValue = dataObject.getDouble("totalmarketvalue");
                        marketValueView.setText("" + decimalFormat.format(marketValue));

                        double amount = dataObject.getDouble("availableamount");
                        availableView.setText("" + decimalFormat.format(amount));

                        double profit = dataObject.getDouble("totalprofit");
                        profitView.setText("" + decimalFormat.format(profit));

                        // Kept unformatted because it travels as a double to the withdraw screen.
                        desirableAmount = dataObject.getDouble("desirableamount");

                        bankCardBound = dataObject.getBoolean("bankcardisexists");

                        realName = dataObject.getString("realname");

                        String userId = dataObject.getString("userid");
                        // The name is stored even when empty. The user id is stored only when
                        // non-empty, so an earlier stored id survives a blank one.
                        SharedPrefs.putString(BusinessActivity.this, "sharedpreference_real_name", realName);

                        if (!StringUtils.isEmpty(userId)) {
                            SharedPrefs.putString(BusinessActivity.this, "sharedpreference_user_id", dataObject.getString("userid"));
                        }

                        // A status of 0 triggers the extra check, which reads the user id saved
                        // just above. That is why the save must come first.
                        orgStatus = dataObject.getInt("bjigou");
                        if (orgStatus == 0) {
                            checkOrgStatus();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reached on every 200-series reply, parsed or not, so the pull header never stays
            // spinning.
            pullRefreshView.onPullDownRefreshComplete();

            updateRefreshTime(pullRefreshView);

            pullRefreshView.setNotice(false);

            // Cleared after each completed reply. onResume reads this flag before its own
            // request's reply arrives, so it still sees the value set by an earlier logout.
            SharedPrefs.putBoolean(BusinessActivity.this, "sharedpreference_account_need_refresh", false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            pullRefreshView.onPullDownRefreshComplete();
            pullRefreshView.setNotice(true);

            Logger.logError(tag, "请求失败：" + statusCode + throwable.toString());

            // 401 and 302 count as an expired session: the session is cleared and the login screen
            // opened. Every other failure only shows a toast and keeps the current data.
            if (statusCode == 401 || statusCode == 302) {
                showLongToast("身份信息过期，请重新登录");
                logout();
                Intent intent = new Intent(BusinessActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                showLongToast("连接服务器失败");
            }

        }
    };

    /**
     * Sends the stored access token as a bearer header on a POST with no body. A new client is
     * created per call, and the reply goes to accountInfoHandler.
     */
    private void loadAccountInfo() {
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        String jwtToken = SharedPrefs.getString(BusinessActivity.this, "sharedpreference_access_token");
        String authorization = "Bearer " + jwtToken;
        client.addHeader("Authorization", authorization);

        client.post("https://api.brokerage.example/api/user/accountinfo", null, accountInfoHandler);
    }

    @Override
    public void onClick(View v) {
        // Routes each registered view id. Trading rows open the same compat screen with a
        // different tab index, account rows open native screens or web pages through openWebPage,
        // and ids without a case are ignored.
        switch (v.getId()) {
            case R.id.ll_title_menu: {
                confirmDialog = new MessageConfirmDialog(this, "确认退出当前账户吗?", true);
                confirmDialog.setConfirmListener(confirmClickListener);
                confirmDialog.show();
            }
            break;
            case R.id.btn_charge:
                openWebPage("https://m.brokerage.example/Account/Recharge");
                break;
            case R.id.tv_zzc:
                openWebPage("https://m.brokerage.example/Account/CapitalRecords");
                break;
            case R.id.btn_withdraw:
                // Uses bankCardBound from the last account reply: with a card the withdraw screen
                // gets desirableAmount, without one the certification page opens instead.
                if (bankCardBound) {
                    Intent intent = new Intent(BusinessActivity.this, WithdrawActivity.class);
                    intent.putExtra("extra_desirable_amount", desirableAmount);
                    startActivity(intent);
                } else {
                    openWebPage("https://m.brokerage.example/Account/BankCardCertification");
                }
                break;
            case R.id.rl_organization:
                // Uses orgStatus as last set by the account reply or by checkOrgStatus. Any value
                // outside 0 to 3 does nothing.
                switch (orgStatus) {
                    case 0:
                        startActivity(new Intent(BusinessActivity.this, OrganizationApplyActivity.class));
                        break;
                    case 1: {
                        Intent intent = new Intent(BusinessActivity.this, OrgApplySuccessActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                    break;
                    case 2:
                        startActivity(new Intent(BusinessActivity.this, OrganizationPageActivity.class));
                        break;
                    case 3: {
                        Intent intent = new Intent(BusinessActivity.this, OrgApplySuccessActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("reason", orgRejectReason);
                        startActivity(intent);
                    }
                    break;
                    default:
                        break;
                }
                break;
            case R.id.rl_menu_buy:
                // The buy, sell, hold, cancel and query rows differ only in the tab constant
                // passed as extra_tabindex.
                Intent buyIntent = new Intent(BusinessActivity.this, BusinessCompatActivity.class);
                buyIntent.putExtra("extra_tabindex", BusinessCompatActivity.TAB_BUY);
                startActivity(buyIntent);
                break;
            case R.id.rl_menu_sale: {
                Intent intent = new Intent(BusinessActivity.this, BusinessCompatActivity.class);
                intent.putExtra("extra_tabindex", BusinessCompatActivity.TAB_SELL);
                startActivity(intent);
            }

            break;
            case R.id.rl_menu_hold:
                Intent holdIntent = new Intent(BusinessActivity.this, BusinessCompatActivity.class);
                holdIntent.putExtra("extra_tabindex", BusinessCompatActivity.TAB_HOLD);
                startActivity(holdIntent);
                break;
            case R.id.rl_menu_order_cancel:
                Intent intent = new Intent(BusinessActivity.this, BusinessCompatActivity.class);
                intent.putExtra("extra_tabindex", BusinessCompatActivity.TAB_CANCEL);
                startActivity(intent);
                break;
            case R.id.rl_menu_search: {
                Intent searchIntent = new Intent(BusinessActivity.this, BusinessCompatActivity.class);
                searchIntent.putExtra("extra_tabindex", BusinessCompatActivity.TAB_QUERY);
                startActivity(searchIntent);
            }
            break;
            case R.id.rl_menu_select:
                startActivity(new Intent(BusinessActivity.this, MarketSelfSelectActivity.class));
                break;
            case R.id.rl_menu_purchase:
                startActivity(new Intent(BusinessActivity.this, MyPurchaseActivity.class));
                break;
            case R.id.rl_menu_fund:
                openWebPage("https://m.brokerage.example/Account/JijinList");
                break;
            case R.id.rl_menu_card:
                openWebPage("https://m.brokerage.example/Account/SecurityCertification");
                break;
            case R.id.rl_menu_collect:
                openWebPage("https://m.brokerage.example/Account/collectList.aspx");
                break;
            case R.id.rl_menu_msg:
                Intent msgIntent = new Intent(BusinessActivity.this, MessageActivity.class);
                startActivity(msgIntent);
                break;
            case R.id.rl_menu_guide:
                Intent guideIntent = new Intent(BusinessActivity.this, BusinessGuideActivity.class);
                startActivity(guideIntent);
                break;
            case R.id.rl_menu_settings:
                Intent settingsIntent = new Intent(BusinessActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;
        }
    }

    /**
     * Opens the in-app web screen on the given address with its share action hidden.
     */
    private void openWebPage(String webUrl) {
        Intent intent = new Intent(BusinessActivity.this, WebActivity.class);
        intent.putExtra("extra_weburl", webUrl);
        intent.putExtra("hide_share", true);
        startActivity(intent);
    }

    /**
     * Resuming refreshes the unread badge from local storage and reloads the account. On first
     * start this comes in addition to the delayed pull started in initRefresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUnreadCount();

        loadAccountInfo();

        // The greeting is rebuilt only when the need-refresh flag is set, which covers a different
        // account signing in after a logout.
        boolean needRefresh = SharedPrefs.getBoolean(BusinessActivity.this, "sharedpreference_account_need_refresh");
        if (needRefresh) {
            String phone = SharedPrefs.getString(this, "sharedpreference_account");
            phoneView.setText("您好：" + phone.substring(0, 5) + "****" + phone.substring(9, phone.length()));
        }
    }

    /**
     * Shows the local unread message count on the badge, e.g. 3 shows "3", and hides the badge
     * when the count is zero or less.
     */
    private void refreshUnreadCount() {
        int unreadCount = messageStore.countUnread();
        if (unreadCount > 0) {
            unreadCountView.setText(String.valueOf(unreadCount));
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setText("");
            // INVISIBLE keeps the badge's space in the layout, so the menu row does not shift when
            // messages are read.
            unreadCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the organization endpoint about the stored user. When its first record has status 2, it
     * turns orgStatus into 3 and keeps the remark as the rejection reason. Any other reply, parse
     * error or failure leaves orgStatus unchanged.
     */
    private void checkOrgStatus() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String userId = SharedPrefs.getString(this, "sharedpreference_user_id");

        // 请求数据
        String data = "";
        // With a stored user id, data is the JSON object holding it under "hyid". Without one,
        // data is sent empty and the signature covers the timestamp alone.
        if (!StringUtils.isEmpty(userId)) {
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("hyid", userId);
            data = gson.toJson(dataMap);
        }

        // 请求参数及请求
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        RequestParams params = new RequestParams();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("application", "GetJiGouCheckStatus");
        String timestamp = System.currentTimeMillis() + "";
        paramsMap.put("timestamp", timestamp);

        // The signature covers the inner data string followed by the millisecond timestamp, so
        // both must be sent exactly as they were signed.
        String sign = SignUtil.sign(data + timestamp);
        paramsMap.put("sign", sign);
        paramsMap.put("data", data);
        // The form field "data" holds a JSON object whose own "data" member is itself a JSON
        // string, so the inner payload is encoded twice.
        params.put("data", gson.toJson(paramsMap));

        Logger.logDebug(tag, "params " + params.toString());

        client.post("https://m.brokerage.example/Handler/APP_API.ashx", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.logDebug(tag, new String(responseBody));
                if (statusCode == 200) {
                    try {
                        String response = new String(responseBody);
                        OrgnizationResponseModel orgModel = gson.fromJson(response, OrgnizationResponseModel.class);
                        // Success requires both the code "1" and the exact success description.
                        // The record list is then decoded again from the data string.
                        if (orgModel.getRespCode().equals("1") && orgModel.getRespDesc().equals("成功")) {
                            if (!StringUtils.isEmpty(orgModel.getData())) {
                                List<CheckOrApplyStatusModel> orgList = gson.fromJson(orgModel.getData(), new TypeToken<List<CheckOrApplyStatusModel
                                        >>() {
                                }.getType());
                                // Only the first record is checked, and status 2 is the only value
                                // mapped here.
                                if (orgList != null && orgList.size() > 0 && orgList.get(0).getStatus() == 2) {
                                    orgStatus = 3;
                                    orgRejectReason = orgList.get(0).getBeizhu();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures are only logged, so orgStatus keeps the value from the account reply.
                Logger.logError(tag, statusCode + " " + error.toString());
            }

        });

    }
}
