/*
 * Binds a list of CommissionListModel rows to list rows using a view holder. getView inflates
 * item_commission_list only when no row is handed in for reuse. It caches the five TextViews in a
 * CommissionHolder stored as the view's tag. On every call it copies the model's title, two amount
 * strings, percent and settlement status into them, writing each field even when the value is
 * empty so a recycled row shows only the current item.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.CommissionListModel;
import com.lannovan.cmzc.util.StringUtils;

import java.util.List;

public class CommissionAdapter extends BaseAdapter {

    /**
     * Caches one row's TextViews so findViewById runs only when a row is first inflated; each
     * inflated row keeps exactly one holder in its tag.
     */
    class CommissionHolder {
        TextView titleText;
        TextView amountLeftText;
        TextView amountMidText;
        TextView amountRightText;
        TextView statusText;
    }

    private Context context;
    /**
     * Held by reference and never null-checked, so getCount and getView need a non-null list.
     */
    private List<CommissionListModel> commissions;

    public CommissionAdapter(Context context, List<CommissionListModel> commissions) {
        this.context = context;
        this.commissions = commissions;
    }

    @Override
    public int getCount() {
        return commissions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the model; code needing the model
        // must index the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommissionHolder holder;

        // The model is read before the recycle check, so an out-of-range position throws before
        // any view work happens.
        final CommissionListModel model = commissions.get(position);

        if (convertView == null) {
            holder = new CommissionHolder();
            // Inflated with a null parent, so the layout root's own layout params from the XML are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_commission_list, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title_commision);
            holder.amountLeftText = (TextView) convertView.findViewById(R.id.tv_amount_left_commission);
            holder.amountMidText = (TextView) convertView.findViewById(R.id.tv_amount_mid_commision);
            holder.amountRightText = (TextView) convertView.findViewById(R.id.tv_amount_right_commssion);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status_commission);

            convertView.setTag(holder);
        } else {
            holder = (CommissionHolder) convertView.getTag();
        }

        // Any exception while binding is printed and swallowed; the row is still returned, with
        // fields set before the failure updated and the rest as the reused view held them.
        try {

            // An empty title, as judged by StringUtils.isEmpty, is written as an empty string
            // rather than skipped, clearing text left from a reused row.
            if (!StringUtils.isEmpty(model.getCpTitle())){
                holder.titleText.setText(model.getCpTitle());
            } else {
                holder.titleText.setText("");
            }

            if (!StringUtils.isEmpty(model.getAmount_SX())) {
                holder.amountLeftText.setText(model.getAmount_SX());
            } else {
                holder.amountLeftText.setText("");
            }

            if (!StringUtils.isEmpty(model.getPercent())) {
                holder.amountMidText.setText(model.getPercent());
            } else {
                holder.amountMidText.setText("");
            }

            if (!StringUtils.isEmpty(model.getAmount_YongJin())) {
                holder.amountRightText.setText(model.getAmount_YongJin());
            } else {
                holder.amountRightText.setText("");
            }

            if (!StringUtils.isEmpty(model.getJieSuanStatus())){
                holder.statusText.setText(model.getJieSuanStatus());
            } else {
                holder.statusText.setText("");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
