/*
 * Shows the question-and-answer topics for one analyst as a paged list inside a parallax pager,
 * and lets the user post a new question or reply to a listed topic. Pages are fetched from the
 * analysttopics endpoint and appended to the shared topics list. The adapter displays that list,
 * and the footer compares its size with the server total. The input box and buttons belong to the
 * hosting activity: tapping a row switches them to reply mode, the ask button switches them back,
 * and a successful send re-fetches the list from page one.
 */
package com.lannovan.cmzc.act.analyst;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.desmond.parallaxviewpager.ListViewFragment;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.AnalystQaAdapter;
import com.lannovan.cmzc.bean.Topic;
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

/** 分析师回答问题列表 */
public class AnalystDetailQAListFragment extends ListViewFragment {
	public static final String TAG = AnalystDetailQAListFragment.class.getSimpleName();
	private View footerView, footerProgress; // listview footer
	private TextView footerHint;
	private EditText inputEdit; // 评论内容
	private Button askButton, sendButton;
	private Context context;
	private AnalystQaAdapter adapter; // 适配器
	private int analystId; // 分析师id
	
	private List<Topic> topics = new ArrayList<Topic>(); // 提问列表
	/**
	 * pageIndex is the next page to request and advances only after a successful load, so a failed
	 * request asks for the same page again on the next footer click.
	 */
	private int pageIndex = 1, pageSize = 5; // 默认，第一页，每页5个
	/**
	 * replying and replyTopicId are set together by a row click; they decide which endpoint and
	 * which body submitReply sends.
	 */
	boolean replying = false; // 是否是回复
	private int replyTopicId; // 回复的主题Id
	
	/**
	 * The position goes into the arguments bundle so that onCreateView can read it back into
	 * mPosition, including when the system recreates the fragment.
	 */
	public static Fragment newInstance(int position) {
        AnalystDetailQAListFragment f = new AnalystDetailQAListFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// The context is kept for the adapter, toasts and later HTTP calls; the analyst id comes
		// from the hosting activity's intent and is 0 when the extra is absent.
		this.context = context;
		// 获取分析师id
		this.analystId = getActivity().getIntent().getIntExtra("extra_analyst_id", 0);
		
		// 获取评论输入框和提问、发送按钮
		inputEdit = AnalystDetailActivity.questionEditText;
		// These views are static fields of AnalystDetailActivity, so they must be assigned before
		// this fragment attaches; the click listeners set here replace any earlier ones on the
		// same buttons.
		sendButton = AnalystDetailActivity.askButton;
		askButton = AnalystDetailActivity.analystAskButton;
		// 点击提问按钮，切换到提问状态，清空输入框
		askButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendButton.setText("提问");
				inputEdit.setText("");
				inputEdit.setHint("说说你的看法");
				// Leaving reply mode makes the next send create a question for analystId instead
				// of a reply.
				replying = false;
			}
		});
		// 点击发送按钮，提交提问或回复到服务器
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitReply();
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPosition = getArguments().getInt("position");
		View view = inflater.inflate(R.layout.parallax_fragment_list_view, container, false);
		mListView = (ListView) view.findViewById(R.id.listview);
		// 适配器
		adapter = new AnalystQaAdapter(context, topics);
		// header
		View headerView = inflater.inflate(R.layout.parallax_analyst_header_placeholder, mListView, false);
		// The header placeholder takes list position 0, which is why the row click subtracts one
		// to index into topics.
		mListView.addHeaderView(headerView);
		// footer
		footerView = inflater.inflate(R.layout.pull_to_load_footer, mListView, false);
		footerProgress = footerView.findViewById(R.id.pull_to_load_footer_progressbar); // 进度
		footerHint = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview); // 提示
		// 先添加再设置adapter
		mListView.addFooterView(footerView, null, false);
		mListView.setAdapter(adapter);
		// 点击分页按钮
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is asynchronous, so the progress bar and loading text appear at once
				// and are replaced by updateFooter when the page arrives.
				loadTopics();
				footerProgress.setVisibility(View.VISIBLE);
				footerHint.setText("正在加载……");
			}
		});
		// 项目点击
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with one header, tapping position 3 selects topics.get(2), shows its
				// username in the hint and stores its topic id as the reply target.
				if (position > 0) { // 不是header，回复某人
					sendButton.setText("回复");
					inputEdit.setText("");
					inputEdit.setHint("回复 " + topics.get(position - 1).getUsername() + ":");
					replyTopicId = topics.get(position - 1).getTopicid();
					replying = true;
				}
			}
		});
		setListViewOnScrollListener();
		loadTopics();
		return view;
	}
	/** 获取提问列表 */
	private void loadTopics() {
		AsyncHttpClient client = new AsyncHttpClient();

		// Sends analystid, pageindex and pagesize as a JSON body; a success with errcode 0 appends
		// the parsed rows and then advances pageIndex.
		Map<Object, Object> map = new HashMap<>();
		map.put("analystid", analystId);
		map.put("pageindex", pageIndex);
		map.put("pagesize", pageSize);
		String jsonString = new Gson().toJson(map);
		ByteArrayEntity entity = new ByteArrayEntity(jsonString.getBytes());
		client.post(context, "http://api.analyst-app.example:80/api/topic/analysttopics", entity, "application/json", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (statusCode == 200) {
					try {
						int errcode = response.getInt("errcode");
						if (errcode == 0) {
							JSONObject data = response.getJSONObject("data");
							JSONArray rows = data.getJSONArray("rows");
							ArrayList<Topic> list = BeanParser.parseTopics(rows);
							topics.addAll(list);
							// 判断是否有更多信息
							int total = response.getJSONObject("data").getInt("total"); // 获取总数
							// More pages remain while the loaded count differs from the server
							// total; for example, a total of 12 with pages of 5 gives 5 and 10
							// (footer offers more), then 12 (footer hidden).
							boolean hasMoreInfo = topics.size() != total;
							boolean empty = topics.size() > 0 ? false : true; // 适配器中的内容数量为0，说明没有评论
							
							// 更新数据
							adapter.setTopics(topics);
							pageIndex++;
							// 更新页脚
							updateFooter(hasMoreInfo, footerView, footerProgress, footerHint, empty);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}
			// A failed request leaves topics and pageIndex unchanged.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {}
		});
	}
	/**
	 * Puts the footer into one of three states: a clickable load-more prompt when more remain, a
	 * visible no-data message when nothing is loaded, or hidden when the list is complete.
	 */
	private void updateFooter(boolean hasMoreInfo, View footerView, View footerProgress, TextView footerHint, boolean empty) {
		if (hasMoreInfo) {
			footerView.setVisibility(View.VISIBLE);
			footerView.setClickable(true);
			footerProgress.setVisibility(View.GONE);
			footerHint.setText("点击加载更多");
		} else {
			footerView.setClickable(false);
			footerProgress.setVisibility(View.GONE);
			if (empty) { // 没有内容，显示无数据
				footerView.setVisibility(View.VISIBLE);
				footerHint.setText("抱歉，暂时没有数据");
			} else {
				footerView.setVisibility(View.GONE);
			}
		}
	}
	private void submitReply() {
		// The send runs inside the login check's callback, so the input is read only after
		// checkLoginAndRefresh reports completion; blank or whitespace-only input shows a toast
		// and sends nothing.
		LoginUtils.checkLoginAndRefresh(context, new LoginCallback() {
			@Override
			public void onComplete() {
				String content = inputEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
				} else {
					AsyncHttpClient client = new AsyncHttpClient();
					// Reply mode posts to api/reply/create with topicid, and question mode posts
					// to api/topic/createanalysttopic with analystid; both send the trimmed
					// content and the stored access token as a bearer header.
					String url = "https://api.analyst-app.example/" + (replying ? "api/reply/create" : "api/topic/createanalysttopic");// 问题或回复？
					client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(context, "sharedpreference_access_token"));
					
					Map<Object, Object> map = new HashMap<>();
					if (replying) {
						map.put("topicid", replyTopicId); // 回复
					} else {
						map.put("analystid", analystId); // 提问
					}
					map.put("content", content);
					String jsonString = new Gson().toJson(map);
					ByteArrayEntity entity = new ByteArrayEntity(jsonString.getBytes());
					client.post(context, url, entity, "application/json", replyCallback);
				}
			}
		});
	}
	/** 回复后的回调 */
	private JsonHttpResponseHandler replyCallback = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// Both send endpoints share this handler: errcode 0 clears the input and re-fetches
			// the list, and any other errcode is shown through ErrorMessages.
			if (statusCode == 200) {
				try {
					int errcode = response.getInt("errcode");
					if (errcode == 0) {
						inputEdit.setText("");
						Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
						refreshTopics(); // 更新提问列表
					} else {
						Toast.makeText(context, ErrorMessages.getMessage(errcode), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			Toast.makeText(context, "回复失败，请重试", Toast.LENGTH_SHORT).show();
		}
	};
	/** 刷新提问列表 */
	private void refreshTopics() {
		AsyncHttpClient client = new AsyncHttpClient();

		Map<Object, Object> map = new HashMap<>();
		map.put("analystid", analystId);
		map.put("pageindex", 1);
		// Re-fetches everything from page one in one request sized to the current count, plus one
		// for a new question; for example, 5 loaded topics and a new question request pagesize 6,
		// while a reply keeps 5 because it adds no topic.
		map.put("pagesize", topics.size() + (replying ? 0 : 1)); // 刷新所有，连同新提问
		String jsonString = new Gson().toJson(map);
		ByteArrayEntity entity = new ByteArrayEntity(jsonString.getBytes());
		client.post(context, "http://api.analyst-app.example:80/api/topic/analysttopics", entity, "application/json", refreshCallback);
	}
	/** 刷新后的回调 */
	private JsonHttpResponseHandler refreshCallback = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				if (statusCode == 200) {
					int errcode = response.getInt("errcode");
					if (errcode == 0) {
						JSONObject data = response.getJSONObject("data");
						JSONArray rows = data.getJSONArray("rows");

						// 更新数据
						topics = BeanParser.parseTopics(rows);
						adapter.setTopics(topics);
						updateFooter(topics.size() != data.getInt("total"), footerView, footerProgress, footerHint, topics.isEmpty());
					}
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
