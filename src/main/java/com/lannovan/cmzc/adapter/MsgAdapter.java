package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.Msg;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
	private Context context;
	private List<Msg> msgs;
	private Handler handler;

	public MsgAdapter(Context context, List<Msg> msgs, Handler handler) {
		super();
		this.context = context;
		this.msgs = msgs;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return msgs != null ? msgs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMsg(position);
	}

	public Msg getMsg(int position) {
		return msgs != null ? msgs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View target = LayoutInflater.from(context).inflate(
				R.layout.item_msg_list, parent, false);
		TextView tvDate = (TextView) target.findViewById(R.id.tv_date);
		TextView tvContent = (TextView) target.findViewById(R.id.tv_content);
		TextView unreadMark = (TextView) target
				.findViewById(R.id.unread_msg_mark);
		Button btnDetail = (Button) target.findViewById(R.id.btn_detail);

		final Msg msg = msgs.get(position);
		if (msg != null) {
			tvDate.setText(msg.getDatetime());
			tvContent.setText(msg.getTitle());
			if (msg.getIsRead() == 0) {
				unreadMark.setVisibility(View.VISIBLE);
			} else {
				unreadMark.setVisibility(View.GONE);
			}
			btnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message m = new Message();
					m.what = 1;
					m.obj = msg;
					m.arg1 = position;
					handler.sendMessage(m);
				}
			});
		}
		return target;
	}

	public void setMsgs(List<Msg> msgs) {
		this.msgs = msgs;
		notifyDataSetChanged();
	}
}
