/*
 * Shows the replies under one analyst question, one TextView row each, with the replier's name in
 * bold orange, a full-width colon, then the reply text. The list is held as given, may be null,
 * and is replaced through setReplies, which triggers a redraw.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.Reply;

import java.util.List;

/**
 * 获取分析师的问答列表中某项的评论列表
 */
public class AnalystReplyAdapter extends BaseAdapter {
	private Context context;
	private List<Reply> replies;

	public AnalystReplyAdapter(Context context, List<Reply> replies) {
		this.context = context;
		this.replies = replies;
	}

	@Override
	public int getCount() {
		if (replies != null) {
			return replies.size();
		}
		return 0;
	}

	public Reply getReplyAt(int position) {
		if (replies != null) {
			return replies.get(position);
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getReplyAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_analyst_qa_reply_list, parent, false);
		}
		// The inflated layout's root is used directly as the TextView, so that layout must have a
		// TextView as its root.
		TextView tv_content = (TextView) convertView;
		Reply reply = getReplyAt(position);
		if (reply != null) {
			String content = "<font color='#ff6400'><b>"+reply.getUsername()+"</b></font>：";
			// Reply content is appended without escaping, so any tags in it are interpreted by
			// Html.fromHtml along with the name markup.
			content = content+reply.getContent();
			tv_content.setText(Html.fromHtml(content));
		}
		return convertView;
	}

	public void setReplies(List<Reply> replies) {
		this.replies = replies;
		notifyDataSetChanged();
	}

}
