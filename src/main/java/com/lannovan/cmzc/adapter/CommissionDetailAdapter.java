/*
 * Binds CommissionDetailListModel rows into the item_org_product_detail_list layout with a cached
 * CommissionDetailHolder. Each row shows a name, two amounts and a time from the model, plus two
 * fixed caption labels under the middle and right amounts. Rows are reused through the view tag.
 * Every field is rewritten on each call, and empty model values become empty text.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.CommissionDetailListModel;
import com.lannovan.cmzc.util.StringUtils;

import java.util.List;

public class CommissionDetailAdapter extends BaseAdapter {


    private Context context;
    /**
     * Held by reference and not null-checked; getCount and getView both need it set.
     */
    private List<CommissionDetailListModel> details;

    class CommissionDetailHolder {
        TextView nameText;
        TextView amountMidText;
        TextView amountRightText;
        TextView dateText;
        TextView descMidText;
        TextView descRightText;
    }

    public CommissionDetailAdapter(Context context, List<CommissionDetailListModel> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer rather than the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommissionDetailHolder holder;

        // Fetched before the recycle check, so a bad position fails before any inflation.
        final CommissionDetailListModel model = details.get(position);

        if (convertView == null) {
            holder = new CommissionDetailHolder();
            // A null parent means the layout root's XML layout params are ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_org_product_detail_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_org_product_detail);
            holder.amountMidText = (TextView) convertView.findViewById(R.id.tv_amount_mid_org_product_detail);
            holder.amountRightText = (TextView) convertView.findViewById(R.id.tv_amount_right_org_product_detail);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date_org_product_detail);
            holder.descMidText = (TextView) convertView.findViewById(R.id.tv_des_mid_org_product_detail);
            holder.descRightText = (TextView) convertView.findViewById(R.id.tv_des_right_org_product_detail);
            convertView.setTag(holder);
        } else {
            holder = (CommissionDetailHolder) convertView.getTag();
        }

        // Exceptions are printed and swallowed so the row is always returned, possibly only partly
        // rebound.
        try {
            if (!StringUtils.isEmpty(model.getXingMing())){
                holder.nameText.setText(model.getXingMing());
            } else {
                holder.nameText.setText("");
            }

            if (!StringUtils.isEmpty(model.getJpamount())){
                holder.amountMidText.setText(model.getJpamount());
            } else {
                holder.amountMidText.setText("");
            }

            if (!StringUtils.isEmpty(model.getAmount_YongJin())){
                holder.amountRightText.setText(model.getAmount_YongJin());
            } else {
                holder.amountRightText.setText("");
            }

            if (!StringUtils.isEmpty(model.getJptime())){
                holder.dateText.setText(model.getJptime());
            } else {
                holder.dateText.setText("");
            }

            // These two captions are constant but are still set on every bind; they are the only
            // texts not taken from the model.
            holder.descMidText.setText("购买（元）");
            holder.descRightText.setText("返佣（元）");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;

    }

}
