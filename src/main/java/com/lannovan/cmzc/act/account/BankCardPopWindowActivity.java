/*
 * Shows the user's bank cards as a single-choice list in a pop-up style window and returns the
 * tapped card to its caller. onCreate reads the previously chosen position and wires the list to
 * an adapter. Once LoginUtils.checkLoginAndRefresh completes, it posts a request carrying the
 * stored bearer token, and the handler replaces the list and rechecks the old position. Tapping a
 * row sets a WithdrawActivity result holding the card and its position and finishes; touches the
 * list does not consume finish with no result.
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
import com.lannovan.cmzc.adapter.BankCardAdapter;
import com.lannovan.cmzc.bean.BankCard;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardPopWindowActivity extends BaseActivity {
    private ListView listView;
    private BankCardAdapter adapter;
    /**
     * Position to recheck after loading; 0 when the caller passes none.
     */
    private int checkedIndex;
    /**
     * Reassigned on each successful response; the click listener reads this field, so it must stay
     * the list the adapter shows or positions would index the wrong data.
     */
    private List<BankCard> bankCards = new ArrayList<BankCard>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_choice_list);
        checkedIndex = (getIntent().hasExtra("extra_card_checked_index")) ?
                getIntent().getIntExtra("extra_card_checked_index", 0) : 0;
        initListView();
        LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
            @Override
            public void onComplete() {
                requestBankCards();
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new BankCardAdapter(this, bankCards);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BankCardPopWindowActivity.this, WithdrawActivity.class);
                // The position goes back with the card so the caller can pass it in next time and
                // have the same row preselected.
                intent.putExtra("extra_bank_card_info", bankCards.get(position));
                intent.putExtra("extra_card_checked_index", position);
                setResult(WithdrawActivity.RESULT_BANK_CARD, intent);
                finish();
            }
        });
    }

    private void requestBankCards() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(this, "sharedpreference_access_token"));
        client.post("https://api.app.example/api/user/bankcardlist", null, responseHandler);
        // The dialog appears after the request is queued; both handler paths dismiss it.
        showLoadingDialog();
    }

    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Only status 200 with errcode 0 replaces the list; other errcodes show a mapped
            // message, and malformed JSON is only logged.
            if (statusCode == 200) {
                try {
                    final int errcode = response.getInt("errcode");
                    if (0 == errcode) {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("rows");
                        bankCards = BeanParser.parseBankCards(jsonArray);
                        adapter.setBankCards(bankCards);
                        // Applies the saved check only when at least one card arrived.
                        if (bankCards.size() > 0) {
                            listView.setItemChecked(checkedIndex, true);
                        }
                    } else {
                        showShortToast(ErrorMessages.getMessage(errcode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dismissLoadingDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            dismissLoadingDialog();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is read: OK from an activity started from here reloads the list,
        // and cancel closes this picker as well.
        switch (resultCode) {
            //RESULT_OK:-1;
            case RESULT_OK:
                requestBankCards();
                break;
            //RESULT_CANCELED:0;
            case RESULT_CANCELED:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached for touches the list does not handle; finishing without setResult leaves the
        // caller with RESULT_CANCELED.
        finish();
        return true;
    }
}
