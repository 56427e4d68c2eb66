/*
 * A buy-order screen: entering a six-character product code fetches a real-time quote, which fills
 * in the name, price, limit-up and limit-down prices and the account balance. The price and
 * balance together give the maximum number of shares that can be bought. On submit, the inputs are
 * checked against the cached quote values, a confirmation dialog opens, and confirming posts a
 * JSON order; after a successful response the quote is reloaded and, if the order succeeded, the
 * entrust search screen opens. Every network call runs inside LoginUtils.checkLoginAndRefresh and
 * sends the stored access token as a bearer header. The quote and order calls share one loading
 * dialog, which is shown when a request is sent and dismissed in each response callback.
 */
package com.lannovan.cmzc.act.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.business.search.BusinessEntrustSearchCompatActivity;
import com.lannovan.cmzc.util.DecimalInputHelper;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.Logger;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.customdialog.EntrustConfirmDialog;
import com.lannovan.cmzc.widget.customdialog.LoadingDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessBuyFragment extends Fragment {


    /**
     * Set from getActivity() in onAttach rather than from the callback argument; used for toasts,
     * dialogs, preferences and HTTP calls.
     */
    private Context context;
    private EditText codeEdit;
    private TextView nameText;
    private EditText priceEdit;
    private EditText countEdit;
    private TextView maxCountText;
    private Button buyButton;
    /**
     * Holds the last six-character code accepted by codeWatcher or taken from the launch intent;
     * it is not cleared when the input becomes shorter, and it is the code sent in the order and
     * reloaded after a buy.
     */
    private String productCode;
    private LoadingDialog loadingDialog;
    private EntrustConfirmDialog entrustDialog;
    private ImageView refreshImage;

    /**
     * Taken from field 4 of the quote string and divided by the entered price to get maxBuyCount.
     */
    private float balance=0;
    /**
     * Upper bound that submitOrder checks the entered count against; it is 0 whenever the price
     * field is empty or not positive.
     */
    private int maxBuyCount=0;
    private TextView priceMaxText;
    private TextView priceMinText;
    /**
     * Both limits stay 0 until a quote loads, and submitOrder rejects any price outside the range
     * between them.
     */
    private float limitUpPrice=0;
    private float limitDownPrice=0;




    /**
     * onCreateView runs after onAttach, so on the first attach the views do not exist yet; only
     * from the second attach on is the quote reloaded, and only when the code field holds six
     * characters.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = this.getActivity();
        if(attachCount>0){
            String code = codeEdit.getText().toString().trim();
            if(code.length() == 6){
                loadProduct(code, 1); //获取实时报价
            }
        }

        attachCount++;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated without attaching it to the container; the fragment manager adds it
        // to the container.
        View buyView = inflater.inflate(R.layout.fragment_business_buy, container, false);
        initViews(buyView);
        return buyView;
    }

    private void initViews(View buyView){
        // Relies on context having been set in onAttach, which runs before this.
        loadingDialog = new LoadingDialog(context, "正在加载中…");
        codeEdit = (EditText) buyView.findViewById(R.id.et_code);
        nameText = (TextView) buyView.findViewById(R.id.tv_name);
        priceEdit = (EditText) buyView.findViewById(R.id.et_price);
        priceMaxText= (TextView) buyView.findViewById(R.id.tv_price_max);
        priceMinText= (TextView) buyView.findViewById(R.id.tv_price_min);
        countEdit = (EditText) buyView.findViewById(R.id.et_count);
        maxCountText = (TextView) buyView.findViewById(R.id.tv_max_count);
        buyButton = (Button) buyView.findViewById(R.id.btn_buy);

        // Limits the price to two decimal places; the callback recomputes the max count from the
        // new price.
        DecimalInputHelper.addDecimalLimit(priceEdit, 2,new LoginCallback() {
            @Override
            public void onComplete() {
                updateMaxBuyCount();
            }
        });
        // Registered before the intent code is applied below, so that setText fires the watcher.
        codeEdit.addTextChangedListener(codeWatcher);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });



        refreshImage= (ImageView) buyView.findViewById(R.id.iv_refresh);
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current text as it is, even when it is not six characters.
                loadProduct(codeEdit.getText().toString().trim(), 1);
            }
        });

        priceMaxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the price with the cached limit-up value, which is 0.0 if no quote has
                // loaded.
                priceEdit.setText(String.valueOf(limitUpPrice));
            }
        });
        priceMinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceEdit.setText(String.valueOf(limitDownPrice));
            }
        });


        // When a product code is passed in the launch intent, setting it in the field triggers
        // codeWatcher, which loads the quote if the code is six characters.
        if(getActivity().getIntent().hasExtra("extra_market_product_code")){
            productCode = getActivity().getIntent().getStringExtra("extra_market_product_code");
            codeEdit.setText(productCode);
        }


    }




    /**
     * Computes maxBuyCount = (int)(balance / price), truncating toward zero; for example, a
     * balance of 10000 at price 3.3 gives 3030.30, so 3030. An empty or non-positive price gives
     * 0.
     */
    private void updateMaxBuyCount() {
        String productPrice = priceEdit.getText().toString().trim();
        if(!TextUtils.isEmpty(productPrice)){
            Float productPriceFloat = Float.valueOf(productPrice);
            if(productPriceFloat > 0){
                maxBuyCount = (int)(balance / productPriceFloat);  //可买数量公式=余额/价格
            }else {
                maxBuyCount = 0;
            }
        }else{
            maxBuyCount = 0;
        }

        maxCountText.setText(String.valueOf(maxBuyCount));
    }

    /**
     * Each check shows a toast and stops at the first failure, in this order: name loaded, code
     * entered, price entered and within the limits, count entered, count not above the max, count
     * positive, count a multiple of 100. For example, 250 with a max of 3030 fails only the last
     * check.
     */
    private void submitOrder(){
        LoginUtils.checkLoginAndRefresh(context, new LoginCallback() {
            @Override
            public void onComplete() {
                final String productName = nameText.getText().toString().trim();
                if(TextUtils.isEmpty(productName)){
                    Toast.makeText(context, "未获得交易产品信息，请重新输入交易代码", Toast.LENGTH_SHORT).show();
                    return;
                }

                String productCodeString= codeEdit.getText().toString().trim();
                if(TextUtils.isEmpty(productCodeString)){
                    Toast.makeText(context, "请输入产品代码", Toast.LENGTH_SHORT).show();
                    return;
                }

                String productPriceString  = priceEdit.getText().toString().trim();
                if(TextUtils.isEmpty(productPriceString)){
                    Toast.makeText(context, "请输入价格", Toast.LENGTH_SHORT).show();
                    return;
                }

                final float productPrice = Float.parseFloat(productPriceString);
                // Compares against the limits from the most recent quote, not values fetched at
                // submit time.
                if(productPrice > limitUpPrice || productPrice < limitDownPrice){
                    Toast.makeText(context, "价格不能高于涨停价或低于跌停价", Toast.LENGTH_SHORT).show();
                    return;
                }

                String productCountString = countEdit.getText().toString().trim();
                if(TextUtils.isEmpty(productCountString)){
                    Toast.makeText(context, "请输入份数", Toast.LENGTH_SHORT).show();
                    return;
                }
                final int productCount = Integer.parseInt(productCountString);
                // Runs before the zero check, so a count of 100 with a max of 0 reports
                // insufficient balance, while a count of 0 reports the zero message.
                if(productCount > maxBuyCount){
                    Toast.makeText(context, "账户余额不足，请先去银证转账", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(productCount <= 0){
                    Toast.makeText(context, "份数不能为0", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(productCount % 100 != 0){
                    Toast.makeText(context, "份数必须为100的倍数", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Shows productCode, which can differ from the field text if the field was edited
                // to fewer than six characters after a quote.
                entrustDialog = new EntrustConfirmDialog(context, "买入委托", productCode, productName, productPriceString, productCountString);
                entrustDialog.setOnConfirmClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The body is a Gson-serialized map with PName, PCode, OrderPrice as a
                        // float and OrderVolume as an int.
                        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                        client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(context, "sharedpreference_access_token"));
                        String orderUrl = "https://api.trading.example/api/market/buy";
                        Map<String,Object> params= new HashMap<String, Object>();
                        params.put("PName",productName);
                        params.put("PCode",productCode);
                        params.put("OrderPrice",productPrice);
                        params.put("OrderVolume",productCount);
                        Gson gson=new Gson();
                        String jsonString = gson.toJson(params);
                        ByteArrayEntity entity= new ByteArrayEntity(jsonString.getBytes());
                        client.post(context, orderUrl, entity, "application/json", buyResponseHandler);

                        // The confirmation closes right away, and the loading dialog stays up
                        // until buyResponseHandler dismisses it.
                        entrustDialog.dismiss();
                        if(loadingDialog != null && !loadingDialog.isShowing()){
                            loadingDialog.show();
                        }
                    }
                });
                entrustDialog.show();
            }
        });
    }

    /**
     * On a 200 response, errcode 0 means the request was handled and the boolean data field tells
     * whether the order went through; a non-zero errcode is turned into text by ErrorMessages.
     * Whatever the outcome, including a JSON parse error, the loading dialog is dismissed at the
     * end.
     */
    private JsonHttpResponseHandler buyResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if(statusCode == 200){
                try {
                    int errcode = response.getInt("errcode");
                    if(errcode == 0){
                        boolean buySuccess = response.getBoolean("data");
                        Toast.makeText(context, buySuccess?"委托成功":"操作失败，请重试", Toast.LENGTH_SHORT).show();
                        //重新获取实时报价
                        loadProduct(productCode, 1);
                        if(buySuccess){
                            Intent intent = new Intent(context, BusinessEntrustSearchCompatActivity.class);
                            startActivity(intent);
                        }
                    }else {
                        Toast.makeText(context, ErrorMessages.getMessage(errcode), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

        // Failures only close the loading dialog; no message is shown.
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * The code and type become path segments; this class only ever passes 1, the real-time quote.
     */
    private void loadProduct(final String code, final int type) {//type 1=实时报价

        LoginUtils.checkLoginAndRefresh(context, new LoginCallback() {
            @Override
            public void onComplete() {
                com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                String nameUrl = "https://api.trading.example/api/market/product/"+code+"/"+type;
                Logger.logDebug("test",nameUrl);
                client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(context, "sharedpreference_access_token"));
                client.get(nameUrl, null, quoteResponseHandler);
                if(loadingDialog != null && !loadingDialog.isShowing()){
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Parses the quote and refreshes every quote-dependent field and the max count.
     */
    private JsonHttpResponseHandler quoteResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if(statusCode == 200){
                try {
                    int errcode = response.getInt("errcode");
                    if(errcode == 0){
                        // data: 名称,价格,涨停价,跌停价,余额
                        String quoteStr=response.getString("data");
                        Logger.logDebug("test",quoteStr);
                        nameText.setText(quoteStr.split("\\,")[0]);
                        // The price is set before the balance is updated, so any recompute fired
                        // by this change still sees the old balance; the explicit
                        // updateMaxBuyCount call below uses the new one.
                        priceEdit.setText(quoteStr.split("\\,")[1]);
                        balance=Float.valueOf(quoteStr.split("\\,")[4]);
                        limitUpPrice = Float.valueOf(quoteStr.split("\\,")[2]);
                        limitDownPrice = Float.valueOf(quoteStr.split("\\,")[3]);

                        priceMaxText.setText("涨停:"+String.valueOf(limitUpPrice));
                        priceMinText.setText("跌停:"+String.valueOf(limitDownPrice));
                        priceMaxText.setVisibility(View.VISIBLE);
                        priceMinText.setVisibility(View.VISIBLE);
                        updateMaxBuyCount();
                        priceEdit.requestFocus();
                        // Places the cursor at the end of the price so the user can adjust it
                        // directly.
                        priceEdit.setSelection(priceEdit.getText().length());

                    }else {
                       // The previously shown quote fields are left unchanged.
                       Toast.makeText(context, "未获得交易产品信息，请重新输入交易代码", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Toast.makeText(context, "未获得交易产品信息，请重新输入交易代码", Toast.LENGTH_SHORT).show();
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Only onTextChanged acts; the other two callbacks are empty.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputCode = s.toString().trim();
            // A trimmed length of exactly six triggers a quote load. Any other length clears the
            // displayed quote, and because the price is now empty, maxBuyCount drops to 0;
            // balance, the limit prices and productCode keep their old values.
            if(inputCode.length() == 6){
                productCode = inputCode;
                loadProduct(productCode, 1);
            }else {
                nameText.setText("");
                priceEdit.setText("");
                priceMaxText.setText("");
                priceMinText.setText("");
                priceEdit.setText("");
                priceMaxText.setVisibility(View.GONE);
                priceMinText.setVisibility(View.GONE);
                updateMaxBuyCount();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Counts onAttach calls so that the refresh there is skipped before the views exist.
     */
    private int attachCount=0;

}
