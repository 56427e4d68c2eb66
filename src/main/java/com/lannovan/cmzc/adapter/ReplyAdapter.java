/*
 * Binds Reply items to comment sub-list rows, each showing the avatar, name, content and formatted
 * creation time. TopicReplyAdapter nests it inside each topic row. A null list reports no rows,
 * recycled views are reused, and setReplies swaps the data and redraws.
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

public class ReplyAdapter extends BaseAdapter {

    private Context context;

    private List<Reply> replies;

    @Override
    public Object getItem(int position) {
        return getReply(position);
    }

    public ReplyAdapter(Context context, List<Reply> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return null != replies ? replies.size() : 0;
    }

    public Reply getReply(int position) {
        // Null is returned only for a null list; an out-of-range position still throws from
        // List.get.
        return null != replies ? replies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflation happens only when no recycled row is offered; the parent attaches the row
        // itself.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_purchase_detail_comment_sublist, parent, false);
        }

        RoundImageView riv_head = (RoundImageView) view.findViewById(R.id.riv_head);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);

        Reply reply = getReply(position);
        if (null != reply) {
            String useravatar = reply.getUseravatar();
            // The shared application loader shows img_user_head until the avatar is loaded.
            XJBApplication.getIns().display(useravatar, riv_head, R.mipmap.img_user_head);
            String username = reply.getUsername();
            tv_name.setText(username);
            String content = reply.getContent();
            tv_content.setText(content);
            String created = reply.getCreated();
            // The raw created string is reformatted by DateUtil before display.
            tv_date.setText(DateUtil.parseTimeIntoTime(created));
        }

        return view;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the nested list rebinds.
     */
    public void setReplies(List<Reply> replies) {
        this.replies = replies;
        notifyDataSetChanged();
    }
}
