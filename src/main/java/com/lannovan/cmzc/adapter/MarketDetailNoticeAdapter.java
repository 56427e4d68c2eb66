/*
 * Binds a list of News items to rows of item_market_detail_notice_list, writing each item's title
 * and a shortened created string into the row. The list is held by reference and swapped through
 * setNewsList, which triggers a redraw. A null list gives zero rows, and getNews returns null for
 * it.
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

public class MarketDetailNoticeAdapter extends BaseAdapter {
	private Context context;
	private List<News> newsList;

	public MarketDetailNoticeAdapter(Context context, List<News> newsList) {
		super();
		this.context = context;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		return newsList != null ? newsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getNews(position);
	}

	public News getNews(int position) {
		return newsList != null ? newsList.get(position) : null;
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
					R.layout.item_market_detail_notice_list, parent, false);
		}

		TextView tvTitle = (TextView) target.findViewById(R.id.tv_title);
		TextView tvDate = (TextView) target.findViewById(R.id.tv_date);

		News data = getNews(position);
		if (data != null) {
			tvTitle.setText(data.getTitle());
			// Keeps at most the first 10 characters of created: a 19-character value shows its
			// first 10, and a 7-character value shows whole.
			tvDate.setText(data.getCreated().substring(0, Math.min(10, data.getCreated().length())));
		}

		return target;
	}

	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
		notifyDataSetChanged();
	}

}
