/*
 * Runs a product list screen: a pull-to-refresh list whose header holds two shortcut buttons and a
 * rotating banner pager. Pulling down resets to page 1 and reloads banners and products; a
 * next-page load appends to the list. bannerHandler fills the pager, and pageChangeListener keeps
 * the indicator dots and currentBannerIndex in step with it. A scheduler started in onResume and
 * shut down in onPause advances currentBannerIndex off the main thread, then posts MSG_SWITCH_PAGE
 * to messageHandler, which moves the pager. MSG_OPEN_POST opens a banner's link in WebActivity.
 */
package com.lannovan.cmzc.act.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.PostImagePagerAdapter;
import com.lannovan.cmzc.adapter.ProductAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.common.MakeMoneyActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.bean.Post;
import com.lannovan.cmzc.bean.Product;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.DensityUtil;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes handled by messageHandler; for MSG_OPEN_POST, obj must be a Post.
	 */
	protected static final int MSG_SWITCH_PAGE = 0;
	protected static final int MSG_OPEN_POST = 1;
	
	private List<Product> products = new ArrayList<Product>();
	
	private ListView listView;
	private ProductAdapter productAdapter;
	private PullToRefreshListView refreshListView;
	private View backButton;
	
	// 分页参数
	private int pageIndex = 1;
	/**
	 * True when the next product response replaces the list (pull-down), false when it appends a
	 * page; both productHandler callbacks read it.
	 */
	private boolean refreshing = true;
	private int pageSize = 3;
	
	// 头部控件
	private View headerView;
	private View newerGuideView;
	private View moneySecretView;
	
	// 头部控件（广告条）
	private LinearLayout dotLayout;
	private int selectedIndicator = 0;
	private ArrayList<View> indicatorViews;
	
	private PostImagePagerAdapter bannerAdapter;
	private ViewPager bannerPager;
	private List<Post> posts;
	private ScheduledExecutorService scheduler;// 用于处理循环滚动定时器
	/**
	 * Page the auto-scroll task advances and MSG_SWITCH_PAGE shows; onPageSelected overwrites it
	 * with the page actually selected.
	 */
	private int currentBannerIndex; // 当前广告索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		
		initHeader();
		initList();
	}
	
	private void initHeader() {
		backButton = (View) findViewById(R.id.ll_back);
		// Shown only when the extra is present and true; otherwise the layout's own visibility
		// stays.
		if(getIntent().hasExtra("extra_is_back_btn_show")
				&& getIntent().getBooleanExtra("extra_is_back_btn_show", false)) {
			backButton.setVisibility(View.VISIBLE);
		}
		
		// Inflated without a parent so initList can add it as a list header, which is why
		// initHeader runs first.
		headerView = getLayoutInflater().inflate(R.layout.layout_purchase_header, null, false);
		newerGuideView = headerView.findViewById(R.id.ll_newer_guide);
		moneySecretView = headerView.findViewById(R.id.ll_money_secret);
		newerGuideView.setOnClickListener(this);
		moneySecretView.setOnClickListener(this);
		
		dotLayout = (LinearLayout)headerView.findViewById(R.id.dot_layout);
		bannerPager = (ViewPager)headerView.findViewById(R.id.vp_post);
	}
	
	private void initList() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		
		listView = refreshListView.getRefreshableView();
		listView.setDivider(null);
		productAdapter = new ProductAdapter(this, products, false);
		listView.setAdapter(productAdapter);
		// Not selectable, so taps on the header are not handled as list item clicks.
		listView.addHeaderView(headerView, null, false);
		
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshing = true;
						// A pull-down starts again from page 1 and also refreshes the banners.
						pageIndex = 1;
						loadBanners();
						loadProducts();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshing = false;
						// Advanced before the request; onFailure steps it back so the next load
						// asks for the same page again.
						pageIndex++;
						loadProducts();
					}
		});
		updateRefreshTime(refreshListView);
		// onCreate calls neither loader directly, so the first data arrives through this refresh.
		refreshListView.doPullRefreshing(true, 500L);
	}

	// 拉取广告条数据
	private JsonHttpResponseHandler bannerHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			try {
				if(statusCode == 200) {
					// Banners change only on HTTP 200 with errcode 0; a JSON error is only logged.
					if(response.getInt("errcode") == 0) {
						JSONArray data = response.getJSONObject("data").getJSONArray("rows");
						posts = BeanParser.parsePosts(data);
						showBanners();
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}  

		}

		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject response) {
			// Only a toast; the list's refresh state is not touched by banner requests.
			showLongToast("连接服务器失败");
		}

	};
	
	private void loadBanners() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.app.example:80/api/promo/banners", null, bannerHandler);
	}
	
	private void loadProducts() {
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("pageindex", pageIndex);
		data.put("pagesize", pageSize);
		// The body is a JSON object with pageindex and pagesize, e.g. 2 and 3 for the second page.
		String json = new Gson().toJson(data);
		ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
		client.post(this, "http://api.app.example:80/api/product/list",
				entity, "application/json", productHandler);
	}

	private JsonHttpResponseHandler productHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			Log.d(tag, response.toString());
			
			boolean hasMoreData = false;
			if (statusCode == 200) {
				try {
					if(response.getInt("errcode") == 0) {
						JSONArray data = response.getJSONObject("data").getJSONArray("rows");
						ArrayList<Product> pList = BeanParser.parseProducts(data);
						if(refreshing) {
							// A refresh replaces the list with the parsed page; a next-page load
							// appends it.
							products = pList;
						} else {
							products.addAll(pList);
						}
						// The adapter gets the list every time, because after a refresh products
						// is a different list object.
						productAdapter.setProducts(products);
						
						int totalSize = response.getJSONObject("data").getInt("total");
						// More data is assumed while the count differs from the server total: with
						// total 7 and page size 3, 6 items after two pages keeps it true, and 7
						// after the third makes it false.
						if(products.size() != totalSize) {
							hasMoreData = true;
						}
					} else{
						// On a nonzero errcode the server's "result" text is shown and hasMoreData
						// stays false.
						String errorMsg = response.getString("result");
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Both completion calls run because the handler does not track which gesture started
			// the request; setNotice gets false here and true in onFailure.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setNotice(false);
			refreshListView.setHasMoreData(hasMoreData, refreshing);
			updateRefreshTime(refreshListView);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject response) {
			// Undoes the increment from onPullUpToRefresh; a failed refresh stays on page 1.
			if (!refreshing) pageIndex--;
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setNotice(true);
		}
	};

	// 广告图切换方式
	private void showBanners() {
		
		// 储存"指示点"父布局下的view
		dotLayout.removeAllViews();
		// Dots are built only for two or more banners, with the first dot focused; the layout was
		// cleared above, so a single banner shows none.
		if(posts.size() > 1) {
			indicatorViews = new ArrayList<View>();
			// 7 dp dots with 5 dp margins on all sides, converted to pixels for this screen.
			int size = DensityUtil.dpToPx(this, 7.0F);
			int margin = DensityUtil.dpToPx(this, 5.0F);
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(size, size);
			dotParams.setMargins(margin, margin, margin, margin);
			for(int i = 0; i < posts.size(); i++) {
				View view = new View(this);
				if (i == 0) {
					view.setBackgroundResource(R.mipmap.indicator_focused);
				} else {
					view.setBackgroundResource(R.mipmap.indicator_normal);
				}
				dotLayout.addView(view, dotParams);
				indicatorViews.add(view);
			}
			currentBannerIndex = 0;
			selectedIndicator = 0;
		}
		// The adapter receives messageHandler, whose MSG_OPEN_POST case opens a post's link.
		bannerAdapter = new PostImagePagerAdapter(getApplicationContext(), posts, messageHandler);
		bannerPager.setAdapter(bannerAdapter);
		
		// 注册广告切换监听器
		bannerPager.setOnPageChangeListener(pageChangeListener);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// 使用ScheduledExecutorService实现每隔三秒钟切换一次广告
		scheduler = Executors.newSingleThreadScheduledExecutor();   
		// Each resume creates a new single-thread scheduler. It first runs AutoScrollTask after 3
		// s, and again 3 s after each run ends.
		scheduler.scheduleWithFixedDelay(new AutoScrollTask(), 3, 3, TimeUnit.SECONDS);   
	}
	
	// 注册广告切换监听器（小圆点同步问题、切换后反弹问题）
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// Set while the pager settles after a release and cleared when a drag starts; the idle
		// case wraps only when it is clear.
		boolean scrollFlag = false;

		@Override
		public void onPageSelected(int position) {
			// Unfocuses the old dot and focuses the new one, and syncs currentBannerIndex so
			// auto-scroll continues from the page the user picked.
			indicatorViews.get(selectedIndicator).setBackgroundResource(
					R.mipmap.indicator_normal);
			indicatorViews.get(position).setBackgroundResource(
					R.mipmap.indicator_focused);
			selectedIndicator = position;
			currentBannerIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			// Going idle with no settling phase means a drag that did not change page, i.e. past
			// an edge: with 4 banners, dragging on page 3 jumps to page 0, and dragging on page 0
			// jumps to page 3.
			case ViewPager.SCROLL_STATE_IDLE:
				// 页面无手势操作
				if ((bannerPager.getCurrentItem() == bannerPager.getAdapter()
						.getCount() - 1) && !scrollFlag) {
					// 当图片滚动到最后一张的时候，切换到第一张
					currentBannerIndex = 0;
					bannerPager.setCurrentItem(currentBannerIndex);
				} else if (bannerPager.getCurrentItem() == 0 && !scrollFlag) {
					// 当图片滚动到第一张的时候，向左滚动，切换到最后一张
					currentBannerIndex = bannerPager.getAdapter().getCount() - 1;
					bannerPager.setCurrentItem(currentBannerIndex);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				// 页面正在被拖动
				scrollFlag = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				// 页面正在自动滑向目标位置
				scrollFlag = true;
				break;
			default:
				break;

			}

		}

	};

	// 广告中的handler
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SWITCH_PAGE:
				// The handler was created on the main thread, so the pager is moved there, using
				// the index the background task set.
				bannerPager.setCurrentItem(currentBannerIndex);// 切换当前显示的图片
				break;
			case MSG_OPEN_POST:
				// The post's link is passed to WebActivity as extra_weburl.
				Post openPost = (Post)msg.obj;
				Intent intent = new Intent();
				intent.setClass(PurchaseActivity.this, WebActivity.class);
				intent.putExtra("extra_weburl", openPost.getLink());
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// The null check covers a scheduler that was never created; after shutdown no new runs
		// start, and onResume makes a new scheduler.
		if(null != scheduler && !scheduler.isShutdown()) {
			scheduler.shutdown();
		}
		
	}
	
	// 处理轮播banner的线程
	private class AutoScrollTask implements Runnable {   
		@Override
		public void run() {
			// Waits until at least two banners have loaded; with 3 posts the index cycles 0, 1, 2,
			// 0.
			if(posts != null && posts.size() > 1) {
				currentBannerIndex = (currentBannerIndex + 1) % posts.size();   
				Message message = new Message(); 
	            message.what = MSG_SWITCH_PAGE;
	            messageHandler.sendMessage(message);
			}
		}   
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_newer_guide:
			// Opens a fixed guide page in WebActivity through the same extra_weburl extra used for
			// banners.
			Intent newerIntent = new Intent(PurchaseActivity.this, WebActivity.class);
			newerIntent.putExtra("extra_weburl", "http://m.app.example/Activity/NewPlate.aspx?pid=70363");
			startActivity(newerIntent);
			break;
		case R.id.ll_money_secret:
			Intent secretIntent = new Intent(PurchaseActivity.this, MakeMoneyActivity.class);
			startActivity(secretIntent);
			break;
		
		}
	}
	
}
