/*
 * Shows the detail screen for the product whose code comes in the launching Intent, loading the
 * product, its investors, its notices and its discussion topics with four independent HTTP
 * requests started from onCreate. Each list keeps its own backing list, 1-based page index and
 * in-flight flag. The matching JsonHttpResponseHandler appends the parsed page, advances the index
 * and calls updateFooterState, and its onFinish clears the flag so the footer can request the next
 * page. The product response drives showProduct, which fills the views, enables the quantity
 * stepper and the purchase button, and starts a background image fetch whose URI returns to the UI
 * thread through imageHandler. Comment submission, buy and sell each pass a login check first.
 */
package com.lannovan.cmzc.act.purchase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.adapter.InvestorAdapter;
import com.lannovan.cmzc.adapter.PurchaseDetailNoticeAdapter;
import com.lannovan.cmzc.adapter.TopicReplyAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.business.BusinessCompatActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.bean.Investor;
import com.lannovan.cmzc.bean.News;
import com.lannovan.cmzc.bean.Product;
import com.lannovan.cmzc.bean.Topic;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.service.CachedFileLoader;
import com.lannovan.cmzc.util.DateUtil;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.adaptimageview.AdaptImageView;
import com.lannovan.cmzc.widget.circleprogressbar.CircleProgressBarView;
import com.lannovan.cmzc.widget.customclocktext.CustomDigitalClock;
import com.google.gson.Gson;
import com.linearlistview.LinearListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick dispatches on view id for the stepper
 * buttons, the section headers, the load-more footers, comment submit, buy, sell and purchase.
 */
public class PurchaseDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Product key read from the launching Intent; it is sent as pCode in every list request and
	 * forwarded to the buy and sell screen.
	 */
	private String productCode;
	/**
	 * Null until productCallback parses a successful response; showProduct and the purchase click
	 * both read it.
	 */
	private Product product;

	// detail view
	private ImageView productImage;
	private TextView growthValue1Text, growthValue2Text, growthValue3Text,
			growthValue4Text, typeText, positionText, titleText, introText,
			startQuantityText, incomeText, deadlineText, targetAmountText,
			leadInvestorText, soldCountText;
	private CircleProgressBarView progressBar;
	private CustomDigitalClock deadlineClock;
	private TextView clockStatusText;
	private Button purchaseButton;
	private TextView tradeCodeText, openDeadlineText, incomeTypeText,
			fixedDistributionText, floatDistributionText, sponsorText,
			issuerText, bankText;
	private EditText countEdit;
	private ImageButton addButton, reduceButton;
	private TextView countText, amountText;

	// detail, investor tab content view
	private RadioGroup introInvestorGroup;
	private AdaptImageView introImage;
	private View imageLoadingView;
	private View investorView;
	private LinearListView investorListView;
	private InvestorAdapter investorAdapter;
	private View investorFooterView;
	private View investorFooterProgress;
	private TextView investorFooterHint;

	private List<Investor> investors = new ArrayList<Investor>();
	/**
	 * The page index starts at 1 and advances only after a successful page; the page size of 5 is
	 * sent with every request.
	 */
	private int investorPageIndex = 1, investorPageSize = 5;
	/**
	 * Set by loadInvestors and cleared in investorCallback.onFinish, so a footer tap while a
	 * request is pending is ignored.
	 */
	private boolean investorLoading = false;

	// notice view
	private View noticeHeaderView;
	private ImageView noticeArrowImage;
	private View noticeView;
	private LinearListView noticeListView;
	private PurchaseDetailNoticeAdapter newsAdapter;
	private View newsFooterView;
	private View newsFooterProgress;
	private TextView newsFooterHint;

	private List<News> news = new ArrayList<News>();
	private int newsPageIndex = 1, newsPageSize = 5;
	/**
	 * Same in-flight guard as investorLoading, cleared in newsCallback.onFinish.
	 */
	private boolean newsLoading = false;

	// comment view
	private View commentHeaderView;
	private ImageView commentArrowImage;
	private View commentView;
	private LinearListView commentListView;
	private TopicReplyAdapter topicAdapter;
	private View commentFooterView;
	private View commentFooterProgress;
	private TextView commentFooterHint;

	private List<Topic> topics = new ArrayList<Topic>();
	/**
	 * The topic page index is reset to 1 after a new comment, which makes the next response
	 * replace the list rather than append to it.
	 */
	private int topicPageIndex = 1, topicPageSize = 5;
	private boolean topicLoading = false;

	private EditText commentEdit;
	private Button commentSubmitButton;

	// footer button bar
	private View bottomBar;
	private LinearLayout buyButton, saleButton;

	/**
	 * Integer price used for the amount under the quantity stepper; it stays 0 until the product
	 * loads.
	 */
	private int unitPrice = 0;
	/**
	 * Smallest allowed quantity, taken from the product's start quantity; the watcher and both
	 * stepper buttons clamp against it.
	 */
	private int minQuantity = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_detail);

		productCode = getIntent().getStringExtra(
				"extra_market_product_code");
		// Views and adapters must be bound before the requests start, because every callback
		// writes to them.
		bindViews();
		// The four loads run concurrently; only the product load shows the loading dialog, which
		// productCallback dismisses on success or failure.
		loadProduct();
		loadInvestors();
		loadNews();
		loadTopics();
	}

	private void bindViews() {
		productImage = (ImageView) findViewById(R.id.iv_pic);
		growthValue1Text = (TextView) findViewById(R.id.tv_growth_value1);
		growthValue2Text = (TextView) findViewById(R.id.tv_growth_value2);
		growthValue3Text = (TextView) findViewById(R.id.tv_growth_value3);
		growthValue4Text = (TextView) findViewById(R.id.tv_growth_value4);
		typeText = (TextView) findViewById(R.id.tv_type);
		positionText = (TextView) findViewById(R.id.tv_position);
		titleText = (TextView) findViewById(R.id.tv_product_title);
		introText = (TextView) findViewById(R.id.tv_intro);
		startQuantityText = (TextView) findViewById(R.id.tv_start_quantity);
		incomeText = (TextView) findViewById(R.id.tv_income);
		deadlineText = (TextView) findViewById(R.id.tv_deadline);
		targetAmountText = (TextView) findViewById(R.id.tv_target_amount);
		leadInvestorText = (TextView) findViewById(R.id.tv_leadinvestor);
		soldCountText = (TextView) findViewById(R.id.tv_sold_count);

		progressBar = (CircleProgressBarView) findViewById(R.id.cpb_progress);
		deadlineClock = (CustomDigitalClock) findViewById(R.id.cdc_deadline);
		clockStatusText = (TextView) findViewById(R.id.tv_clock_status);
		purchaseButton = (Button) findViewById(R.id.btn_purchase);

		tradeCodeText = (TextView) findViewById(R.id.tv_trade_code);
		openDeadlineText = (TextView) findViewById(R.id.tv_open_deadline);
		incomeTypeText = (TextView) findViewById(R.id.tv_income_type);
		fixedDistributionText = (TextView) findViewById(R.id.tv_fixed_distribution);
		floatDistributionText = (TextView) findViewById(R.id.tv_float_distribution);
		sponsorText = (TextView) findViewById(R.id.tv_sponsor);
		issuerText = (TextView) findViewById(R.id.tv_issuer);
		bankText = (TextView) findViewById(R.id.tv_bank);

		countEdit = (EditText) findViewById(R.id.et_count);
		addButton = (ImageButton) findViewById(R.id.btn_add);
		reduceButton = (ImageButton) findViewById(R.id.btn_reduce);
		countText = (TextView) findViewById(R.id.tv_count);
		amountText = (TextView) findViewById(R.id.tv_amount);

		introInvestorGroup = (RadioGroup) findViewById(R.id.rg_intro_investor);
		introImage = (AdaptImageView) findViewById(R.id.iv_intro);
		imageLoadingView = findViewById(R.id.ll_image_loading);
		// Switching tabs swaps the intro image and the investor panel.
		introInvestorGroup.setOnCheckedChangeListener(introTabListener);

		investorView = findViewById(R.id.ll_investor);
		investorListView = (LinearListView) findViewById(R.id.llv_investor);
		// The adapter wraps the same investors list that investorCallback appends to.
		investorAdapter = new InvestorAdapter(this, investors);

		investorFooterView = findViewById(R.id.ll_investor_footer);
		investorFooterProgress = investorFooterView
				.findViewById(R.id.pull_to_load_footer_progressbar);
		investorFooterHint = (TextView) investorFooterView
				.findViewById(R.id.pull_to_load_footer_hint_textview);
		investorListView.setAdapter(investorAdapter);
		investorFooterView.setOnClickListener(this);

		noticeHeaderView = findViewById(R.id.ll_notice_header);
		noticeArrowImage = (ImageView) findViewById(R.id.iv_notice_arrow);
		noticeView = findViewById(R.id.ll_notice);
		noticeListView = (LinearListView) findViewById(R.id.llv_notice);
		newsAdapter = new PurchaseDetailNoticeAdapter(this, news);

		newsFooterView = findViewById(R.id.ll_notice_footer);
		newsFooterProgress = newsFooterView
				.findViewById(R.id.pull_to_load_footer_progressbar);
		newsFooterHint = (TextView) newsFooterView
				.findViewById(R.id.pull_to_load_footer_hint_textview);
		noticeListView.setAdapter(newsAdapter);
		noticeHeaderView.setOnClickListener(this);
		newsFooterView.setOnClickListener(this);
		// Tapping a notice opens its detail page in WebActivity, built from the id of the clicked
		// item.
		noticeListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			@Override
			public void onItemClick(LinearListView parent, View view, int position,
					long id) {
				Intent intent = new Intent(PurchaseDetailActivity.this,
						WebActivity.class);
				intent.putExtra(
						"extra_weburl",
						"https://m.crowdfund.example/Account/MessageDetail?nid="
								+ news.get(position).getId());
				startActivity(intent);
			}
		});

		commentHeaderView = findViewById(R.id.ll_comment_header);
		commentArrowImage = (ImageView) findViewById(R.id.iv_comment_arrow);
		commentView = findViewById(R.id.ll_comment);
		commentListView = (LinearListView) findViewById(R.id.llv_comment);
		topicAdapter = new TopicReplyAdapter(this, topics, topicPageSize,
				productCode);

		commentFooterView = findViewById(R.id.ll_comment_footer);
		commentFooterProgress = commentFooterView
				.findViewById(R.id.pull_to_load_footer_progressbar);
		commentFooterHint = (TextView) commentFooterView
				.findViewById(R.id.pull_to_load_footer_hint_textview);
		commentListView.setAdapter(topicAdapter);
		commentHeaderView.setOnClickListener(this);
		commentFooterView.setOnClickListener(this);

		commentEdit = (EditText) findViewById(R.id.et_comment_content);
		commentSubmitButton = (Button) findViewById(R.id.btn_comment_submit);
		commentSubmitButton.setOnClickListener(this);

		bottomBar = findViewById(R.id.rl_bottom_buy_sale);
		buyButton = (LinearLayout) findViewById(R.id.ll_btn_buy);
		saleButton = (LinearLayout) findViewById(R.id.ll_btn_sale);

		// Buy and sell both go through the login check in onClick before opening the trading
		// screen.
		buyButton.setOnClickListener(this);
		saleButton.setOnClickListener(this);
	}

	/**
	 * Resolves the image URL to a cached local URI on a new thread so the lookup does not block
	 * the UI thread, then posts the URI to imageHandler because views may only be touched on the
	 * UI thread. An exception is only printed, which leaves the loading placeholder visible.
	 */
	private void loadImage(String imageUrl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				CachedFileLoader fileLoader = new CachedFileLoader();
				try {
					Uri uri = fileLoader.getCachedUri(imageUrl);

					Message message = new Message();
					message.what = 0;
					message.obj = uri;
					imageHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so the no-argument
	 * Handler binds to the main Looper and handleMessage runs there.
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 is the only one loadImage sends.
			if (msg.what == 0) {
				Uri uri = (Uri) msg.obj;
				// A null URI leaves the loading placeholder shown and the intro image unchanged.
				if (introImage != null && uri != null) {
					imageLoadingView.setVisibility(View.GONE);
					introImage.setVisibility(View.VISIBLE);
					introImage.setImageURI(uri);
				}
			}
		}
	};

	/**
	 * Parses the product only when the status is 200 and errcode is 0; any other outcome leaves
	 * product null and the screen unfilled, but the loading dialog is dismissed either way.
	 */
	private JsonHttpResponseHandler productCallback = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			// Logs the full response at error level under the base activity's tag.
			Log.e(tag, response.toString());

			if (statusCode == 200) {
				try {
					if (response.getInt("errcode") == 0) {
						product = BeanParser.parseProduct(response
								.getJSONObject("data"));
						showProduct();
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
		}
	};

	/**
	 * Appends each page to investors, then sets the footer state from the total reported by the
	 * server.
	 */
	private JsonHttpResponseHandler investorCallback = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			if (statusCode == 200) {
				try {
					if (response.getInt("errcode") == 0) {
						ArrayList<Investor> newList = BeanParser
								.parseInvestors(response.getJSONObject("data")
										.getJSONArray("rows"));
						investors.addAll(newList);
						investorAdapter.setInvestors(investors);

						int total = response.getJSONObject("data").getInt(
								"total");
						// hasMore compares the accumulated size with total; with total 12 and page
						// size 5 the sizes go 5, 10, 12, so the footer stays tappable for two
						// pages and hides after the third.
						boolean hasMore = (investors.size() != total);
						// True only when the accumulated list is empty, so the footer shows the
						// no-data hint instead of hiding.
						boolean isEmpty = (investors.size() > 0) ? false : true;
						// The index advances only here, so a failed page is requested again with
						// the same index on the next tap.
						investorPageIndex++;
						updateFooterState(hasMore, investorFooterView,
								investorFooterProgress, investorFooterHint,
								isEmpty);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {

		}

		// onFinish runs after success or failure, so the flag is cleared in both cases.
		@Override
		public void onFinish() {
			investorLoading = false;
		}
	};

	private JsonHttpResponseHandler newsCallback = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			if (statusCode == 200) {
				try {
					if (response.getInt("errcode") == 0) {
						ArrayList<News> newList = BeanParser
								.parseNews(response.getJSONObject("data")
										.getJSONArray("rows"));
						// News pages are appended the same way as investor pages, with the same
						// footer rule from total.
						news.addAll(newList);
						newsAdapter.setNewsList(news);

						int total = response.getJSONObject("data").getInt(
								"total");
						boolean hasMore = (news.size() != total);
						boolean isEmpty = (news.size() > 0) ? false : true;
						newsPageIndex++;
						updateFooterState(hasMore, newsFooterView,
								newsFooterProgress, newsFooterHint, isEmpty);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
		}

		@Override
		public void onFinish() {
			newsLoading = false;
		}
	};

	/**
	 * Unlike the other two lists, page 1 replaces the list, which is how a reload after a new
	 * comment drops the old topics.
	 */
	private JsonHttpResponseHandler topicCallback = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				if (statusCode == 200 && response.getInt("errcode") == 0) {
					ArrayList<Topic> newList = BeanParser.parseTopics(response
							.getJSONObject("data").getJSONArray("rows"));
					if (topicPageIndex == 1) {
						// The field now points to the parsed list, so the adapter is handed that
						// new reference below.
						topics = newList;
					} else {
						topics.addAll(newList);
					}

					int total = response.getJSONObject("data").getInt("total");
					// Same more/empty rule as the other lists: with total 0 the list is empty and
					// the footer shows the no-data hint.
					boolean hasMore = (topics.size() != total);
					boolean isEmpty = (topics.size() > 0) ? false : true;
					topicAdapter.setTopics(topics);
					topicPageIndex++;
					updateFooterState(hasMore, commentFooterView,
							commentFooterProgress, commentFooterHint, isEmpty);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
		}

		@Override
		public void onFinish() {
			topicLoading = false;
		}
	};

	/**
	 * On errcode 0 it restarts topic paging at page 1 and reloads, shows a success toast and
	 * clears the input; any other code shows the message that ErrorMessages maps it to.
	 */
	private JsonHttpResponseHandler commentCallback = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			if (statusCode == 200) {
				try {
					int errCode = response.getInt("errcode");
					if (errCode == 0) {
						// Must be reset before loadTopics so the request asks for page 1 and
						// topicCallback replaces the list.
						topicPageIndex = 1;
						loadTopics();
						Toast.makeText(PurchaseDetailActivity.this, "发布成功",
								Toast.LENGTH_SHORT).show();
						commentEdit.setText("");
					} else {
						showLongToast(ErrorMessages.getMessage(errCode));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
		}
	};

	/**
	 * Shared by all three lists. When there is more data the footer is visible and tappable;
	 * otherwise it is not tappable and stays visible only to show the empty hint when the list has
	 * no rows. The spinner shown by onClick is hidden in every case.
	 */
	private void updateFooterState(boolean hasMore, View footerView,
			View footerProgress, TextView footerHint, boolean isEmpty) {
		if (hasMore) {
			footerView.setVisibility(View.VISIBLE);
			footerView.setClickable(true);
			footerProgress.setVisibility(View.GONE);
			footerHint.setText("点击加载更多");
		} else {
			footerView.setClickable(false);
			footerProgress.setVisibility(View.GONE);

			if (isEmpty) {
				footerView.setVisibility(View.VISIBLE);
				footerHint.setText("抱歉，暂时没有数据");
			} else {
				footerView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Fills the header, stats and detail rows from product and enables the quantity controls, so
	 * it must run only after product is set.
	 */
	private void showProduct() {
		unitPrice = (int) product.getPrice();
		minQuantity = product.getStartquantity();
		// The stepper listeners are attached only here, so until the product loads the add and
		// reduce buttons do nothing.
		addButton.setOnClickListener(this);
		reduceButton.setOnClickListener(this);
		// The watcher is added before setText so that the initial quantity immediately fills the
		// count and amount texts.
		countEdit.addTextChangedListener(countWatcher);
		countEdit.setText(String.valueOf(minQuantity));
		XJBApplication.getIns().display(product.getPicture(), productImage,
				R.mipmap.image_empty);

		// A growth value g gives g symbols in the first and third rows and 5 - g in the second and
		// fourth; for g = 3 that is three and two.
		growthValue1Text.setText(buildGrowthText(product.getGrowthvalue()));
		growthValue2Text
				.setText(buildGrowthText(5 - product.getGrowthvalue()));
		growthValue3Text.setText(buildGrowthText(product.getGrowthvalue()));
		growthValue4Text
				.setText(buildGrowthText(5 - product.getGrowthvalue()));

		typeText.setText(product.getTypename());
		positionText.setText(product.getPosition());
		titleText.setText(product.getTitle());
		introText.setText(product.getDescription());
		// The detailed description field is passed to loadImage as the URL of the intro image.
		loadImage(product.getDetaileddescription());

		// Keeps only the part before the first dot, so "8.50" shows as 8.
		incomeText.setText(product.getIncome().split("\\.")[0]);
		// The price is cast to int before multiplying, so a price of 100.5 with start quantity 10
		// shows 1000.
		startQuantityText
				.setText(String.valueOf((int) product.getPrice()
						* product.getStartquantity()));
		deadlineText.setText(product.getDeadline());
		// Strips the percent sign before parsing, so "45.5%" sets progress 45.5.
		progressBar.setProgress(Float.parseFloat(product.getProgress().split(
				"\\%")[0]));

		targetAmountText.setText(product.getTargetamount());
		soldCountText.setText("" + product.getSoldcount());
		tradeCodeText.setText(product.getTradecode());
		openDeadlineText.setText(product.getOpeningdeadline());
		incomeTypeText.setText(product.getIncometype());
		fixedDistributionText.setText(product.getFixedincomedistribution());
		floatDistributionText.setText(product.getFloatincomedistribution());
		sponsorText.setText(product.getSponsorname());
		issuerText.setText(product.getIssuer());
		bankText.setText(product.getBank());

		leadInvestorText.setText(product.getLeadinvestorname());

		String status = product.getStatus();
		// Only a subscribable product gets a click listener on the purchase button; otherwise the
		// button shows the status text, and its colour depends on whether the status contains the
		// marker character checked below.
		if (product.isCansubscribe()) {
			purchaseButton.setText("申购");
			purchaseButton.setBackgroundResource(R.drawable.btn_orange);
			purchaseButton.setOnClickListener(this);
		} else {
			purchaseButton.setText(product.getStatus());
			if (status.contains("中")) {
				purchaseButton.setBackgroundResource(R.color.btn_yellow);
			} else {
				purchaseButton.setBackgroundResource(R.color.btn_disabled);
			}
		}

		String endtime = product.getEndtime();
		// An ended status replaces the countdown with the status text; otherwise the countdown
		// runs only when an end time is present, and if neither applies both views keep their
		// layout state.
		if (status.contains("结束")) { // 已结束
			clockStatusText.setText(status);
			deadlineClock.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(endtime)) {
			clockStatusText.setVisibility(View.GONE);
			deadlineClock.setVisibility(View.VISIBLE);
			deadlineClock.setEndTime(DateUtil.parseTimeIntoLong(endtime));
		}
	}

	/**
	 * Repeats the character count times; zero or a negative count yields an empty string.
	 */
	private String buildGrowthText(int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append("A");
		}
		return sb.toString();
	}

	/**
	 * Requests the product by code with a GET; the loading dialog is shown once the request is
	 * queued.
	 */
	private void loadProduct() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.crowdfund.example:80/api" +
				"/product/" + productCode, null, productCallback);
		showLoadingDialog();
	}

	/**
	 * Posts a JSON body with pCode, pageindex and pagesize; the flag blocks duplicate page
	 * requests until onFinish.
	 */
	private void loadInvestors() {
		investorLoading = true;
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pCode", productCode);
		map.put("pageindex", investorPageIndex);
		map.put("pagesize", investorPageSize);
		String postData = new Gson().toJson(map);
		ByteArrayEntity entity = new ByteArrayEntity(
				postData.getBytes());
		client.post(
				this,
				"http://api.crowdfund.example:80/api"
						+ "/product/subscribelist",
				entity, "application/json", investorCallback);
	}

	private void loadNews() {
		newsLoading = true;
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pCode", productCode);
		map.put("pageindex", newsPageIndex);
		map.put("pagesize", newsPageSize);
		String postData = new Gson().toJson(map);
		ByteArrayEntity entity = new ByteArrayEntity(
				postData.getBytes());
		client.post(this,
				"http://api.crowdfund.example:80/api" + "/news/productnews",
				entity, "application/json", newsCallback);
	}

	/**
	 * Sends the same body shape as the other lists; whether the response replaces or appends
	 * depends on topicPageIndex being 1 at response time.
	 */
	private void loadTopics() {
		topicLoading = true;
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pCode", productCode);
		map.put("pageindex", topicPageIndex);
		map.put("pagesize", topicPageSize);
		String postData = new Gson().toJson(map);
		ByteArrayEntity entity = new ByteArrayEntity(
				postData.getBytes());
		client.post(this,
				"http://api.crowdfund.example:80/api"
						+ "/topic/producttopics",
				entity, "application/json", topicCallback);
	}

	/**
	 * The request is built only after LoginUtils confirms login; blank or whitespace-only content
	 * only shows a prompt.
	 */
	private void submitComment() {
		LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
			@Override
			public void onComplete() {
				String content = commentEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showLongToast("请输入评论内容");
					return;
				}

				AsyncHttpClient client = new AsyncHttpClient();
				// The access token is read from shared preferences and sent as a Bearer
				// Authorization header.
				client.addHeader("Authorization",
						"Bearer "
								+ SharedPrefs.getString(
										PurchaseDetailActivity.this,
										"sharedpreference_access_token"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pCode", productCode);
				map.put("content", content);
				String postData = new Gson().toJson(map);
				ByteArrayEntity entity = new ByteArrayEntity(
						postData.getBytes());
				client.post(
						PurchaseDetailActivity.this,
						"https://api.crowdfund.example/api"
								+ "/topic/createproducttopic",
						entity, "application/json", commentCallback);
			}
		});
	}

	/**
	 * Recomputes the count and amount on every edit: empty text counts as 1, then any value below
	 * minQuantity is raised to it. With minQuantity 10 and unitPrice 100, typing 3 shows count 10
	 * and amount 1000, while the edit text itself is not rewritten.
	 */
	private TextWatcher countWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {
			int countValue = 1;
			if (TextUtils.isEmpty(countEdit.getText().toString().trim())) {
				countValue = 1;
			} else {
				countValue = Integer.parseInt(countEdit.getText().toString()
						.trim());
			}

			if (countValue < minQuantity) {
				countValue = minQuantity;
			}

			countText.setText(String.valueOf(countValue));
			amountText.setText(String.valueOf(countValue * unitPrice));
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	/**
	 * Empty text counts as 1; a value below minQuantity jumps to minQuantity, otherwise it adds
	 * one. The setText call fires countWatcher, which refreshes count and amount.
	 */
	private void increaseCount() {
		int countValue = 1;
		if (TextUtils.isEmpty(countEdit.getText().toString().trim())) {
			countValue = 1;
		} else {
			countValue = Integer.parseInt(countEdit.getText().toString().trim());
		}

		if (countValue < minQuantity) {
			countEdit.setText(String.valueOf(minQuantity));
		} else {
			countEdit.setText(String.valueOf(countValue + 1));
		}
	}

	/**
	 * Decrements only while the value is above minQuantity, so the stepper never goes below it;
	 * with minQuantity 1 an empty field counts as 1 and is left as is.
	 */
	private void decreaseCount() {
		int countValue = 1;
		if (TextUtils.isEmpty(countEdit.getText().toString().trim())) {
			countValue = 1;
		} else {
			countValue = Integer.parseInt(countEdit.getText().toString().trim());
		}
		if (countValue > minQuantity) {
			countEdit.setText(String.valueOf(countValue - 1));
		}
	}

	/**
	 * Only the intro image and the investor panel are toggled; the image loading placeholder is
	 * not touched.
	 */
	private RadioGroup.OnCheckedChangeListener introTabListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb_intro:
				introImage.setVisibility(View.VISIBLE);
				investorView.setVisibility(View.GONE);
				break;
			case R.id.rb_investor:
				introImage.setVisibility(View.GONE);
				investorView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Compares resultCode, not requestCode, with REQUEST_LOGIN; since 0 equals
	 * Activity.RESULT_CANCELED, any cancelled result shows the login prompt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case REQUEST_LOGIN: // not login
			showLongToast("需要登录");
			break;
		default:
			break;
		}
	}

	protected static final int REQUEST_LOGIN = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			increaseCount();
			break;
		case R.id.btn_reduce:
			decreaseCount();
			break;
		case R.id.ll_comment_header:
			// Toggles the comment section between shown and gone.
			commentView
					.setVisibility(commentView.getVisibility() != View.GONE ? View.GONE
							: View.VISIBLE);

			// The arrow points up while the section is expanded and down while it is collapsed.
			commentArrowImage
					.setImageResource(commentView.getVisibility() != View.GONE ? R.mipmap.arrow_up_gray_icon
							: R.mipmap.arrow_down_gray_icon);
			break;
		case R.id.ll_comment_footer:
			// Taps are ignored while a page is pending; otherwise the next page is requested and
			// the spinner stays shown until updateFooterState hides it.
			if (topicLoading) break;
			loadTopics();
			commentFooterProgress.setVisibility(View.VISIBLE);
			commentFooterHint.setText("正在加载……");
			break;
		case R.id.ll_investor_footer:
			// Same guard-then-load pattern for the investor footer.
			if (investorLoading) break;
			loadInvestors();
			investorFooterProgress.setVisibility(View.VISIBLE);
			investorFooterHint.setText("正在加载……");
			break;
		case R.id.ll_notice_header:
			// Toggles the notice section, with the same arrow rule as the comment section.
			noticeView.setVisibility(noticeView.getVisibility() != View.GONE ? View.GONE
					: View.VISIBLE);
			noticeArrowImage
					.setImageResource((noticeView.getVisibility() == View.GONE ? R.mipmap.arrow_down_gray_icon
							: R.mipmap.arrow_up_gray_icon));
			break;
		case R.id.ll_notice_footer:
			// Same guard-then-load pattern for the notice footer.
			if (newsLoading) break;
			loadNews();
			newsFooterProgress.setVisibility(View.VISIBLE);
			newsFooterHint.setText("正在加载……");
			break;
		case R.id.btn_comment_submit:
			submitComment();
			break;
		case R.id.ll_btn_buy:
			// After the login check, the trading screen gets tab index 0 for buy, and 1 for sell
			// below, as extra_tabindex along with the product code.
			LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
				@Override
				public void onComplete() {
					Intent intent = new Intent(PurchaseDetailActivity.this,
							BusinessCompatActivity.class);
					intent.putExtra("extra_tabindex", 0);
					intent.putExtra("extra_market_product_code",
							productCode);
					startActivity(intent);
				}
			});
			break;
		case R.id.ll_btn_sale:
			LoginUtils.checkLoginAndRefresh(this, new LoginCallback() {
				@Override
				public void onComplete() {
					Intent intent = new Intent(PurchaseDetailActivity.this,
							BusinessCompatActivity.class);
					intent.putExtra("extra_tabindex", 1);
					intent.putExtra("extra_market_product_code",
							productCode);
					startActivity(intent);
				}
			});
			break;
		// Reachable only for a subscribable product, since the listener is set in showProduct; it
		// sends the raw text of the edit as the count, not the clamped value shown in countText,
		// together with the product id, and opens the page in WebActivity.
		case R.id.btn_purchase:
			String count = countEdit.getText().toString().trim();
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("extra_weburl",
					"http://m.crowdfund.example/Invest/Confirm?pid=" + product.getId()
							+ "&pcont=" + count);
			startActivity(intent);
			break;
		}
	}
}
