/*
 * Drives a sell-order screen: a six-character product code triggers loadProduct, and
 * productCallback fills in the product name, current price, holding count and limit-up/limit-down
 * prices from the reply. submitSale checks the user's price and count against those cached values
 * and shows a confirmation dialog. On confirm it posts a JSON order, and entrustCallback reports
 * the result, reloads the product and, on success, opens the entrust query screen. Both network
 * calls start only after LoginUtils.checkLoginAndRefresh calls back, send the stored access token
 * as a Bearer header, and share one loading dialog that their callbacks dismiss.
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
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.customdialog.EntrustConfirmDialog;
import com.lannovan.cmzc.widget.customdialog.LoadingDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易卖出Fragment
 */
public class BusinessSaleFragment extends Fragment {
    /**
     * Set from getActivity in onAttach and used for dialogs, toasts, preferences and HTTP calls.
     */
    private Context activity;
    private EntrustConfirmDialog orderDialog;
    private LoadingDialog loadingDialog;

    private EditText codeEdit, priceEdit;
    private TextView nameText, maxPriceText, minPriceText;
    private EditText countEdit;
    private TextView maxCountText;
    private Button saleButton;

    private ImageView refreshImage;


    /**
     * Set from the launching intent's extra or by codeWatcher when the input reaches six
     * characters; sent with the order and used to reload after a sale.
     */
    private String productCode;// 产品代码
    /**
     * These three stay at 0 until a product load succeeds, so before that no count can be both
     * above 0 and at most holdingCount, and submitSale cannot reach the dialog.
     */
    private int holdingCount = 0;// 持有数量
    private float limitUpPrice = 0;// 涨停价
    private float limitDownPrice = 0;// 跌停价
    /**
     * Counts onAttach calls so that only a second or later attach reloads the product; on the
     * first attach onCreateView has not yet run and codeEdit is not bound.
     */
    private int attachCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        if (attachCount > 0) {// 再次附加时，按当前输入的代码重新获取产品信息
            String search_code = codeEdit.getText().toString().trim();
            // Only a full six-character code is looked up, the same rule codeWatcher uses.
            if (search_code.length() == 6) {
                loadProduct(search_code, 2);
            }
        }
        attachCount++;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_business_sale, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Created before any load can start, because loadProduct and both callbacks only show or
        // dismiss this instance.
        loadingDialog = new LoadingDialog(activity, "正在加载中…");

        codeEdit = (EditText) view.findViewById(R.id.et_code);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        priceEdit = (EditText) view.findViewById(R.id.et_price);
        maxPriceText = (TextView) view.findViewById(R.id.tv_price_max);
        minPriceText = (TextView) view.findViewById(R.id.tv_price_min);

        countEdit = (EditText) view.findViewById(R.id.et_count);
        maxCountText = (TextView) view.findViewById(R.id.tv_max_count);
        saleButton = (Button) view.findViewById(R.id.btn_sale);

        DecimalInputHelper.addDecimalLimit(priceEdit, 2, null);
        // The watcher is attached before the intent extra is copied in below, so that setText
        // fires it and loads the product.
        codeEdit.addTextChangedListener(codeWatcher);
        saleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSale();
            }
        });

        maxPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a limit label copies the cached limit into the price field, e.g. a limit
                // of 10.5 becomes "10.5".
                priceEdit.setText(String.valueOf(limitUpPrice));
            }
        });
        minPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceEdit.setText(String.valueOf(limitDownPrice));
            }
        });

        refreshImage = (ImageView) view.findViewById(R.id.iv_refresh);
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadProduct(codeEdit.getText().toString().trim(), 2);
            }
        });

        // When opened with a product code, setting it here goes through codeWatcher, which loads
        // it if it has six characters.
        if (getActivity().getIntent().hasExtra("extra_market_product_code")) {
            productCode = getActivity().getIntent().getStringExtra("extra_market_product_code");
            codeEdit.setText(productCode);
        }
    }

    /**
     * Checks run in order, and each failure shows a toast and returns before any dialog. An empty
     * name means no product is loaded. The price must lie within the inclusive range from
     * limitDownPrice to limitUpPrice, and the count must be between 1 and holdingCount and a
     * multiple of 100. With 500 held, 250 passes the first two count checks and then fails because
     * 250 % 100 is 50.
     */
    private void submitSale() {// 提交卖出
        LoginUtils.checkLoginAndRefresh(activity, new LoginCallback() {
            @Override
            public void onComplete() {

                final String productName = nameText.getText().toString().trim();
                if (TextUtils.isEmpty(productName)) {
                    Toast.makeText(activity, "未获得交易产品信息，请重新输入交易代码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    Toast.makeText(activity, "请输入产品代码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String price_str = priceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(price_str)) {
                    Toast.makeText(activity, "请输入价格", Toast.LENGTH_SHORT).show();
                    return;
                }

                final float price = Float.parseFloat(price_str);
                if (price > limitUpPrice || price < limitDownPrice) {
                    Toast.makeText(activity, "价格不能高于涨停价或低于跌停价", Toast.LENGTH_SHORT).show();
                    return;
                }

                String count_str = countEdit.getText().toString().trim();
                if (TextUtils.isEmpty(count_str)) {
                    Toast.makeText(activity, "请输入份数", Toast.LENGTH_SHORT).show();
                    return;
                }
                final int count = Integer.parseInt(count_str);

                if (count > holdingCount) {
                    Toast.makeText(activity, "卖出份数超出您持有份数", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (count <= 0) {
                    Toast.makeText(activity, "份数不能为0", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (count % 100 != 0) {
                    Toast.makeText(activity, "份数必须为100的倍数", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog shows the cached productCode, which is the code that was last loaded,
                // not necessarily the text now in the field.
                orderDialog = new EntrustConfirmDialog(activity, "卖出委托", productCode, productName, price_str, count_str);
                orderDialog.setOnConfirmClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // A new client is built per order. The body is Gson JSON of the four keys,
                        // with the price as the parsed float and the volume as an int.
                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                        asyncHttpClient.addHeader("Authorization", "Bearer " + SharedPrefs.getString(activity, "sharedpreference_access_token"));

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("PName", productName);
                        params.put("PCode", productCode);
                        params.put("OrderPrice", price);
                        params.put("OrderVolume", count);

                        Gson gson = new Gson();
                        String json = gson.toJson(params);
                        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
                        asyncHttpClient.post(activity, "https://api.trading.example/api/market/sale", entity, "application/json", entrustCallback);

                        // The confirmation dialog closes once the request is queued, and the
                        // loading dialog stays up until entrustCallback dismisses it.
                        orderDialog.dismiss();
                        // 显示提交动画
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
                orderDialog.show();
            }
        });

    }


    /**
     * Runs after the login check; requests the product by code and trade type as path segments,
     * and productCallback handles the reply.
     */
    private void loadProduct(final String productCode, final int tradeType) {// 获取产品信息

        LoginUtils.checkLoginAndRefresh(activity, new LoginCallback() {
            @Override
            public void onComplete() {
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                String apiUrl = "https://api.trading.example/api/market/product/" + productCode + "/" + tradeType;
                asyncHttpClient.addHeader("Authorization", "Bearer " + SharedPrefs.getString(activity, "sharedpreference_access_token"));
                asyncHttpClient.get(apiUrl, null, productCallback);
                // Shown only if not already showing, so overlapping loads reuse one dialog.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    private JsonHttpResponseHandler productCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (statusCode == 200) {
                try {
                    int errCode = response.getInt("errcode");
                    if (errCode == 0) {// 正确返回交易产品信息
                        String result = response.getString("data");
                        // Expects "data" to hold five comma-separated fields: name, current price,
                        // limit up, limit down and holding count. For example,
                        // "X,10.00,11.00,9.00,300" gives holdingCount 300 and limits 11.0 and 9.0.
                        // Any other field count leaves the screen and the cached values unchanged,
                        // with no message.
                        if (result.split("\\,").length == 5) {
                            nameText.setText(result.split("\\,")[0]);// 产品名称
                            priceEdit.setText(result.split("\\,")[1]);// 当前价格
                            maxCountText.setText(result.split("\\,")[4]);// 持有份数
                            holdingCount = Integer.parseInt(result.split("\\,")[4]);// 持有份数
                            limitUpPrice = Float.valueOf(result.split("\\,")[2]);// 涨停价格
                            limitDownPrice = Float.valueOf(result.split("\\,")[3]);// 跌停价格

                            maxPriceText.setText("涨停:" + String.valueOf(limitUpPrice));
                            minPriceText.setText("跌停:" + String.valueOf(limitDownPrice));
                            maxPriceText.setVisibility(View.VISIBLE);
                            minPriceText.setVisibility(View.VISIBLE);

                            // Puts the cursor at the end of the filled-in price so the user can
                            // edit it directly.
                            priceEdit.requestFocus();
                            priceEdit.setSelection(priceEdit.getText().length());
                        }
                    } else {
                        Toast.makeText(activity, "未获得交易产品信息，请重新输入交易代码", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the loading dialog is still closed below
                    // because that step is outside the try.
                    e.printStackTrace();
                }

            }

            // 获取数据完毕，关闭进度动画
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Any HTTP failure shows the same hint as a non-zero errcode.
            Toast.makeText(activity, "未获得交易产品信息，请重新输入交易代码", Toast.LENGTH_SHORT).show();
            // 获取数据完毕，关闭进度动画
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * onTextChanged runs on every edit. Exactly six characters stores the code and loads it, and
     * any other length clears the shown product and hides the limit labels. The cached numbers are
     * not reset, but the empty name then blocks submitSale.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String search_code = charSequence.toString();
            if (search_code.length() == 6) {
                productCode = search_code;
                loadProduct(productCode, 2);

            } else {
                nameText.setText("");
                maxCountText.setText("0");
                priceEdit.setText("");
                maxPriceText.setText("");
                minPriceText.setText("");
                priceEdit.setText("");
                maxPriceText.setVisibility(View.GONE);
                minPriceText.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    /**
     * With errcode 0, "data" is a boolean success flag. Either way the product is reloaded so the
     * holding count reflects the order, and only success opens the entrust query screen. Other
     * codes are turned into text by ErrorMessages.
     */
    private JsonHttpResponseHandler entrustCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (statusCode == 200) {
                try {
                    int errCode = response.getInt("errcode");
                    if (errCode == 0) {// 委托成功
                        boolean isSuccess = response.getBoolean("data");
                        Toast.makeText(activity, isSuccess ? "委托成功" : "操作失败，请重试", Toast.LENGTH_SHORT).show();
                        loadProduct(productCode, 2);

                        if (isSuccess) {// 跳转到委托查询界面
                            Intent intent = new Intent(activity, BusinessEntrustSearchCompatActivity.class);
                            startActivity(intent);
                        }
                    } else {// 按错误码提示
                        Toast.makeText(activity, ErrorMessages.getMessage(errCode), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A failed order request only closes the loading dialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };
}
