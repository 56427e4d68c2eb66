/*
 * Shows the product's company profile as HTML text in a parallax scroll view. onAttach reads the
 * product code from the host activity's intent, and onCreateView binds the views, hooks up the
 * scroll listener and requests the profile. The handler fills the text view when the reply is HTTP
 * 200 with errcode 0.
 */
package com.lannovan.cmzc.act.market;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.desmond.parallaxviewpager.NotifyingScrollView;
import com.desmond.parallaxviewpager.ScrollViewFragment;
import com.lannovan.cmzc.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行情详情公司简介Fragment
 */
public class MarketDetailCompanyInfoFragment extends ScrollViewFragment {

    public static final String fragmentTag = MarketDetailCompanyInfoFragment.class.getSimpleName();

    private TextView infoText;
    private Context context;
    private String productCode;

    /**
     * Stores the pager position in the arguments, and onCreateView copies it into the inherited
     * mPosition.
     */
    public static Fragment newInstance(int position) {
        Fragment f = new MarketDetailCompanyInfoFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must have been started with the product code extra, because requestCompanyInfo
        // adds it to the request path.
        productCode = getActivity().getIntent().getStringExtra("extra_market_product_code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");

        View v = inflater.inflate(R.layout.parallax_fragment_company_info_scroll_view, container, false);
        infoText = (TextView) v.findViewById(R.id.tv_info);
        mScrollView = (NotifyingScrollView) v.findViewById(R.id.scrollview);
        setScrollViewOnScrollListener();

        requestCompanyInfo();

        return v;
    }

    private void requestCompanyInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The product code is appended to the path and no parameters are sent; infoHandler handles
        // the reply.
        client.post("http://api.quotes.example:80/api/product/context/" + productCode, null, infoHandler);
    }

    private JsonHttpResponseHandler infoHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                // Any other status or errcode leaves the text unchanged, and failures are ignored.
                if (statusCode == 200 && response.getInt("errcode") == 0) {
                    String data = response.getString("data");
                    // The data string is parsed as HTML, so its tags become styling instead of
                    // literal text.
                    infoText.setText(Html.fromHtml(data));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        }

    };

}
