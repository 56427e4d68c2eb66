/*
 * Lists purchase records of a product as rows from item_org_product_detail_list, each with a name,
 * an amount, a time and a fixed right-hand label. An image badge is shown next to the name when
 * isLingTouOrg is 1, unless the adapter was built with mode 1. Every field is written on every
 * bind, with an empty string for missing text, so a recycled row never keeps an earlier record's
 * values.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.OrgProductDetailListModel;
import com.lannovan.cmzc.util.StringUtils;

import java.util.List;

public class OrgProductDetailAdapter extends BaseAdapter {

    private Context context;
    private List<OrgProductDetailListModel> items;
    private int mode = 0;// 1 always hides the lead-investor badge

    /**
     * mode is fixed for the adapter's life; only the value 1 changes behaviour.
     */
    public OrgProductDetailAdapter(Context context, List<OrgProductDetailListModel> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no guard.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        DetailViewHolder holder = null;
        // The record is read before any view work, so a bad position throws before inflation.
        OrgProductDetailListModel model = items.get(position);
        if (view == null) {
            holder = new DetailViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_org_product_detail_list, null);
            holder.name = (TextView) view.findViewById(R.id.tv_name_org_product_detail);
            holder.nameDes = (ImageView) view.findViewById(R.id.iv_name_des_org_product_detail);
            holder.amount = (TextView) view.findViewById(R.id.tv_amount_right_org_product_detail);
            holder.date = (TextView) view.findViewById(R.id.tv_date_org_product_detail);
            holder.desRight = (TextView) view.findViewById(R.id.tv_des_right_org_product_detail);
            view.setTag(holder);
        } else {
            holder = (DetailViewHolder) view.getTag();
        }

        // Empty or missing values are written as "" rather than skipped, which clears text left by
        // a recycled row.
        if (!StringUtils.isEmpty(model.getSname())) {
            holder.name.setText(model.getSname());
        } else {
            holder.name.setText("");
        }

        if (!StringUtils.isEmpty(model.getJpamount())) {
            holder.amount.setText(model.getJpamount());
        } else {
            holder.amount.setText("");
        }

        if (!StringUtils.isEmpty(model.getJptime())) {
            holder.date.setText(model.getJptime());
        } else {
            holder.date.setText("");
        }

        // The badge is set for every row, visible only when isLingTouOrg equals 1 and gone
        // otherwise.
        if(model.getIsLingTouOrg() == 1) {
            holder.nameDes.setVisibility(View.VISIBLE);
        } else {
            holder.nameDes.setVisibility(View.GONE);
        }

        // Runs after the badge check, so mode 1 overrides it: for example, a record with
        // isLingTouOrg 1 in mode 1 still ends with the badge gone.
        if (mode == 1) {
            holder.nameDes.setVisibility(View.GONE);
        }

        holder.desRight.setText("购买（元）");
        return view;
    }

    class DetailViewHolder {
        TextView name;
        TextView amount;
        TextView date;
        TextView desRight;
        ImageView nameDes;
    }
}
