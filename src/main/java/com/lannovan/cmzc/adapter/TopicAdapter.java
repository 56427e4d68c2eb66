/*
 * Shows Topic items as rows of title, content and date inflated from
 * item_analyst_detail_opinion_list. A null list is reported as zero rows. setTopics replaces the
 * reference and calls notifyDataSetChanged so the list view redraws. The three text views are
 * found anew on each bind.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.Topic;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

    private Context context;
    private List<Topic> topics;

    public TopicAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        // null means no rows, which lets the widget bind before topics are loaded.
        return (null == topics) ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    public Topic getTopic(int position) {
        // Returns null when no list is set; otherwise it indexes without a bounds check.
        return (null == topics) ? null : topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated against parent without attaching, so it keeps the parent's
            // layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_analyst_detail_opinion_list, parent, false);
        }

        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        Topic topic = getTopic(position);
        // Binding is skipped for a null topic.
        if (topic != null) {
            tv_title.setText(topic.getTitle());
            tv_content.setText(topic.getContent());
            // Unlike the news adapters there is no length guard: created must be non-null and at
            // least 16 characters long, or substring throws and the exception escapes getView.
            tv_date.setText(topic.getCreated().substring(0, 16));
        }
        return convertView;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
        // Makes the widget re-read count and rows from the new list.
        notifyDataSetChanged();
    }
}
