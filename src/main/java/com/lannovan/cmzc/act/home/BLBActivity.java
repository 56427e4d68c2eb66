/*
 * Shows a product screen with a fixed-ratio banner, four tabs that swap question-and-answer texts
 * from string resources, and a list of products fetched from a remote endpoint. onCreate builds
 * the views, attaches an adapter over an empty list, then posts the request. The response handler
 * parses the returned rows and appends them to that same list before notifying the adapter. The
 * tab state exists only in the text colours, backgrounds and Q&A layout visibility that selectTab
 * rewrites on each click.
 */
package com.lannovan.cmzc.act.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.adapter.ProductListAdapter;
import com.lannovan.cmzc.bean.ZCB;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.DensityUtil;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.widget.ShowAllItemListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLBActivity extends BaseActivity implements View.OnClickListener {
    private ImageView leftTitleIcon;
    private ImageView rightTitleIcon;
    private TextView titleView;
    private ImageView bannerView;

    private TextView tabTitle1;
    private TextView tabTitle2;
    private TextView tabTitle3;
    private TextView tabTitle4;
    private TextView question1View;
    private TextView question2View;
    private TextView question3View;
    private TextView question4View;
    private TextView answer1View;
    private TextView answer2View;
    private TextView answer3View;
    private TextView answer4View;
    /**
     * Visible only while the third tab is selected; selectTab hides it for every other index.
     */
    private LinearLayout qaLayout;
    /**
     * Shared with fundAdapter by reference, so adding to this list and calling
     * notifyDataSetChanged is how the list view refreshes.
     */
    private List<ZCB> fundList;
    private ProductListAdapter fundAdapter;
    private ShowAllItemListView fundListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initAdapter needs the fundListView found in initViews, and
        // loadFundList needs the fundList and fundAdapter that initAdapter creates.
        initViews();
        initAdapter();
        loadFundList();
    }

    @Override
    protected void initViews() {
        // setContentView runs here rather than in onCreate, so each findViewById below depends on
        // it coming first.
        setContentView(R.layout.activity_blb);
        leftTitleIcon = (ImageView) findViewById(R.id.iv_left_title_common);
        rightTitleIcon = (ImageView) findViewById(R.id.iv_right_title_common);
        rightTitleIcon.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_title_common);
        titleView.setText("倍利宝");
        bannerView = (ImageView) findViewById(R.id.iv_banner_blb);

        // The banner fills the screen width, with its height at 0.606 of that width, truncated by
        // the int cast. A 1080-pixel-wide screen gives 1080 × 0.606 = 654.48, so the height is 654
        // pixels.
        android.view.ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
        lp.width = DensityUtil.getScreenWidth(this);
        lp.height = (int) (lp.width * 0.606);
        bannerView.setLayoutParams(lp);

        question1View = (TextView) findViewById(R.id.tv_question1_blb);
        question2View = (TextView) findViewById(R.id.tv_question2_blb);
        question3View = (TextView) findViewById(R.id.tv_question3_blb);
        question4View = (TextView) findViewById(R.id.tv_question4_blb);
        answer1View = (TextView) findViewById(R.id.tv_answer1_blb);
        answer2View = (TextView) findViewById(R.id.tv_answer2_blb);
        answer3View = (TextView) findViewById(R.id.tv_answer3_blb);
        answer4View = (TextView) findViewById(R.id.tv_answer4_blb);
        qaLayout = (LinearLayout) findViewById(R.id.layout_qa_blb);

        tabTitle1 = (TextView) findViewById(R.id.tv_title1_blb);
        tabTitle2 = (TextView) findViewById(R.id.tv_title2_blb);
        tabTitle3 = (TextView) findViewById(R.id.tv_title3_blb);
        tabTitle4 = (TextView) findViewById(R.id.tv_title4_blb);
        tabTitle1.setOnClickListener(this);
        tabTitle2.setOnClickListener(this);
        tabTitle3.setOnClickListener(this);
        tabTitle4.setOnClickListener(this);
        // selectTab needs the tab, question, answer and qaLayout views found above. It does not
        // use fundListView, so finding that view afterwards is fine.
        selectTab(1);

        fundListView = (ShowAllItemListView) findViewById(R.id.lv_blb);
    }

    /**
     * Resets all four tabs to gray text on a transparent background and hides qaLayout, then
     * highlights the tab matching index and loads its texts. An index outside 1 to 4 leaves every
     * tab unhighlighted and the texts unchanged.
     */
    private void selectTab(int index) {
        tabTitle1.setTextColor(getResources().getColor(R.color.text_deep_gray));
        tabTitle1.setBackgroundResource(R.color.transparent);
        tabTitle2.setTextColor(getResources().getColor(R.color.text_deep_gray));
        tabTitle2.setBackgroundResource(R.color.transparent);
        tabTitle3.setTextColor(getResources().getColor(R.color.text_deep_gray));
        tabTitle3.setBackgroundResource(R.color.transparent);
        tabTitle4.setTextColor(getResources().getColor(R.color.text_deep_gray));
        tabTitle4.setBackgroundResource(R.color.transparent);
        qaLayout.setVisibility(View.GONE);

        switch (index) {
            case 1:
                tabTitle1.setTextColor(getResources().getColor(R.color.white));
                tabTitle1.setBackgroundResource(R.mipmap.bg_title_blb);
                question1View
                        .setText(getResources().getString(R.string.question1_title1_blb));
                answer1View.setText(getResources().getString(R.string.answer1_title1_blb));
                question2View
                        .setText(getResources().getString(R.string.question2_title1_blb));
                answer2View.setText(getResources().getString(R.string.answer2_title1_blb));
                question3View
                        .setText(getResources().getString(R.string.question3_title1_blb));
                answer3View.setText(getResources().getString(R.string.answer3_title1_blb));
                break;
            case 2:
                tabTitle2.setTextColor(getResources().getColor(R.color.white));
                tabTitle2.setBackgroundResource(R.mipmap.bg_title_blb);
                question1View
                        .setText(getResources().getString(R.string.question1_title2_blb));
                answer1View.setText(getResources().getString(R.string.answer1_title2_blb));
                question2View
                        .setText(getResources().getString(R.string.question2_title2_blb));
                answer2View.setText(getResources().getString(R.string.answer2_title2_blb));
                question3View
                        .setText(getResources().getString(R.string.question3_title2_blb));
                answer3View.setText(getResources().getString(R.string.answer3_title2_blb));
                break;
            case 3:
                tabTitle3.setTextColor(getResources().getColor(R.color.white));
                tabTitle3.setBackgroundResource(R.mipmap.bg_title_blb);
                // Only tab 3 fills a fourth question and answer and shows qaLayout. Tabs 1, 2 and
                // 4 leave the fourth pair holding whatever text was set earlier.
                qaLayout.setVisibility(View.VISIBLE);
                question1View
                        .setText(getResources().getString(R.string.question1_title3_blb));
                answer1View.setText(getResources().getString(R.string.answer1_title3_blb));
                question2View
                        .setText(getResources().getString(R.string.question2_title3_blb));
                answer2View.setText(getResources().getString(R.string.answer2_title3_blb));
                question3View
                        .setText(getResources().getString(R.string.question3_title3_blb));
                answer3View.setText(getResources().getString(R.string.answer3_title3_blb));
                question4View
                        .setText(getResources().getString(R.string.question4_title3_blb));
                answer4View.setText(getResources().getString(R.string.answer4_title3_blb));
                break;
            case 4:
                tabTitle4.setTextColor(getResources().getColor(R.color.white));
                tabTitle4.setBackgroundResource(R.mipmap.bg_title_blb);
                question1View
                        .setText(getResources().getString(R.string.question1_title4_blb));
                answer1View.setText(getResources().getString(R.string.answer1_title4_blb));
                question2View
                        .setText(getResources().getString(R.string.question2_title4_blb));
                answer2View.setText(getResources().getString(R.string.answer2_title4_blb));
                question3View
                        .setText(getResources().getString(R.string.question3_title4_blb));
                answer3View.setText(getResources().getString(R.string.answer3_title4_blb));
                break;

            default:
                break;
        }
    }

    /**
     * Must run after initViews. The adapter gets the list instance itself, which loadFundList
     * later fills.
     */
    private void initAdapter() {
        fundList = new ArrayList<ZCB>();
        fundAdapter = new ProductListAdapter(this, fundList);
        fundListView.setAdapter(fundAdapter);
    }

    @Override
    public void onClick(View v) {
        // Each tab title maps to its index. One handler serves all four tabs because initViews
        // registers this activity as their listener.
        switch (v.getId()) {
            case R.id.tv_title1_blb:
                selectTab(1);
                break;
            case R.id.tv_title2_blb:
                selectTab(2);
                break;
            case R.id.tv_title3_blb:
                selectTab(3);
                break;
            case R.id.tv_title4_blb:
                selectTab(4);
                break;

            default:
                break;
        }
    }

    private void loadFundList() {
        // The loading dialog is dismissed in both onSuccess and onFailure, so any completed
        // request closes it. A JSONException after the dismissal only prints its trace.
        showLoadingDialog();
        AsyncHttpClient finalHttp = new AsyncHttpClient();
        // Posts with no request parameters; the anonymous handler receives either a parsed JSON
        // object or a failure.
        finalHttp.post("http://api.fundapp.example:80/api/product/fundlist", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismissLoadingDialog();
                // Only HTTP 200 is processed; any other success code leaves the list as it was and
                // shows nothing.
                if (statusCode == 200) {
                    try {
                        int errcode = response.getInt("errcode");
                        Logger.logDebug(tag, response.toString());
                        // errcode 0 marks success; any other value is ignored after the body is
                        // logged. The logging comes before this check, so every 200 body is
                        // logged.
                        if (errcode == 0) {
                            // Expects a body shaped like {"errcode":0,"data":{"rows":[...]}}. A
                            // missing data or rows key throws JSONException, which is caught
                            // below.
                            JSONArray rows = response.getJSONObject("data").getJSONArray(
                                    "rows");
                            List<ZCB> beans = BeanParser.parseZcbs(rows);
                            // Rows are appended, not replaced. loadFundList is called only from
                            // onCreate, so the list starts empty and each entry appears once. A
                            // null or empty parse result leaves the adapter untouched.
                            if (beans != null && beans.size() > 0) {
                                fundList.addAll(beans);
                                fundAdapter.notifyDataSetChanged();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // On failure the dialog closes and only the status code is logged; the list stays
                // empty and the user sees no message.
                dismissLoadingDialog();
                Logger.logError(tag, statusCode + "");
            }

        });
    }

}
