/*
 * Feeds a list view with analyst rows, each inflated from one item layout and filled with avatar,
 * name, short description, topic and reply counts and last-published text. getCount and
 * getAnalystAt both read the same analysts field, so a null list gives zero rows and null lookups;
 * setAnalysts swaps that field and asks attached views to redraw.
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
import com.lannovan.cmzc.bean.Analyst;
import com.lannovan.cmzc.widget.roundimageview.RoundImageView;

import java.util.List;

/**
 * 分析师列表数据源适配
 * 
 */
public class AnalystListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference as passed in and may be null, which getCount treats as an empty list.
	 */
	private List<Analyst> analysts;
	public AnalystListAdapter(Context context, List<Analyst> analysts) {
		this.context = context;
		this.analysts = analysts;
	}
	
	@Override
	public int getCount() {
		if(analysts != null) {
			return analysts.size();
		}
		return 0;
	}

	/**
	 * Returns null only when no list is set; a position outside the list still throws from
	 * List.get.
	 */
	public Analyst getAnalystAt(int position) {
		if(analysts != null) {
			return analysts.get(position);
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getAnalystAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; a recycled row is rebound below, so each
		// field must be set again.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.item_analyst_list, parent, false);
		}
		RoundImageView riv_head = (RoundImageView)convertView.findViewById(R.id.riv_head);
		TextView tv_name =(TextView)convertView.findViewById(R.id.tv_name) ;
		TextView tv_intro =(TextView)convertView.findViewById(R.id.tv_intro) ;
		TextView tv_opinion_count =(TextView)convertView.findViewById(R.id.tv_opinion_count) ;
		TextView tv_answer_count =(TextView)convertView.findViewById(R.id.tv_answer_count) ;
		TextView tv_time_last_reply =(TextView)convertView.findViewById(R.id.tv_time_last_reply) ;
		
		Analyst analyst = getAnalystAt(position);
		if(analyst != null){
			XJBApplication.getIns().display(analyst.getAvatar(), riv_head, R.mipmap.image_empty);
			tv_name.setText(analyst.getName());
			tv_intro.setText(analyst.getShortdescription());
			// Concatenation turns the count into text; passing an int straight to setText would
			// pick the resource-id overload.
			tv_opinion_count.setText(analyst.getTopiccount()+"");
			tv_answer_count.setText(analyst.getReplycount()+"");
			tv_time_last_reply.setText(analyst.getLastpublished());
		}
		return convertView;
	}

	public void setAnalysts(List<Analyst> analysts) {
		this.analysts = analysts;
		notifyDataSetChanged();
	}

	

}
