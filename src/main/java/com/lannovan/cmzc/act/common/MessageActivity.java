/*
 * Lists locally stored messages page by page in a pull-to-refresh list, loading each page from
 * MessageStore in a background AsyncTask. A pull-down resets to page 1 and replaces the list, and
 * scrolling to the end moves to the next page and appends it. The refresh listener, the task and
 * the click Handler share page, refreshing and messages. The adapter receives the Handler, so a
 * tapped message can be marked read and, if it has a URL, opened in WebActivity.
 */
package com.lannovan.cmzc.act.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.adapter.MsgAdapter;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.data.MessageStore;
import com.lannovan.cmzc.bean.Msg;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshBase;
import com.lannovan.cmzc.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private MsgAdapter adapter;

    private MessageStore messageRepository;
    private List<Msg> messages = new ArrayList<>();

    /**
     * page counts from 1. refreshing tells showMessages whether to replace the list (true) or
     * append to it (false).
     */
    private int page = 1;
    private boolean refreshing = true;
    /**
     * Also the cut-off for hasMore: a page with fewer rows than this stops scroll loading.
     */
    private int pageSize = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageRepository = new MessageStore(this);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_msg);
        refreshListView = (PullToRefreshListView) findViewById(R.id.rlv_msg);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setEmptyView(R.mipmap.list_empty_pic);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setSelector(R.color.transparent);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = true;
                page = 1;
                new MessageLoadTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshing = false;
                page++;
                new MessageLoadTask().execute();
            }
        });

        updateRefreshTime(refreshListView);
        // Starts the first load through the pull-down path, so page 1 is fetched and replaces the
        // list rather than being appended.
        refreshListView.doPullRefreshing(true, 500);
    }

    /**
     * Runs queryPage in doInBackground and applies the result on the main thread in onPostExecute.
     * A new instance is created for each load, because an AsyncTask can execute only once.
     */
    private class MessageLoadTask extends AsyncTask<Void, Void, ArrayList<Msg>> {

        @Override
        protected ArrayList<Msg> doInBackground(Void... params) {
            return loadMessages(params);
        }

        @Override
        protected void onPostExecute(ArrayList<Msg> msgs) {
            showMessages(msgs);
        }

        protected ArrayList<Msg> loadMessages(Void... params) {
            return messageRepository.queryPage(page, pageSize);
        }

        protected void showMessages(ArrayList<Msg> messages) {
            // a full page means there may be another one
            boolean hasMore = messages != null && messages.size() == pageSize;
            // Example with pageSize 5: 5 rows set hasMore true, while 3 rows or null set it false.
            // On refresh the result becomes the list, and a new adapter is built around it with
            // the handler. Otherwise the result is appended and the existing adapter is updated.
            if (refreshing) {
                MessageActivity.this.messages = messages;
                if (MessageActivity.this.messages == null || MessageActivity.this.messages.size() == 0 || MessageActivity.this.messages.isEmpty()) {
                    refreshListView.showEmptyView(true);
                } else {
                    refreshListView.showEmptyView(false);
                }
                adapter = new MsgAdapter(getApplicationContext(), MessageActivity.this.messages, handler);
                listView.setAdapter(adapter);
            } else {
                MessageActivity.this.messages.addAll(messages);
                adapter.setMsgs(MessageActivity.this.messages);
            }
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
            refreshListView.setHasMoreData(hasMore, refreshing);
            updateRefreshTime(refreshListView);
            super.onPostExecute(messages);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Msg message = (Msg) msg.obj;
            int messageId = message.getId();
            int isRead = message.getIsRead();
            // Expects msg.obj to be the tapped Msg and arg1 to be its position in messages, as
            // sent through the handler that MsgAdapter receives.
            int position = msg.arg1;
            // An unread message (isRead 0) is set to 1 both in the store and in the in-memory
            // list, so the adapter shows it as read. A message already read skips the write.
            if (isRead == 0) {
                new MessageStore(getApplicationContext()).updateReadStatus(messageId, 1);
                message.setIsRead(1);
                messages.set(position, message);
                adapter.setMsgs(messages);
            }
            if (!TextUtils.isEmpty(message.getUrl())) {
                Intent intent = new Intent();
                intent.setClass(MessageActivity.this, WebActivity.class);
                intent.putExtra("extra_weburl", message.getUrl());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    };
}
