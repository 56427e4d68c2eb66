/*
 * Lists the user's coupons in a single-choice list and hands the tapped one back to the caller,
 * like the bank-card picker but with a JSON request body. onCreate reads the previously chosen
 * position and wires the adapter. Once LoginUtils.checkLoginAndRefresh completes, it posts the
 * request with the stored bearer token, and the handler swaps in the parsed rows and rechecks the
 * saved position. A row tap returns the coupon and its position as a WithdrawActivity result, and
 * stray touches finish with no result. No loading dialog is shown, and a failed request leaves the
 * list as it was.
 */
package com.lannovan.cmzc.act.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.adapter.CouponAdapter;
import com.lannovan.cmzc.bean.Coupon;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponPopWindowActivity extends BaseActivity {
    private ListView listView;
    private CouponAdapter adapter;
    /**
     * Defaults to 0 when the caller passes no index.
     */
    private int checkedIndex;
    /**
     * Replaced on each successful response; the click listener indexes this field, so it must be
     * the same list handed to the adapter.
     */
    private List<Coupon> coupons = new ArrayList<Coupon>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_choice_list);
        checkedIndex = (getIntent().hasExtra("extra_coupon_checked_index")) ?
                getIntent().getIntExtra("extra_coupon_checked_index", 0) : 0;
        initListView();
        LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
            @Override
            public void onComplete() {
                requestCoupons();
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new CouponAdapter(this, coupons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CouponPopWindowActivity.this, WithdrawActivity.class);
                // The position goes back with the coupon so the caller can supply it on the next
                // launch and preselect the same row.
                intent.putExtra("extra_coupon_info", coupons.get(position));
                intent.putExtra("extra_coupon_checked_index", position);
                setResult(WithdrawActivity.RESULT_COUPON, intent);
                finish();
            }
        });
    }

    private void requestCoupons() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(this, "sharedpreference_access_token"));
        Map<String, Object> params = new HashMap<>();
        // Gson serialises the map to {"type":2}, which is sent as the raw JSON body; getBytes uses
        // the platform default charset.
        params.put("type", 2);
        String jsonParams = new Gson().toJson(params);
        client.post(this, "https://api.app.example/api/user/couponlist", new ByteArrayEntity(jsonParams.getBytes()), "application/json", responseHandler);
    }

    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Only status 200 with errcode 0 replaces the list; other errcodes show a mapped
            // message, and malformed JSON is only logged.
            if (statusCode == 200) {
                try {
                    int errcode = response.getInt("errcode");
                    if (0 == errcode) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("rows");
                        coupons = BeanParser.parseCoupons(jsonArray);
                        adapter.setCoupons(coupons);
                        // Tests the saved index rather than the list size, so the check is applied
                        // even when no coupons arrived.
                        if (checkedIndex >= 0) {
                            listView.setItemChecked(checkedIndex, true);
                        }
                    } else {
                        showShortToast(ErrorMessages.getMessage(errcode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is read: OK reloads the coupons, and cancel closes this picker as
        // well.
        switch (resultCode) {
            case RESULT_OK:
                requestCoupons();
                break;
            case RESULT_CANCELED:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
