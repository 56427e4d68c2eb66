/*
 * Shows a grid of service entries and sends each tap to a destination screen. onCreate inflates
 * the layout, and initEntries makes this activity the single click listener of twenty ll_ views,
 * so every tap lands in onClick, which switches on the view id. Most cases start an activity at
 * once, some with extras that pick a tab or show a back button. The account, trading and watchlist
 * cases first go through LoginUtils.checkLoginAndRefresh and launch from its callback with a
 * request code. Four entries show an ImageDialog whose confirm action, through the shared
 * dialogConfirmListener, opens the service application screen.
 */
package com.lannovan.cmzc.act.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.account.RegisterActivity;
import com.lannovan.cmzc.act.analyst.AnalystActivity;
import com.lannovan.cmzc.act.business.BusinessActivity;
import com.lannovan.cmzc.act.business.BusinessCompatActivity;
import com.lannovan.cmzc.act.common.BusinessGuideActivity;
import com.lannovan.cmzc.act.common.CMZCStrengthActivity;
import com.lannovan.cmzc.act.common.CustomerServiceActivity;
import com.lannovan.cmzc.act.common.FeedbackActivity;
import com.lannovan.cmzc.act.common.HelpCenterActivity;
import com.lannovan.cmzc.act.common.MakeMoneyActivity;
import com.lannovan.cmzc.act.common.NewsCompatActivity;
import com.lannovan.cmzc.act.common.SafeguardActivity;
import com.lannovan.cmzc.act.common.ServiceApplyActivity;
import com.lannovan.cmzc.act.common.SettingsActivity;
import com.lannovan.cmzc.act.common.ShareActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.act.market.MarketActivity;
import com.lannovan.cmzc.act.market.MarketSelfSelectActivity;
import com.lannovan.cmzc.act.purchase.PurchaseActivity;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.widget.customdialog.ImageDialog;

/**
 * 全部业务
 */
public class HomeAllServiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The entry views are kept as fields only for binding; onClick tells them apart by getId and
     * never through these references.
     */
    private View xjbEntry; // 平台实力
    private View safeguardEntry; // 安全保障
    private View newsEntry; // 每天必读
    private View registerEntry; // 账户开户
    private View purchaseEntry; // 申购新品
    private View marketEntry; // 行情
    private View fundListEntry; // 基金列表
    private View analystEntry; // 分析师
    private View announcementEntry; // 公告
    private View gprzEntry; // 股票认证
    private View zbyyEntry; // 直播预约
    private View xjjfhEntry; // 现金交返户
    private View lytgEntry; // 理由通告
    private View applyServiceEntry; // 申请业务
    private View jgrzEntry; // 机构认证
    private View fxsrzEntry; // 分析师认证
    private View jytyzxEntry; // 交易体验中心
    private View myAccountEntry; // 我的账户
    private View helpCenterEntry; // 帮助中心
    private View customerServiceEntry; // 客户服务


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initEntries runs. Until setContentView, every findViewById
        // returns null, and the first setOnClickListener would throw.
        setContentView(R.layout.activity_all_service_new);
        initEntries();
    }

    /**
     * Looks up each ll_ entry in the inflated layout and then registers this activity as its
     * listener. An id missing from activity_all_service_new makes findViewById return null, and
     * the matching setOnClickListener then throws a NullPointerException, so the layout ids and
     * this list must change together.
     */
    private void initEntries() {
        xjbEntry = findViewById(R.id.ll_xjb);
        safeguardEntry = findViewById(R.id.ll_aqbz);
        newsEntry = findViewById(R.id.ll_mtbd);
        registerEntry = findViewById(R.id.ll_kh);
        purchaseEntry = findViewById(R.id.ll_sg);
        marketEntry = findViewById(R.id.ll_hq);
        fundListEntry = findViewById(R.id.ll_blb);
        analystEntry = findViewById(R.id.ll_fxs);
        announcementEntry = findViewById(R.id.ll_gg);
        gprzEntry = findViewById(R.id.ll_gprz);
        zbyyEntry = findViewById(R.id.ll_zbyy);
        xjjfhEntry = findViewById(R.id.ll_xjjfh);
        lytgEntry = findViewById(R.id.ll_lytg);
        applyServiceEntry = findViewById(R.id.ll_sq);
        jgrzEntry = findViewById(R.id.ll_jgrz);
        fxsrzEntry = findViewById(R.id.ll_fxsrz);
        jytyzxEntry = findViewById(R.id.ll_jytyzx);
        myAccountEntry = findViewById(R.id.ll_wdzh);
        helpCenterEntry = findViewById(R.id.ll_bzzx);
        customerServiceEntry = findViewById(R.id.ll_khfw);

        // All entries share one listener, so a new entry also needs a matching case in onClick, or
        // its taps do nothing.
        xjbEntry.setOnClickListener(this);
        safeguardEntry.setOnClickListener(this);
        newsEntry.setOnClickListener(this);
        registerEntry.setOnClickListener(this);
        purchaseEntry.setOnClickListener(this);
        marketEntry.setOnClickListener(this);
        fundListEntry.setOnClickListener(this);
        analystEntry.setOnClickListener(this);
        announcementEntry.setOnClickListener(this);
        gprzEntry.setOnClickListener(this);
        zbyyEntry.setOnClickListener(this);
        xjjfhEntry.setOnClickListener(this);
        lytgEntry.setOnClickListener(this);
        applyServiceEntry.setOnClickListener(this);
        jgrzEntry.setOnClickListener(this);
        fxsrzEntry.setOnClickListener(this);
        jytyzxEntry.setOnClickListener(this);
        myAccountEntry.setOnClickListener(this);
        helpCenterEntry.setOnClickListener(this);
        customerServiceEntry.setOnClickListener(this);
    }

    /**
     * Starts ServiceApplyActivity with no extras; it is reached both from the ll_sq entry and from
     * confirming any of the four ImageDialog entries.
     */
    private void openServiceApply() {
        Intent intent = new Intent(this, ServiceApplyActivity.class);
        startActivity(intent);
    }

    /**
     * Built with the instance, before onCreate runs, and reused by every ImageDialog created in
     * onClick. The which argument is ignored, so any call from a dialog opens the service
     * application screen.
     */
    private DialogInterface.OnClickListener dialogConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            openServiceApply();
        }
    };

    /**
     * Dispatches by view id across two id families: rl_ ids and the ll_ ids bound in initEntries.
     * Several destinations appear in both families with the same intent and extras, so a change to
     * one case should be mirrored in its twin.
     */
    @Override
    public void onClick(View v) {
        // An id that matches no case leaves the switch without any action.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.rl_cmzcsl: // 平台实力
                Intent intentCMZCStrength = new Intent(HomeAllServiceActivity.this, CMZCStrengthActivity.class);
                startActivity(intentCMZCStrength);
                break;
            case R.id.rl_aqbz: // 安全保障
                Intent intentSafeguard = new Intent(HomeAllServiceActivity.this, SafeguardActivity.class);
                startActivity(intentSafeguard);
                break;
            case R.id.rl_mtbd:
                Intent intentDailyReading = new Intent(HomeAllServiceActivity.this, NewsCompatActivity.class);
                // Tab index 0 opens NewsCompatActivity on its first tab; the two announcement
                // cases pass 1 to the same screen.
                intentDailyReading.putExtra("extra_tabindex", 0);
                startActivity(intentDailyReading);
                break;
            case R.id.rl_zqmj: // 赚钱秘诀
                Intent intentMakeMoney = new Intent(HomeAllServiceActivity.this, MakeMoneyActivity.class);
                startActivity(intentMakeMoney);
                break;
            case R.id.rl_sgxp: // 申购新品
                Intent intentPurchase = new Intent(HomeAllServiceActivity.this, PurchaseActivity.class);
                // The back-button extra is set to true here and for MarketActivity and
                // BusinessActivity below; how it is read is up to those screens.
                intentPurchase.putExtra("extra_is_back_btn_show", true);
                startActivity(intentPurchase);
                break;
            case R.id.rl_hq: // 行情
                Intent intentMarket = new Intent(HomeAllServiceActivity.this, MarketActivity.class);
                intentMarket.putExtra("extra_is_back_btn_show", true);
                startActivity(intentMarket);
                break;
            case R.id.rl_zx: // 自选
                // The watchlist launch sits inside onComplete, so it happens only if and when
                // LoginUtils calls the callback. Request code 2 marks this launch when its result
                // comes back to onActivityResult.
                LoginUtils.checkLoginAndRefresh(HomeAllServiceActivity.this, new com.lannovan.cmzc.util.LoginCallback() {
                    @Override
                    public void onComplete() {
                        Intent intentSelfSelect = new Intent(HomeAllServiceActivity.this, MarketSelfSelectActivity.class);
                        startActivityForResult(intentSelfSelect, 2);
                    }
                });
                break;
            case R.id.rl_gg: // 公告
                Intent iAnnouncement = new Intent(HomeAllServiceActivity.this, NewsCompatActivity.class);
                iAnnouncement.putExtra("extra_tabindex", 1);
                startActivity(iAnnouncement);
                break;
            case R.id.rl_fxs: // 分析师
                Intent intentAnalyst = new Intent(HomeAllServiceActivity.this, AnalystActivity.class);
                startActivity(intentAnalyst);
                break;
            case R.id.rl_jy: // 交易
                // Same login-gated pattern; request code 0 marks the trading screen, apart from 1
                // for the account screen and 2 for the watchlist.
                LoginUtils.checkLoginAndRefresh(HomeAllServiceActivity.this, new com.lannovan.cmzc.util.LoginCallback() {
                    @Override
                    public void onComplete() {
                        Intent intentBusiness = new Intent(HomeAllServiceActivity.this, BusinessCompatActivity.class);
                        startActivityForResult(intentBusiness, 0);
                    }
                });
                break;
            case R.id.rl_wdzh: // 我的账户
                // Same flow as the ll_wdzh case below: login check first, then BusinessActivity
                // with the back-button extra under request code 1.
                LoginUtils.checkLoginAndRefresh(HomeAllServiceActivity.this, new com.lannovan.cmzc.util.LoginCallback() {
                    @Override
                    public void onComplete() {
                        Intent intentAccount = new Intent(HomeAllServiceActivity.this, BusinessActivity.class);
                        intentAccount.putExtra("extra_is_back_btn_show", true);
                        startActivityForResult(intentAccount, 1);
                    }
                });
                break;
            case R.id.rl_bzzx: // 帮助中心
                Intent intentHelpCenter = new Intent(HomeAllServiceActivity.this, HelpCenterActivity.class);
                startActivity(intentHelpCenter);
                break;
            case R.id.rl_xszy: // 新手指引
                Intent intentNewerGuide = new Intent(HomeAllServiceActivity.this, BusinessGuideActivity.class);
                startActivity(intentNewerGuide);
                break;
            case R.id.rl_yjfk: // 意见反馈
                Intent intentFeedback = new Intent(HomeAllServiceActivity.this, FeedbackActivity.class);
                startActivity(intentFeedback);
                break;
            case R.id.rl_khfw: // 客户服务
                Intent intentCustomerService = new Intent(HomeAllServiceActivity.this, CustomerServiceActivity.class);
                startActivity(intentCustomerService);
                break;
            case R.id.rl_fx: // 分享
                Intent intentShare = new Intent(HomeAllServiceActivity.this, ShareActivity.class);
                startActivity(intentShare);
                break;
            case R.id.rl_sz: // 设置
                Intent intentSettings = new Intent(HomeAllServiceActivity.this, SettingsActivity.class);
                startActivity(intentSettings);
                break;

            case R.id.ll_xjb: // 平台实力
                // A switch body is one scope, so the variable declared in the rl_cmzcsl case is
                // only assigned here. It must stay a plain assignment, because redeclaring it
                // would not compile, and moving the rl_ case below this one would leave the name
                // undeclared. The other reused names in the ll_ cases follow the same rule.
                intentCMZCStrength = new Intent(HomeAllServiceActivity.this, CMZCStrengthActivity.class);
                startActivity(intentCMZCStrength);
                break;
            case R.id.ll_aqbz: // 安全保障
                intentSafeguard = new Intent(HomeAllServiceActivity.this, SafeguardActivity.class);
                startActivity(intentSafeguard);
                break;
            case R.id.ll_mtbd: // 每天必读
                intentDailyReading = new Intent(HomeAllServiceActivity.this, NewsCompatActivity.class);
                intentDailyReading.putExtra("extra_tabindex", 0);
                startActivity(intentDailyReading);
                break;
            // Registration opens directly, without the login check used by the account case.
            case R.id.ll_kh: // 开户
                Intent intentRegister = new Intent(HomeAllServiceActivity.this, RegisterActivity.class);
                startActivity(intentRegister);
                break;
            case R.id.ll_sg: // 申购
                intentPurchase = new Intent(HomeAllServiceActivity.this, PurchaseActivity.class);
                intentPurchase.putExtra("extra_is_back_btn_show", true);
                startActivity(intentPurchase);
                break;
            case R.id.ll_hq: // 行情
                intentMarket = new Intent(HomeAllServiceActivity.this, MarketActivity.class);
                intentMarket.putExtra("extra_is_back_btn_show", true);
                startActivity(intentMarket);
                break;
            case R.id.ll_blb: // 基金列表
                Intent intentFundList = new Intent(HomeAllServiceActivity.this, WebActivity.class);
                // WebActivity gets the page address through extra_weburl. The address is a literal
                // in this case, so changing the target page means editing it here.
                intentFundList.putExtra("extra_weburl", "http://m.fundsite.example/Products/FundList");
                startActivity(intentFundList);
                break;
            case R.id.ll_fxs: // 分析师
                intentAnalyst = new Intent(HomeAllServiceActivity.this, AnalystActivity.class);
                startActivity(intentAnalyst);
                break;
            case R.id.ll_gg: // 公告
                iAnnouncement = new Intent(HomeAllServiceActivity.this, NewsCompatActivity.class);
                iAnnouncement.putExtra("extra_tabindex", 1);
                startActivity(iAnnouncement);
                break;
            case R.id.ll_gprz: // 股票认证
                // A new dialog is built on each tap, with its own image resource. Only the picture
                // differs between the four cases, and all of them confirm through
                // dialogConfirmListener.
                ImageDialog gprzDialog = new ImageDialog(HomeAllServiceActivity.this, R.mipmap.dialog_gprz);
                gprzDialog.setOnConfirmListener(dialogConfirmListener);
                gprzDialog.show();
                break;
            case R.id.ll_zbyy: // 直播预约
                ImageDialog zbyyDialog = new ImageDialog(HomeAllServiceActivity.this, R.mipmap.dialog_zbyy);
                zbyyDialog.setOnConfirmListener(dialogConfirmListener);
                zbyyDialog.show();
                break;
            case R.id.ll_xjjfh: // 现金交返户
                ImageDialog xjjfhDialog = new ImageDialog(HomeAllServiceActivity.this, R.mipmap.dialog_xjjfh);
                xjjfhDialog.setOnConfirmListener(dialogConfirmListener);
                xjjfhDialog.show();
                break;
            case R.id.ll_lytg: // 理由通告
                ImageDialog lytgDialog = new ImageDialog(HomeAllServiceActivity.this, R.mipmap.dialog_lytg);
                lytgDialog.setOnConfirmListener(dialogConfirmListener);
                lytgDialog.show();
                break;
            case R.id.ll_sq: // 申请业务
                // Goes straight to ServiceApplyActivity, the same screen the four dialogs reach on
                // confirm.
                openServiceApply();
                break;
            case R.id.ll_wdzh: // 我的账户
                // Duplicates the rl_wdzh case, including request code 1, so both account entries
                // return results under the same code.
                LoginUtils.checkLoginAndRefresh(HomeAllServiceActivity.this, new com.lannovan.cmzc.util.LoginCallback() {
                    @Override
                    public void onComplete() {
                        Intent intentAccount = new Intent(HomeAllServiceActivity.this, BusinessActivity.class);
                        intentAccount.putExtra("extra_is_back_btn_show", true);
                        startActivityForResult(intentAccount, 1);
                    }
                });
                break;
            case R.id.ll_bzzx: // 帮助中心
                // Like the other plain cases below, this one repeats the rl_ twin with a
                // reassigned variable.
                intentHelpCenter = new Intent(HomeAllServiceActivity.this, HelpCenterActivity.class);
                startActivity(intentHelpCenter);
                break;
            case R.id.ll_khfw: // 客户服务
                intentCustomerService = new Intent(HomeAllServiceActivity.this, CustomerServiceActivity.class);
                startActivity(intentCustomerService);
                break;
        }
    }
}
