/*
 * Shows a numeric pad that builds a product code of at most six digits and looks it up on the
 * server before opening its market detail. Button taps land in onClick, which appends, clears or
 * removes digits in inputBuffer and copies the buffer into codeInput. The confirm button sends the
 * code through AsyncHttpClient, and productResponseHandler then either opens MarketDetailActivity
 * with the code and closes this screen, or shows an error toast. A loading dialog stays up between
 * the request and its response, and a touch that no view consumes closes the activity.
 */
package com.lannovan.cmzc.act.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.widget.customdialog.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数字键盘
 */
public class DigitKeyboardPopWindowActivity extends Activity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    /**
     * Holds the digits typed so far; codeInput only displays it, and every edit rewrites the whole
     * text from this buffer.
     */
    private StringBuffer inputBuffer; // 缓冲区
    private EditText codeInput;
    private Button sureButton;
    private Button clearButton;
    private Button num0Button;
    private Button num1Button;
    private Button num2Button;
    private Button num3Button;
    private Button num4Button;
    private Button num5Button;
    private Button num6Button;
    private Button num7Button;
    private Button num8Button;
    private Button num9Button;
    private ImageButton backspaceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_keyboard);
        inputBuffer = new StringBuffer();
        loadingDialog = new LoadingDialog(this, "正在加载中…");
        initViews();
    }

    private void initViews() {
        codeInput = (EditText) findViewById(R.id.et_code);
        sureButton = (Button) findViewById(R.id.btn_sure);
        num0Button = (Button) findViewById(R.id.btn_num_0);
        num1Button = (Button) findViewById(R.id.btn_num_1);
        num2Button = (Button) findViewById(R.id.btn_num_2);
        num3Button = (Button) findViewById(R.id.btn_num_3);
        num4Button = (Button) findViewById(R.id.btn_num_4);
        num5Button = (Button) findViewById(R.id.btn_num_5);
        num6Button = (Button) findViewById(R.id.btn_num_6);
        num7Button = (Button) findViewById(R.id.btn_num_7);
        num8Button = (Button) findViewById(R.id.btn_num_8);
        num9Button = (Button) findViewById(R.id.btn_num_9);
        clearButton = (Button) findViewById(R.id.btn_clear);
        backspaceButton = (ImageButton) findViewById(R.id.btn_backspace);

        sureButton.setOnClickListener(this);
        num0Button.setOnClickListener(this);
        num1Button.setOnClickListener(this);
        num2Button.setOnClickListener(this);
        num3Button.setOnClickListener(this);
        num4Button.setOnClickListener(this);
        num5Button.setOnClickListener(this);
        num6Button.setOnClickListener(this);
        num7Button.setOnClickListener(this);
        num8Button.setOnClickListener(this);
        num9Button.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);

        // The field is not focusable and switches to TYPE_NULL on touch, so the system soft
        // keyboard does not open. Returning false leaves the touch to the EditText's own handling.
        // Digits therefore come only from the on-screen buttons.
        codeInput.setFocusable(false);
        codeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                codeInput.setInputType(InputType.TYPE_NULL);
                return false;
            }
        });
    }

    /**
     * Activity.onTouchEvent receives only touches that no view consumed, such as taps on empty
     * parts of the layout, so those close the pad. Returning true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    /**
     * Appending is allowed while the buffer holds five or fewer characters, so the code tops out
     * at six: with 12345, pressing 6 gives 123456, and a seventh press is ignored. The appended
     * character is the button's trimmed label.
     */
    private void appendDigit(Button v) {
        if (inputBuffer.length() <= 5) {
            inputBuffer.append(v.getText().toString().trim());
            codeInput.setText(inputBuffer.toString().trim());
        }
    }

    /**
     * The code is read back from codeInput, which mirrors the buffer, and is put into the request
     * path; an empty buffer yields a URL that ends in the slash. The post carries no parameters,
     * and the loading dialog is shown once the request is queued.
     */
    private void queryProduct() {
        String productCode = codeInput.getText().toString().trim();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.fundsite.example:80/api/market/product/" + productCode;
        client.post(url, null, productResponseHandler);
        showLoading();
    }

    /**
     * One handler instance serves every request from this screen.
     */
    private JsonHttpResponseHandler productResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            hideLoading();
            // Only status 200 is acted on; any other success code just hides the dialog.
            if (statusCode == 200) {
                String productCode = codeInput.getText().toString().trim();
                try {
                    // errcode 0 means the code was accepted: the detail screen opens with it, and
                    // this pad finishes so Back does not return here. Any other value shows the
                    // error toast and leaves the input for correction. A response without errcode
                    // throws JSONException, which is only printed, with no toast.
                    int errcode = response.getInt("errcode");
                    if (errcode == 0) {
                        Intent intentDetail = new Intent(DigitKeyboardPopWindowActivity.this, MarketDetailActivity.class);
                        intentDetail.putExtra("extra_market_product_code", productCode);
                        startActivity(intentDetail);
                        finish();
                    } else {
                        showToast("您输入的代码有误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A failure only dismisses the dialog; the input stays as typed.
            hideLoading();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure: // 确定
                queryProduct();
                break;
            case R.id.btn_num_1: // 1
                appendDigit(num1Button);
                break;
            case R.id.btn_num_2: // 2
                appendDigit(num2Button);
                break;
            case R.id.btn_num_3: // 3
                appendDigit(num3Button);
                break;
            case R.id.btn_num_4: // 4
                appendDigit(num4Button);
                break;
            case R.id.btn_num_5: // 5
                appendDigit(num5Button);
                break;
            case R.id.btn_num_6: // 6
                appendDigit(num6Button);
                break;
            case R.id.btn_num_7: // 7
                appendDigit(num7Button);
                break;
            case R.id.btn_num_8: // 8
                appendDigit(num8Button);
                break;
            case R.id.btn_num_9: // 9
                appendDigit(num9Button);
                break;
            case R.id.btn_clear: // 清空
                // Replacing the whole range with an empty string empties the buffer, and the text
                // field is then refreshed to match.
                inputBuffer.replace(0, inputBuffer.length(), "");
                codeInput.setText(inputBuffer.toString().trim());
                break;
            case R.id.btn_num_0: // 0
                appendDigit(num0Button);
                break;
            case R.id.btn_backspace: // 退格
                // The check amounts to a non-empty buffer. Deleting the range from length-1 to
                // length drops the last digit, so 123 becomes 12, and a tap on an empty buffer
                // does nothing.
                if (inputBuffer.length() - 1 >= 0) {
                    inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
                    codeInput.setText(inputBuffer.toString().trim());
                }
                break;
            default:
                break;
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both helpers check isShowing, so showing while already visible, or dismissing while hidden,
     * does nothing.
     */
    public void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
