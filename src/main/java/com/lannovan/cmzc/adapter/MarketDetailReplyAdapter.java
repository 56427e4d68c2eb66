/*
 * Renders the replies under one topic as rows of item_market_detail_market_sublist, each with
 * avatar, user name, content and a formatted time. MarketDetailTopicAdapter builds one instance
 * per topic row from that topic's reply list and sets it on the row's LinearListView. A null list
 * gives zero rows, and setReplies swaps the reference and redraws.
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
import com.lannovan.cmzc.util.DateUtil;
import com.lannovan.cmzc.widget.roundimageview.RoundImageView;

import java.util.List;

public class MarketDetailReplyAdapter extends BaseAdapter {
	private Context context;
	private List<Reply> replies;

	public MarketDetailReplyAdapter(Context context, List<Reply> replies) {
		super();
		this.context = context;
		this.replies = replies;
	}

	@Override
	public int getCount() {
		return replies != null ? replies.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getReply(position);
	}

	public Reply getReply(int position) {
		return replies != null ? replies.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View target = convertView;
		if (target == null) {
			target = LayoutInflater.from(context).inflate(R.layout.item_market_detail_market_sublist, parent, false);
		}

		RoundImageView img = (RoundImageView) target
				.findViewById(R.id.riv_head);
		TextView tvName = (TextView) target.findViewById(R.id.tv_name);
		TextView tvContent = (TextView) target.findViewById(R.id.tv_content);
		TextView tvDate = (TextView) target.findViewById(R.id.tv_date);

		Reply data = getReply(position);
		if (data != null) {
			// The avatar URL, the target view and R.mipmap.img_user_head go to the
			// application-wide display helper reached through XJBApplication.getIns().
			XJBApplication.getIns().display(data.getUseravatar(), img,
					R.mipmap.img_user_head);
			tvName.setText(data.getUsername());
			tvContent.setText(data.getContent());
			// The raw created value goes through DateUtil.parseTimeIntoTime rather than being
			// shown as stored.
			tvDate.setText(DateUtil.parseTimeIntoTime(data.getCreated()));
		}

		return target;
	}

	public void setReplies(List<Reply> replies) {
		this.replies = replies;
		notifyDataSetChanged();
	}

}
