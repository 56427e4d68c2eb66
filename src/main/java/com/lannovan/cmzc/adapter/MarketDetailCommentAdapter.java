/*
 * Shows topics as comment rows with title, content and creation date. Each Topic is read straight
 * into three TextViews that are looked up on every bind. A null list shows no rows, and setTopics
 * replaces the list and calls notifyDataSetChanged so the list redraws.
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

public class MarketDetailCommentAdapter extends BaseAdapter {

    private Context context;
    private List<Topic> topics;

    public MarketDetailCommentAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    public Topic getTopic(int position) {
        // Returns null when no list is set; getView then leaves the row's views untouched.
        return topics == null ? null : topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated against the parent with attachToRoot false, so the item's layout params
            // apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_market_detail_comment_list, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView content = (TextView) convertView.findViewById(R.id.tv_content);
        TextView date = (TextView) convertView.findViewById(R.id.tv_date);


        Topic topic = getTopic(position);

        if (topic != null) {
            title.setText(topic.getTitle());
            content.setText(topic.getContent());
            // The created value is shown as given, with no date formatting.
            date.setText(topic.getCreated());
        }

        return convertView;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }
}
