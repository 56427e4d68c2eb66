/*
 * Fills rows of item_purchase_detail_notice_list from a list of News, showing the title and the
 * leading part of the created text. It works like the market notice adapter and differs only in
 * the layout it inflates. setNewsList swaps the list and redraws, and a null list counts as empty.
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

public class PurchaseDetailNoticeAdapter extends BaseAdapter {
    private Context context;

    private List<News> newsList;

    @Override
    public Object getItem(int position) {
        return getNews(position);
    }

    public PurchaseDetailNoticeAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return null != newsList ? newsList.size() : 0;
    }

    public News getNews(int position) {
        // With no list this returns null, and getView then leaves the row's views as they are;
        // with a list, an out-of-range position throws from List.get.
        return null != newsList ? newsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_purchase_detail_notice_list, parent, false);
        }

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);

        News news = this.getNews(position);
        if (null != news) {
            tv_title.setText(news.getTitle());
            // Cuts created to its first 10 characters, or fewer when the string is shorter.
            tv_date.setText(news.getCreated().substring(0, Math.min(10, news.getCreated().length())));
        }

        return view;
    }

    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
        notifyDataSetChanged();
    }
}
