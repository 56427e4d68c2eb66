/*
 * Shows a product's discussion topics, each with a nested ReplyAdapter, a toggleable reply box and
 * a submit button. Submitting stores the row's position in replyPosition and runs
 * LoginUtils.checkLoginAndRefresh, whose callback posts the trimmed text as JSON with the stored
 * access token as a bearer header. On errcode 0, loadReplies refetches the page holding that row,
 * copies the matching topic's replies onto the local topic and redraws. replyPosition is shared
 * between the click handler and the asynchronous reload, so it is read only when the reload
 * response arrives. pageSize must match the paging used to fill topics, because page index and
 * offset are derived from it.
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

public class TopicReplyAdapter extends BaseAdapter {

    /**
     * Row of the most recent reply submission; loadReplies reads it when its response arrives.
     */
    private int replyPosition;

    private Context context;

    private List<Topic> topics;
    /**
     * Used only by loadReplies to rebuild the server page request and locate the row within it.
     */
    private int pageSize;
    private String productCode;

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    public TopicReplyAdapter(Context context, List<Topic> topics, int pageSize, String productCode) {
        this.context = context;
        this.topics = topics;
        this.pageSize = pageSize;
        this.productCode = productCode;
    }

    @Override
    public int getCount() {
        return null != topics ? topics.size() : 0;
    }

    public Topic getTopic(int position) {
        return null != topics ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_purchase_detail_comment_list, parent, false);
        }

        LinearListView llv_reply = (LinearListView) view.findViewById(R.id.llv_reply);
        final View tv_reply = view.findViewById(R.id.tv_reply);
        final View ll_reply = view.findViewById(R.id.ll_reply);
        RoundImageView riv_head = (RoundImageView) view.findViewById(R.id.riv_head);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        final EditText et_content = (EditText) view.findViewById(R.id.et_content);
        Button btn_reply = (Button) view.findViewById(R.id.btn_reply);

        Topic topic = getTopic(position);
        if (null != topic) {
            String useravatar = topic.getUseravatar();
            XJBApplication.getIns().display(useravatar, riv_head, R.mipmap.img_user_head);
            String username = topic.getUsername();
            tv_name.setText(username);
            String content = topic.getContent();
            tv_content.setText(content);
            String created = topic.getCreated();
            tv_date.setText(DateUtil.parseTimeIntoTime(created));

            // A new nested adapter is built on each bind over the topic's current reply list, so
            // after loadReplies swaps that list the next bind shows the fresh replies.
            final ReplyAdapter replyAdapter = new ReplyAdapter(context, getTopic(position).getReplies());
            llv_reply.setAdapter(replyAdapter);

            // Captured as final so the click posts to the topic that was bound when the listener
            // was set.
            final int topicId = topic.getTopicid();
            btn_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is trimmed, so whitespace-only input counts as empty in the later
                    // check.
                    final String commentContent = et_content.getText().toString().trim();
                    replyPosition = position;
                    TopicReplyAdapter.this.submitReply(commentContent, topicId, replyAdapter, et_content);
                    // The box is cleared right away, before the request finishes; onFailure puts
                    // the text back.
                    et_content.setText("");
                }
            });
        }

        // The toggle is attached even when the topic is null; any visibility other than GONE,
        // including INVISIBLE, switches to GONE.
        tv_reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int visibility = ll_reply.getVisibility();
                ll_reply.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        return view;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the rows are rebound.
     */
    public void setTopics(List<Topic> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    /**
     * The login check runs first, and all the work happens in its completion callback.
     */
    private void submitReply(final String content, final int topicid, final ReplyAdapter replyAdapter, final EditText et_content) {

        LoginCallback callback = new LoginCallback() {

            @Override
            public void onComplete() {
                // The empty check sits inside the callback, so the login check and refresh run
                // even for empty input.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "请输入回复内容", Toast.LENGTH_SHORT).show();
                } else {
                    AsyncHttpClient client = new AsyncHttpClient();
                    // The token is read from shared preferences when the callback runs and is sent
                    // as "Bearer " followed by the token.
                    String accessToken = SharedPrefs.getString(context, "sharedpreference_access_token");
                    client.addHeader("Authorization", "Bearer " + accessToken);
                    // The body is a JSON object holding topicid and content, serialized by Gson
                    // and sent as bytes in the platform default charset.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("topicid", topicid);
                    map.put("content", content);
                    String json = new Gson().toJson(map);
                    ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
                    client.post(context, "https://api.invest.example/api/reply/create", entity, "application/json",
                            new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // Only status 200 is inspected; errcode 0 triggers the reload, and
                            // other codes are turned into messages by ErrorMessages.
                            if (statusCode == 200) {
                                try {
                                    int errcode = response.getInt("errcode");
                                    if (errcode == 0) {
                                        loadReplies(replyAdapter);
                                        Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, ErrorMessages.getMessage(errcode), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A response without an integer errcode lands here and is only
                                    // printed.
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // The typed text is restored so it can be sent again.
                            et_content.setText(content);
                            Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        LoginUtils.checkLoginAndRefresh(context, callback);
    }

    private void loadReplies(final ReplyAdapter replyAdapter) {
        // Page numbers start at 1: with replyPosition 23 and pageSize 10, 23 / 10 + 1 gives page
        // 3.
        int pageindex = replyPosition / pageSize + 1;

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.invest.example:80/api/topic/producttopics";
        // The request sends the product code with the page index and page size, so the server
        // returns the same page window the list was filled from.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("pCode", productCode);
        paramsMap.put("pageindex", pageindex);
        paramsMap.put("pagesize", pageSize);
        String paramsJson = new Gson().toJson(paramsMap);
        ByteArrayEntity entity = new ByteArrayEntity(paramsJson.getBytes());
        client.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObj) {
                try {
                    if (statusCode == 200) {
                        int errcode = responseObj.getInt("errcode");
                        if (errcode == 0) {
                            JSONObject data = responseObj.getJSONObject("data");
                            JSONArray rows = data.getJSONArray("rows");
                            List<Topic> topics = BeanParser.parseTopics(rows);
                            // The offset within the page is 23 % 10 = 3, the fourth row, which
                            // presumes the server returns topics in the same order as the local
                            // list.
                            Topic topic = topics.get(replyPosition % pageSize);
                            ArrayList<Reply> replies = topic.getReplies();
                            // Only the replies of the locally held topic are replaced; the topic
                            // object itself stays in place.
                            getTopic(replyPosition).setReplies(replies);
                            // Redrawing makes getView build a new nested adapter over the updated
                            // reply list.
                            notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed reload is ignored, and the local replies stay as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }
}
