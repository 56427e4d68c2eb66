/*
 * Shows one product's discussion as topic rows, each with avatar, name, content, time, a nested
 * reply list and a reply box that the reply link shows and hides. Pressing send stores the row
 * position in replyPosition and calls sendReply, which waits for the login check, posts the reply
 * with the stored access token and, on success, calls loadReplies. loadReplies refetches the page
 * of topics holding that position, copies that topic's replies into the local topic and redraws,
 * so the row rebuilds its nested list. The page arithmetic lands on the right topic only when the
 * list holds consecutive pages of pageSize topics starting at page 1.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.bean.Reply;
import com.lannovan.cmzc.bean.Topic;
import com.lannovan.cmzc.parser.BeanParser;
import com.lannovan.cmzc.util.DateUtil;
import com.lannovan.cmzc.util.ErrorMessages;
import com.lannovan.cmzc.util.LoginCallback;
import com.lannovan.cmzc.util.LoginUtils;
import com.lannovan.cmzc.util.SharedPrefs;
import com.lannovan.cmzc.widget.roundimageview.RoundImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketDetailTopicAdapter extends BaseAdapter {
	private Context context;
	private List<Topic> topics;
	/**
	 * Topics per server page, used both in the refetch request and to turn a list position into a
	 * page and an offset; it must be positive, since loadReplies divides by it.
	 */
	private int pageSize;
	/**
	 * Row whose send button was pressed last; the click handler writes it and loadReplies reads it
	 * when the response arrives.
	 */
	private int replyPosition;
	private String productCode;

	public MarketDetailTopicAdapter(Context context, List<Topic> topics, int pageSize, String productCode) {
		super();
		this.context = context;
		this.topics = topics;
		this.pageSize = pageSize;
		this.productCode = productCode;
	}

	@Override
	public int getCount() {
		return topics != null ? topics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getTopic(position);
	}

	public Topic getTopic(int position) {
		return topics != null ? topics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View target = convertView;
		if (target == null) {
			target = LayoutInflater.from(context).inflate(
					R.layout.item_market_detail_market_list, parent, false);
		}

		LinearListView llvReply = (LinearListView) target
				.findViewById(R.id.llv_reply);
		final View replyLink = target.findViewById(R.id.tv_reply);
		final View llReply = target.findViewById(R.id.ll_reply);
		RoundImageView img = (RoundImageView) target.findViewById(R.id.riv_head);
		TextView tvName = (TextView) target.findViewById(R.id.tv_name);
		TextView tvContent = (TextView) target.findViewById(R.id.tv_content);
		TextView tvDate = (TextView) target.findViewById(R.id.tv_date);
		final EditText etContent = (EditText) target
				.findViewById(R.id.et_content);
		Button btnSend = (Button) target.findViewById(R.id.btn_reply);

		Topic topic = getTopic(position);
		if (topic != null) {
			XJBApplication.getIns().display(topic.getUseravatar(), img,
					R.mipmap.img_user_head);
			tvName.setText(topic.getUsername());
			tvContent.setText(topic.getContent());
			tvDate.setText(DateUtil.parseTimeIntoTime(topic.getCreated()));
			
			// A fresh reply adapter is built on every bind, so once loadReplies replaces the
			// topic's replies and calls notifyDataSetChanged, the rebound row shows the new list.
			final MarketDetailReplyAdapter replyAdapter = new MarketDetailReplyAdapter(context,
					getTopic(position).getReplies());
			llvReply.setAdapter(replyAdapter);

			final int topicId = topic.getTopicid();
			// setOnClickListener replaces any listener left on a recycled row, so when a topic is
			// bound, the button sends for that topic.
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String content = etContent.getText().toString().trim();
					replyPosition = position;
					sendReply(content, topicId, replyAdapter, etContent);
					// The box is cleared at once, before the request finishes; onFailure writes
					// the text back.
					etContent.setText("");
				}
			});
		}
		// This is set even when the topic is null. Any visibility other than GONE, INVISIBLE
		// included, switches to GONE.
		replyLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int visibility = llReply.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE;
				llReply.setVisibility(visibility);
			}
		});

		return target;
	}

	public void setTopics(List<Topic> topics) {
		this.topics = topics;
		notifyDataSetChanged();
	}

	/**
	 * Everything runs inside onComplete of LoginUtils.checkLoginAndRefresh, so both the empty-text
	 * check and the request wait for the login check. Empty text, already trimmed by the caller,
	 * stops with a toast and sends nothing.
	 */
	private void sendReply(final String content, final int topicId,
			final MarketDetailReplyAdapter replyAdapter, final EditText etContent) {
		LoginUtils.checkLoginAndRefresh(context, new LoginCallback() {
			@Override
			public void onComplete() {
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(context, "请输入回复内容", Toast.LENGTH_SHORT).show();
					return;
				}

				AsyncHttpClient client = new AsyncHttpClient();
				client.addHeader("Authorization", "Bearer " + SharedPrefs.getString(context, "sharedpreference_access_token"));
				
				String api = "https://api.market.example/api/reply/create";

				// The body is a JSON object with topicid and content, serialized by Gson and
				// posted as application/json.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("topicid", topicId);
				map.put("content", content);
				Gson gson = new Gson();

				String json = gson.toJson(map);
				ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

				client.post(context, api, entity,
						"application/json",
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers,
									JSONObject response) {
								// Only status 200 with errcode 0 counts as success. Other errcodes
								// become a toast through ErrorMessages.getMessage, and a missing
								// or non-integer errcode is printed with no toast.
								if (statusCode == 200) {
									try {
										int errcode = response
												.getInt("errcode");
										if (errcode == 0) {
											loadReplies(replyAdapter);
											Toast.makeText(context, "回复成功",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													context,
													ErrorMessages.getMessage(errcode),
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								// Puts back the text the click handler cleared, so the user can
								// resend it.
								etContent.setText(content);
								Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
	}

	private void loadReplies(final MarketDetailReplyAdapter replyAdapter) {
		// Example: with pageSize 10 and replyPosition 23, pageIndex is 23 / 10 + 1 = 3, and the
		// topic sits at offset 23 % 10 = 3 in that page's rows.
		int pageIndex = replyPosition / pageSize + 1;
		
		AsyncHttpClient client = new AsyncHttpClient();
		String api = "http://api.market.example:80/api/topic/producttopics";

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pCode", productCode);
		map.put("pageindex", pageIndex);
		map.put("pagesize", pageSize);
		Gson gson = new Gson();

		String json = gson.toJson(map);
		ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());

		client.post(context, api, entity,
				"application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, JSONObject response) {
						try {
							if (statusCode == 200) {
								int errcode = response.getInt("errcode");
								if (errcode == 0) {
									JSONObject data = response
											.getJSONObject("data");
									JSONArray jsonTopics = data
											.getJSONArray("rows");
									List<Topic> topics = BeanParser
											.parseTopics(jsonTopics);
									Topic topic = topics.get(replyPosition % pageSize);
									ArrayList<Reply> replies = topic.getReplies();
									// Only the local topic's reply list is replaced, and the rest
									// of the fetched topic is discarded.
									getTopic(replyPosition).setReplies(replies);
									notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
					}
				});
	}

}
