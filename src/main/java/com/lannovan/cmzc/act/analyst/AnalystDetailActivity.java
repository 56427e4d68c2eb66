/*
 * Shows one analyst's profile header above a two-tab pager of answers and opinions, with the
 * header sliding up as the pages scroll. onCreate reads the analyst id and header sizes first,
 * then binds the views, requests the profile and finally builds the pager. That order matters
 * because the request uses the id and its callback fills the bound views. The profile arrives
 * through httpCallback, which parses it and calls bindAnalyst. The intro text toggles between two
 * lines and full length, and any header scroll collapses it again.
 */
package com.lannovan.cmzc.act.analyst;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.desmond.parallaxviewpager.ParallaxViewPagerBaseActivity;
import com.desmond.parallaxviewpager.ParallaxFragmentPagerAdapter;
import com.lannovan.cmzc.ActivityStack;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.bean.Analyst;
import com.lannovan.cmzc.statusbar.StatusBarTinter;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.widget.roundimageview.RoundImageView;
import com.lannovan.cmzc.widget.slidingtab.XJBSlidingTabLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalystDetailActivity extends ParallaxViewPagerBaseActivity {
    //提问内容输入框
    public static EditText questionEditText;
    //提问按钮
    public static Button askButton;
    //分析师处提问按钮
    public static Button analystAskButton;

    private Analyst analyst;
    /**
     * Read from the launching intent in initValues; it is 0 when the extra is absent and is then
     * used as-is in the request path.
     */
    private int analystId;

    /**
     * Tracks whether the intro shows all of its lines. The toggle and scrollHeader must keep it in
     * step with the arrow icon.
     */
    private boolean expanded = false;
    private XJBSlidingTabLayout tabLayout;
    private RoundImageView avatarView;
    private TextView nameView;
    private TextView introView;
    private TextView lastReplyView;
    private ImageButton expandButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyst_detail);
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the status bar is made translucent and tinted with the header color.
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTinter tinter = new StatusBarTinter(this);
            tinter.setStatusBarTintEnabled(true);
            tinter.setStatusBarTintResource(R.color.header_orange);//设置背景
        }
        ActivityStack.getInstance().pushActivity(this);

        // Must run before requestDetail, which needs analystId, and before setupAdapter, which
        // needs mNumFragments.
        initValues();//获取一些需要的数据

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mHeader = findViewById(R.id.header);

        // Restores the header offset saved in onSaveInstanceState, so a recreated screen keeps the
        // header where it was scrolled.
        if (savedInstanceState != null) {
            mHeader.setTranslationY(savedInstanceState.getFloat("header_translation_y"));
        }

        // The views are bound before the request so that the response callback has targets to
        // fill.
        initViews();
        requestDetail();
        setupAdapter();//构建适配器,进行T型viewpager初始化,对页面切换进行监听
    }

    private void initViews() {
        // Each creation overwrites these static fields, so they point at the views of the most
        // recently created screen.
        questionEditText = (EditText) findViewById(R.id.et_quetion_content);
        askButton = (Button) findViewById(R.id.btn_ask);
        analystAskButton = (Button) findViewById(R.id.btn_analyst_ask);
        tabLayout = (XJBSlidingTabLayout) findViewById(R.id.navig_tab);
        avatarView = (RoundImageView) findViewById(R.id.riv_head);//分析师头像
        nameView = (TextView) findViewById(R.id.tv_name);
        introView = (TextView) findViewById(R.id.tv_intro);
        lastReplyView = (TextView) findViewById(R.id.tv_time_last_reply);//最近回复时间
        expandButton = (ImageButton) findViewById(R.id.btn_arrow);

        //展开或收起简介
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsed shows two lines with a down arrow; expanded removes the line cap and
                // shows an up arrow.
                if (expanded) {
                    introView.setMaxLines(2);
                    expandButton.setImageResource(R.mipmap.double_arrow_down_icon);
                    expanded = false;
                } else {
                    introView.setMaxLines(Integer.MAX_VALUE);
                    expandButton.setImageResource(R.mipmap.double_arrow_up_icon);
                    expanded = true;
                }
            }
        });
    }

    @Override
    protected void initValues() { //获取一些需要的数据
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.parallax_tab_height); //T型布局的标签页高度
        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.analyst_min_top_header_height);//设置T型布局的最小高度(包括标签页)
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.analyst_top_header_height);//设置T型布局的最大高度(包括标签页)
        // The furthest the header may move up, as a negative offset. With a 40px tab and a 120px
        // minimum header this is -80, and scrollHeader clamps to it.
        mMinHeaderTranslation = tabHeight + -mMinHeaderHeight;//T型布局中整个Layout的可滑动高度
        // Must match the two pages that TabPagerAdapter builds; it is also used as the offscreen
        // page limit.
        mNumFragments = 2;//页面个数
        analystId = getIntent().getIntExtra("extra_analyst_id", 0);//分析师ID
    }

    private void requestDetail() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Posts with no parameters, so the id is carried only in the path.
        client.post("http://api.app.example:80/api/analyst/" + analystId, null, httpCallback);
    }

    private JsonHttpResponseHandler httpCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject resp) {
            try {
                if (statusCode == 200) {
                    int errCode = resp.getInt("errcode");
                    // A non-200 status, a non-zero errcode or a parse error leaves the header
                    // unbound, and no message is shown.
                    if (errCode == 0) {
                        analyst = BeanParser.parseAnalyst(resp.getJSONObject("data"));
                        bindAnalyst();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable th,
                                    JSONObject jsonObject) {
        }
    };
    private void bindAnalyst() {
        XJBApplication.getIns().display(analyst.getAvatar(), avatarView, R.mipmap.image_empty);
        nameView.setText(analyst.getName());
        // The full description is HTML and is rendered through Html.fromHtml.
        introView.setText(Html.fromHtml(analyst.getFulldescription()));
        lastReplyView.setText(analyst.getLastpublished());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreate reads back.
        outState.putFloat("header_translation_y", mHeader.getTranslationY());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupAdapter() {//构建适配器,进行T型viewpager初始化,对页面切换进行监听
        // The adapter is created only once and reused if setupAdapter runs again.
        if (mAdapter == null) {
            mAdapter = new TabPagerAdapter(getSupportFragmentManager(), mNumFragments);
        }
        mViewPager.setAdapter(mAdapter);
        // A limit equal to the page count keeps the fragments of both pages alive instead of
        // recreating them on a swipe.
        mViewPager.setOffscreenPageLimit(mNumFragments);

        tabLayout.setOnPageChangeListener(getViewPagerChangeListener());
        tabLayout.setViewPager(mViewPager);
    }

    @Override
    protected void scrollHeader(int scrollY) { //随滚动移动头部并收起简介
        // Clamps the offset to the minimum translation. With a minimum of -80, a scroll of 30
        // gives -30, and a scroll of 200 stops at -80.
        float translationY = Math.max(-scrollY, mMinHeaderTranslation);
        mHeader.setTranslationY(translationY);

        // Every header scroll collapses the intro, resetting the line cap, the icon and the flag
        // together.
        introView.setMaxLines(2);
        expandButton.setImageResource(R.mipmap.double_arrow_down_icon);
        expanded = false;
    }

    /**
     * 标签页适配类
     */
    private static class TabPagerAdapter extends ParallaxFragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm, pageCount);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 builds the question-and-answer list and position 1 the opinion list; any
            // other position throws.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = AnalystDetailQAListFragment.newInstance(position);
                    break;
                case 1:
                    fragment = AnalystDetailOpinionListFragment.newInstance(position);
                    break;
                default:
                    throw new IllegalArgumentException("Wrong page given " + position);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem, and any other position throws.
            String title = "";

            switch (position) {
                case 0:
                    title = "回答";
                    break;
                case 1:
                    title = "观点";
                    break;
                default:
                    throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
            }

            return title;
        }
    }

    public void goBack(View v) {
        finish();
    }

}
