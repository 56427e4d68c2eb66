/*
 * Renders News items as title and date rows from item_news_list, the same layout and binding that
 * NewsAdapter uses. A null list is reported as zero rows. setNewsList replaces the reference and
 * calls notifyDataSetChanged so the list view refreshes. Each bind finds the two text views anew,
 * without a holder.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.News;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    private Context context;
    private List<News> newsList;

    public NewsListAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        // null is treated as an empty list, so getView is never asked for a row before a list is
        // set.
        return (null == newsList) ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return getNews(position);
    }

    public News getNews(int position) {
        // Returns null while no list is set; otherwise it indexes the list directly, without a
        // bounds check.
        return (null == newsList) ? null : newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent but not attached, so the row gets the parent's layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_list, parent, false);
        }

        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        News news = getNews(position);
        // Binding is skipped for a null element.
        if (news != null) {
            tv_title.setText(news.getTitle());
            // Only the first 16 characters of created are shown, a shorter string whole. A null one
            // throws NullPointerException, which is not caught here.
            tv_date.setText(news.getCreated().substring(0, Math.min(16, news.getCreated().length())));
        }
        return convertView;
    }

    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
        // Triggers the re-query of count and rows after the reference swap; the old list is no
        // longer read.
        notifyDataSetChanged();
    }
}
