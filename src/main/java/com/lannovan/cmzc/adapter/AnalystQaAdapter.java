/*
 * Binds a list of Topic items to question-and-answer rows. Each row shows the poster's avatar,
 * name, content and formatted creation time. When the topic has replies, a nested list is fed by a
 * fresh AnalystReplyAdapter. The list is held by reference and may be null, in which case no rows
 * are reported. setTopics swaps the list and makes the hosting view bind its rows again.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.bean.Reply;
import com.lannovan.cmzc.bean.Topic;
import com.lannovan.cmzc.util.DateUtil;
import com.lannovan.cmzc.widget.roundimageview.RoundImageView;
import com.linearlistview.LinearListView;

import java.util.List;

public class AnalystQaAdapter extends BaseAdapter {

    private Context context;

    private List<Topic> topics;

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    public AnalystQaAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return null != topics ? topics.size() : 0;
    }

    public Topic getTopic(int position) {
        // Returns null only when the whole list is null; an out-of-range position still throws
        // from List.get.
        return null != topics ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; passing false keeps the
        // inflater from attaching it, because the list view does that itself.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_analyst_qa_list, parent, false);
        }

        LinearListView lv = (LinearListView) view.findViewById(R.id.lv);
        View ll_reply = view.findViewById(R.id.ll_reply);
        RoundImageView riv_head = (RoundImageView) view.findViewById(R.id.riv_head);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);

        Topic topic = getTopic(position);
        if (null != topic) {
            String useravatar = topic.getUseravatar();
            // The shared application loader fetches the avatar, showing img_user_head as the
            // placeholder.
            XJBApplication.getIns().display(useravatar, riv_head, R.mipmap.img_user_head);
            String username = topic.getUsername();
            tv_name.setText(username);
            String content = topic.getContent();
            tv_content.setText(content);
            String created = topic.getCreated();
            tv_date.setText(DateUtil.parseTimeIntoTime(created));

            List<Reply> replies = topic.getReplies();
            // A recycled row may carry a previous topic's reply state, so the reply block is
            // explicitly shown or hidden on every bind that has a topic.
            if (replies.size() > 0) {
                ll_reply.setVisibility(View.VISIBLE);
                // A new nested adapter is created on each bind over this topic's own reply list.
                AnalystReplyAdapter adapter = new AnalystReplyAdapter(context, replies);
                lv.setAdapter(adapter);
            } else {
                ll_reply.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Replacing the reference alone would not refresh the rows; notifyDataSetChanged makes the
     * list call getCount and getView again.
     */
    public void setTopics(List<Topic> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

}
