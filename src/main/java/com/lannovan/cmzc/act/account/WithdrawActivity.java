/*
 * Lets a logged-in user request a withdrawal to a bank card. After the login check, the bank card
 * list is fetched and the first card is shown. Card, coupon, province and city are chosen in child
 * activities whose results come back through onActivityResult. One shared TextWatcher re-runs
 * updateSubmitState on every edit, which recomputes the fee and the amount received and enables or
 * disables the submit button. updateSubmitState also stores the amount, branch name, code and
 * password in fields that submitWithdraw sends, so a request always carries the values from the
 * last recompute.
 */
package com.lannovan.cmzc.act.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.bean.BankCard;
import com.lannovan.cmzc.bean.Coupon;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.customdialog.AlertDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现页面
 *
 */
public class WithdrawActivity extends
		BaseActivity implements View.OnClickListener {

	protected View titleMenuLayout;
	protected RelativeLayout cardLayout;
	protected RelativeLayout couponLayout;
	
	private TextView bankNameText;
	private TextView cardNoText;
	private ImageView authIcon;
	private TextView cardMaxText;
	
	protected ImageView infoIcon;
	protected RelativeLayout provinceLayout;
	
	protected RelativeLayout cityLayout;
	
	private EditText bankInput;
	protected TextView nameText;
	protected TextView maxAmountText;
	
	private EditText withdrawInput;
	private TextView spentText;
	private TextView couponText;
	private TextView realText;
	
	private EditText pwdInput;
	private EditText codeInput;
	private Button codeButton;
	private TextView noticeText;
	private Button submitButton;

	private TextView provinceText;
	private TextView cityText;
	private View provinceCityLayout;
	
	public static final int RESULT_PROVINCE = 11; // 省份选择结果码
	public static final int RESULT_CITY = 12; // 城市选择结果码
	public static final int RESULT_BANK_CARD = 13; // 银行卡选择结果码
	public static final int RESULT_COUPON = 14; // 提现优惠券选择结果码
	private int provinceIndex = -1; // 省份索引值
	private int cityIndex = -1; // 城市索引值
	private String provinceCode = ""; // 省份代码
	private String cityCode = ""; // 城市代码

	protected String amountText; // 提现金额字符串
	private String tradePassword; // 交易密码
	private String verifyCode; // 验证码
	private String bankName; // 支行名称

	protected Coupon selectedCoupon; // 选中的优惠券
	private BankCard selectedCard; // 选中的银行卡
	private int cardIndex = 0; // 银行卡索引值
	/**
	 * Set from the shown card in showBankCard. When true, updateSubmitState also requires a branch
	 * name, a province and a city, and the province/city row is made visible.
	 */
	private boolean needsBankInfo = false;
	private boolean isDefaultCard = false; // 是否为认证卡
	
	/**
	 * Account-wide upper bound, read from the launching intent. It defaults to 0 when the extra is
	 * absent, in which case any positive amount fails the "可提现金额不足" check.
	 */
	private double desirableAmount;
	/**
	 * Last parsed amount, truncated to cents. This is the value submitWithdraw sends, so it
	 * reflects the input only as of the latest updateSubmitState call.
	 */
	private double amount;
	private String realName;
	/**
	 * Passed back to the coupon chooser as the checked index. couponId 0 is shown as "不使用优惠券" and
	 * is sent as couponid when no coupon is chosen.
	 */
	private int couponIndex = 0;
	private int couponId = 0;

	/**
	 * Always renders two decimals, e.g. 3 becomes "3.00" and 1234.5 becomes "1234.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The card list is requested only inside the completion callback, so no card request is
		// made before the login check finishes.
		LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
			@Override
			public void onComplete() {
				loadBankCards();
			}
		});
	}

	@Override
	protected void initData() {
		desirableAmount = getIntent().getDoubleExtra("extra_desirable_amount", 0);
		realName = SharedPrefs.getString(this, "sharedpreference_real_name");
		maxAmountText.setText(decimalFormat.format(desirableAmount));
		nameText.setText(realName);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_withdraw);
		titleMenuLayout = findViewById(R.id.ll_title_menu);
		cardLayout = (RelativeLayout) findViewById(R.id.rl_card);
		couponLayout = (RelativeLayout) findViewById(R.id.rl_coupon);
		
		bankNameText = (TextView) findViewById(R.id.tv_bank_name);
		cardNoText = (TextView) findViewById(R.id.tv_card_no);
		authIcon = (ImageView) findViewById(R.id.iv_rz);
		cardMaxText = (TextView) findViewById(R.id.tv_card_withdraw_max);
		
		infoIcon = (ImageView) findViewById(R.id.iv_info);
		provinceLayout = (RelativeLayout) findViewById(R.id.rl_province);
		provinceCityLayout = findViewById(R.id.ll_province_city);
		cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
		
		provinceText = (TextView) findViewById(R.id.tv_province);
		cityText = (TextView) findViewById(R.id.tv_city);
		bankInput = (EditText) findViewById(R.id.et_bank);
		
		nameText = (TextView) findViewById(R.id.tv_name);
		
		maxAmountText = (TextView) findViewById(R.id.tv_account_withdraw_max);
		withdrawInput = (EditText) findViewById(R.id.et_withdraw);
		spentText = (TextView) findViewById(R.id.tv_withdraw_spent);
		couponText = (TextView) findViewById(R.id.tv_coupon);
		realText = (TextView) findViewById(R.id.tv_withdraw_real);

		pwdInput = (EditText) findViewById(R.id.et_pwd);
		codeInput = (EditText) findViewById(R.id.et_code);
		codeButton = (Button) findViewById(R.id.btn_code);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		submitButton = (Button) findViewById(R.id.btn_submit);

		titleMenuLayout.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		
		infoIcon.setOnClickListener(this);
		provinceLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		withdrawInput.addTextChangedListener(amountWatcher);
		pwdInput.addTextChangedListener(amountWatcher);
		codeInput.addTextChangedListener(amountWatcher);
		bankInput.addTextChangedListener(amountWatcher);
	}
	 
	/**
	 * Updates the card row and the visibility of the auth icon and province/city row from one
	 * card. The number mask keeps the first and last four digits, e.g. "6222021234567890" becomes
	 * "(6222********7890)". This assumes the number has at least four characters, since substring
	 * throws otherwise.
	 */
	private void showBankCard(BankCard selectCard) {
		needsBankInfo = selectCard.isLackofinfo();
		isDefaultCard = selectCard.isdefault();
		
		if (needsBankInfo) {
			provinceCityLayout.setVisibility(View.VISIBLE);
		} else {
			provinceCityLayout.setVisibility(View.GONE);
			
		}
		
		if (isDefaultCard) {
			authIcon.setVisibility(View.VISIBLE);
		} else {
			authIcon.setVisibility(View.GONE);
		}
		
		bankNameText.setText(selectCard.getBanktype());
		
		String cardNumber = selectCard.getNumber();
		String startNum = cardNumber.substring(0, 4);
		String endNum = cardNumber.substring(cardNumber.length()-4,cardNumber.length());
		String cardNo = "(" + startNum + "********" + endNum + ")";
		cardNoText.setText(cardNo);
		cardMaxText.setText(decimalFormat.format(selectCard.getBalance()));
	}

	/**
	 * Attached to the amount, password, code and branch inputs, so a change in any of them
	 * revalidates the whole form.
	 */
	private TextWatcher amountWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateSubmitState();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Checks run in a fixed order, and the first failure writes its notice, disables submit and
	 * returns. Fee and amount received are displayed before the amount limits are checked, so they
	 * stay visible even when the amount is out of range.
	 */
	private void updateSubmitState() {
		bankName = bankInput.getText().toString().trim();
		tradePassword = pwdInput.getText().toString().trim();
		verifyCode = codeInput.getText().toString().trim();
		amountText = withdrawInput.getText().toString().trim();
		if (needsBankInfo) {
			if (TextUtils.isEmpty(bankName)) {
				noticeText.setText("请输入支行信息");
				submitButton.setEnabled(false);
				return;
			} else if (TextUtils.isEmpty(provinceCode)) {
				noticeText.setText("请选择省份");
				submitButton.setEnabled(false);
				return;
			} else if (TextUtils.isEmpty(cityCode)) {
				noticeText.setText("请选择城市");
				submitButton.setEnabled(false);
				return;
			}
		}
		try {
			// An empty or non-numeric amount throws NumberFormatException, which is handled by the
			// catch below.
			amount = Double.parseDouble(amountText);
			// Truncates to cents rather than rounding, e.g. 100.239 becomes 100.23.
			amount = new BigDecimal(amount).setScale(2,
					BigDecimal.ROUND_DOWN).doubleValue();
			// 每1000元手续费3元,不足1000 按1000计算
			double spentAmount = amount / 1000.00 * 3;
			// The fee is 0.3% clamped to the range 3 to 100. For example, 500 gives 1.5, raised to
			// 3; 20000 gives 60; 50000 gives 150, capped at 100.
			if (spentAmount < 3.00)
				spentAmount = 3.00;
			if (spentAmount > 100)
				spentAmount = 100;

			// Rounds to cents, e.g. 1234.56 gives 3.70368, shown as 3.70.
			spentAmount = new BigDecimal(spentAmount).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue(); // 手续费
			spentText.setText(decimalFormat.format(spentAmount));

			double couponPrice = 0.00; // 优惠金额
			// A coupon with an empty amount counts as no discount.
			if (selectedCoupon != null
					&& !TextUtils.isEmpty(selectedCoupon.getAmount()))
				couponPrice = Double.parseDouble(selectedCoupon.getAmount());

			// 实际到账金额 = 提现金额 - ( 手续费 - 优惠金额)
			double real = amount - (spentAmount - couponPrice);
			// Example: amount 1000, fee 3 and coupon 5 give 1000 - (3 - 5) = 1002, which is capped
			// to 1000.
			real = real > amount ? amount : real; // 不大于输入金额
			realText.setText(decimalFormat.format(real));

			// Checked in order: the per-request maximum of 50000, then the minimum of 50, then the
			// account's withdrawable amount.
			if (amount > 50000.00) {
				noticeText.setText("单笔提现金额最高不能超过5万");
				submitButton.setEnabled(false);
				return;
			} else if (amount < 50.00) {
				noticeText.setText("提现金额不能小于50元");
				submitButton.setEnabled(false);
				return;
			} else if (amount > desirableAmount) {
				noticeText.setText("可提现金额不足");
				submitButton.setEnabled(false);
				return;
			}

		} catch (Exception e) {
			// Catches any failure in the block, including parse errors, and resets the displayed
			// fee and amount received to zero.
			e.printStackTrace();
			noticeText.setText("请输入正确的提现金额");
			spentText.setText("0.00"); // 手续费
			realText.setText("0.00"); // 实际到账
			submitButton.setEnabled(false);
			return;
		}

		// Submit is enabled only when all earlier checks passed and both the code and password are
		// non-empty.
		if (TextUtils.isEmpty(verifyCode)) {
			noticeText.setText("请输入验证码");
			submitButton.setEnabled(false);
		} else if (TextUtils.isEmpty(tradePassword)) {
			noticeText.setText("请输入交易密码");
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
			noticeText.setText("");
		}

	}

	/* 网络请求 */
	/** 加载银行卡列表 */
	private void loadBankCards() {
		// A new client is created per request, with the stored access token sent as a Bearer
		// header.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Authorization", "Bearer "
				+ SharedPrefs.getString(this,
						"sharedpreference_access_token"));
		client.post("https://api.cashapp.example/api/user/bankcardlist", null,
				bankCardListCallback);
		// The loading dialog is dismissed by both callbacks of bankCardListCallback.
		showLoadingDialog();
	}

	/**
	 * On errcode 0, parses data.rows and selects the first card. With no cards, it toasts and
	 * opens the card certification web page. A non-zero errcode shows nothing and only dismisses
	 * the dialog.
	 */
	private JsonHttpResponseHandler bankCardListCallback = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				if (statusCode == 200) {
					int errcode = response.getInt("errcode");
					if (errcode == 0) {
						JSONObject dataJson = response
								.getJSONObject("data");
						JSONArray rowsJsonarray = dataJson
								.getJSONArray("rows");
						ArrayList<BankCard> bankCards = BeanParser
								.parseBankCards(rowsJsonarray);
						if(bankCards.size()>0){
							selectedCard = BeanParser.parseBankCards(rowsJsonarray).get(0);
							showBankCard(selectedCard);
						}else{
							showLongToast("您还没绑定银行卡");
							Intent toWeb = new Intent(WithdrawActivity.this, WebActivity.class);
							toWeb.putExtra("extra_weburl", "https://m.cashapp.example/Account/BankCardCertification");
							startActivity(toWeb);
						}
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Placed outside the try, so the dialog is dismissed even when the JSON is malformed.
			dismissLoadingDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			dismissLoadingDialog();
		}
	};

	/** 发送验证码 */
	private void sendVerifyCode() {
		// The phone number comes from shared preferences and is posted as a JSON body of the form
		// {"phone": ...}.
		String phone = SharedPrefs.getString(this, "sharedpreference_account");

		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		String jsonParams = new Gson().toJson(params);
		client.post(this,
				"https://api.cashapp.example/api/message/sendsmsvercode",
				new ByteArrayEntity(jsonParams.getBytes()), "application/json",
				sendCodeCallback);
		showLoadingDialog();
	}

	private JsonHttpResponseHandler sendCodeCallback = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			if (statusCode == 200) {
				try {
					int errcode = response.getInt("errcode");
					if (errcode == 0) {
						showLongToast("发送成功");
						// The countdown starts only on errcode 0, so a rejected send leaves the
						// code button enabled.
						startCountDown();
					} else {
						// Other error codes are turned into text by ErrorMessages.
						showLongToast(ErrorMessages.getMessage(errcode));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			dismissLoadingDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			dismissLoadingDialog();
			showLongToast("连接服务器失败");
		}
	};

	/** 提交提现申请 */
	private void submitWithdraw() {
		// Covers the case where the card list never loaded or was empty.
		if (selectedCard == null) { // 银行卡列表未加载成功
			showLongToast("请选择银行卡");
			return;
		}
		/* Header */
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Authorization", "Bearer "
				+ SharedPrefs.getString(this,
						"sharedpreference_access_token"));
		/* Entity */
		Map<String, Object> params = new HashMap<String, Object>();
		// Every field except the card id comes from the last updateSubmitState run or from
		// onActivityResult. When the card does not need bank info, the province and city codes are
		// still sent, as empty strings.
		params.put("bankcardid", selectedCard.getBankcardid());
		params.put("provincecode", provinceCode);
		params.put("citycode", cityCode);
		params.put("bankname", bankName);
		params.put("couponid", couponId);
		params.put("amount", amount);
		params.put("vercode", verifyCode);
		params.put("tradepassword", tradePassword);

		String jsonParams = new Gson().toJson(params);
		client.post(this,
				"https://api.cashapp.example/api/user/withdrawrequest",
				new ByteArrayEntity(jsonParams.getBytes()), "application/json",
				withdrawCallback);
		showLoadingDialog();
	}
	

	/**
	 * On errcode 0, opens the withdrawal records page and finishes this activity. Otherwise it
	 * shows the server's errmsg text.
	 */
	private JsonHttpResponseHandler withdrawCallback = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			if (statusCode == 200) {
				try {
					int errcode = response.getInt("errcode");
					if (errcode == 0) {
						showLongToast("您的提现申请已提交");
						Intent toWithdrawlog = new Intent(WithdrawActivity.this, WebActivity.class);
						toWithdrawlog.putExtra("extra_weburl", "https://m.cashapp.example/Account/WithdrawRecords");
						startActivity(toWithdrawlog);
						finish();
					} else {
						String msg = response.getString("errmsg");
						showLongToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			dismissLoadingDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			dismissLoadingDialog();
			showLongToast("连接服务器失败");
		}
	};

	/** 开启定时器 */
	private void startCountDown() {
		// Runs 120 seconds with one-second ticks. Each successful send creates a new timer.
		SendCodeTimer timer = new SendCodeTimer(120000, 1000);
		timer.start();
	}

	private class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeButton.setText("重新获取");
			codeButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			codeButton.setEnabled(false);
			// Uses integer division, e.g. 119990 ms left shows "重新获取(119s)". The button stays
			// disabled until onFinish re-enables it.
			codeButton.setText("重新获取(" + (millisUntilFinished / 1000) + "s)");
		}
	}

	/** 选择结果回掉 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, because every chooser is launched with request code 0.
		// RESULT_OK reloads the card list.
		switch (resultCode) {
		case Activity.RESULT_OK:
			loadBankCards();
			break;
		case RESULT_PROVINCE:
			provinceIndex = data.getIntExtra("currentIndex", -1); // 省份索引值
			provinceCode = data.getStringExtra("provinceCode"); // 省份代码
			provinceText.setText(data.getStringExtra("provinceName"));
			// The city is cleared because it belonged to the previously chosen province.
			cityText.setText("");
			cityCode = "";
			cityIndex = -1; // 重置城市索引值
			break;
		case RESULT_CITY:
			cityIndex = data.getIntExtra("currentIndex", -1); // 城市索引值
			cityCode = data.getStringExtra("cityCode"); // 城市代码
			cityText.setText(data.getStringExtra("cityName"));
			break;
		case RESULT_BANK_CARD:
			cardIndex = data.getIntExtra("extra_card_checked_index", 0); // 获取被选中的银行卡索引值
			selectedCard = (BankCard) data.getSerializableExtra("extra_bank_card_info"); // 获取被选中的银行卡
			showBankCard(selectedCard);
			break;
		case RESULT_COUPON:
			selectedCoupon = (Coupon) data
					.getSerializableExtra("extra_coupon_info"); // 获取被选中的优惠券
			couponId = selectedCoupon.getCouponid(); // 获取被选中的优惠券Id
			couponIndex = data.getIntExtra("extra_coupon_checked_index",0); // 获取被选中的优惠券索引值
			// A coupon id of 0 means "no coupon" and is shown as such.
			if (couponId == 0) {
				couponText.setText("不使用优惠券");
			} else {
				couponText.setText(selectedCoupon.getAmount() + "元提现折扣券");
			}
			break;
		default:
			break;
		}

		// Runs after every result, so the fee, amount received, notice and submit state reflect
		// the new card, coupon or location.
		updateSubmitState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_menu:
			Intent toWeb = new Intent(this, WebActivity.class);
			toWeb.putExtra("extra_weburl", "https://m.cashapp.example/Account/WithdrawRecords");
			startActivity(toWeb);
			break;
		case R.id.btn_submit:
			submitWithdraw();
			break;
		case R.id.rl_card:
			Intent selectCard = new Intent(this,BankCardPopWindowActivity.class);
			// Sends the current card index to the chooser.
			selectCard.putExtra("extra_card_checked_index",cardIndex);
			startActivityForResult(selectCard, 0);
			break;
		case R.id.btn_code:
			sendVerifyCode();
			break;
		case R.id.iv_info:
			// Explains the card's withdrawable limit: quick-pay cards can withdraw the full
			// amount, while ordinary cards can withdraw only part.
			new AlertDialog(this, "什么是该卡可提金额？", "因手机支付要求同卡进出，故要求用户使用网站绑定的银行卡提现时，首选快捷支付卡，可提走全部金额。普通卡只能提走部分金额。").show();
			break;
		case R.id.rl_province:
			Intent intent = new Intent(this,ProvinceCityPopWindowActivity.class);
			intent.putExtra("isCity", false);
			intent.putExtra("currentIndex", provinceIndex); 
			startActivityForResult(intent, 0);
			break;
		case R.id.rl_city:
			// A city can be chosen only after a province, whose code is passed to the chooser.
			if(TextUtils.isEmpty(provinceCode)){
				showLongToast("请先选择省份");
				return;
			}
			Intent cityIntent = new Intent(this,ProvinceCityPopWindowActivity.class);
			cityIntent.putExtra("isCity", true);
			cityIntent.putExtra("currentIndex", cityIndex); 
			cityIntent.putExtra("provinceCode", provinceCode); 
			startActivityForResult(cityIntent, 0);
			break;
		case R.id.rl_coupon:
			Intent selectCoupon = new Intent(this,
					CouponPopWindowActivity.class);
			selectCoupon.putExtra("extra_coupon_checked_index",couponIndex);
			startActivityForResult(selectCoupon, 0);
			break;
		}
	}

}
