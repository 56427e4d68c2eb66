/*
 * Turns each message broadcast into one stored unread Msg, skipping any nid that is already
 * stored.
 */
package com.lannovan.cmzc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannovan.cmzc.bean.Msg;
import com.lannovan.cmzc.data.MessageStore;

/**
 * 推送消息：广播 com.lannovan.cmzc.action.MESSAGE 的 extras（nid、title、url、datetime）存为一条未读消息，
 * 已存过的 nid 不再存（见 README）
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MessageStore messageStore = new MessageStore(context);
        // A broadcast without an nid gives 0, so every such message shares that same key.
        int nid = intent.getIntExtra("nid", 0);
        // queryByNid 查不到时返回 id 为 0 的空 Msg
        if (messageStore.queryByNid(nid).getId() != 0) {
            return;
        }
        Msg msg = new Msg();
        msg.setNid(nid);
        msg.setTitle(intent.getStringExtra("title"));
        msg.setUrl(intent.getStringExtra("url"));
        msg.setDatetime(intent.getStringExtra("datetime"));
        messageStore.insert(msg);
    }
}
