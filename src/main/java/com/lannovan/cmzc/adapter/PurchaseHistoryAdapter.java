/*
 * Supplies rows for a purchase history list backed by Post records, counting a null list as empty.
 * getView only inflates the row layout and binds no Post fields, so every row shows the layout as
 * defined; setPosts replaces the list and redraws.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.Post;

import java.util.List;

/**
 * 理财购买记录数据源适配
 *
 */
public class PurchaseHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<Post> posts;
	public PurchaseHistoryAdapter(Context context, List<Post> posts) {
		this.context = context;
		this.posts = posts;
	}
	
	@Override
	public int getCount() {
		if(posts != null) {
			return posts.size();
		}
		return 0;
	}

	/**
	 * Returns null when no list is set; positions past the end still throw.
	 */
	public Post getPostAt(int position) {
		if(posts != null) {
			return posts.get(position);
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getPostAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_business_purchase_history, parent, false);
		}
		return convertView;
	}
	public void setPosts(List<Post> posts) {
		this.posts = posts;
		notifyDataSetChanged();
	}
	

}
