/*
 * Fills trade search rows with executed orders: product name and code, direction label, price,
 * volume and a shortened date-time. Direction picks both the label, by indexing
 * ApiConstants.ORDER_DIRECTION_NAMES, and the label colour. The order list may be null, which
 * shows no rows, and setDealOrders swaps it and redraws.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.DealOrder;
import com.lannovan.cmzc.ApiConstants;

import java.util.List;

/**
 * 交易订单数据源适配
 *
 */
public class DealOrderAdapter extends BaseAdapter {
    private Context context;
    private List<DealOrder> dealOrders;

    public DealOrderAdapter(Context context, List<DealOrder> dealOrders) {
        this.context = context;
        this.dealOrders = dealOrders;
    }

    @Override
    public int getCount() {
        if (dealOrders != null) {
            return dealOrders.size();
        }
        return 0;
    }

    /**
     * Null only when no list is set; positions outside the list still throw.
     */
    public DealOrder getDealOrderAt(int position) {
        if (dealOrders != null) {
            return dealOrders.get(position);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getDealOrderAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_business_search_deal, parent, false);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_code = (TextView) convertView.findViewById(R.id.tv_code);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
        TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

        DealOrder dealOrder = getDealOrderAt(position);
        if (dealOrder != null) {
            tv_name.setText(dealOrder.getpName());
            tv_code.setText(dealOrder.getpCode());
            // The direction value is used directly as an array index, so it must lie within
            // ORDER_DIRECTION_NAMES.
            tv_type.setText(ApiConstants.ORDER_DIRECTION_NAMES[dealOrder.getDirection()]);
            tv_price.setText(String.valueOf(dealOrder.getPrice()));
            tv_count.setText(String.valueOf(dealOrder.getVolume()));

            // Both strings must be non-null, since their lengths are read next.
            String date = dealOrder.getContractDate();
            String time = dealOrder.getContractTime();
            // Shows characters 5 to 9 of the date and the first five of the time; for a date
            // shaped yyyy-MM-dd and a time HH:mm:ss this gives MM-dd HH:mm. Shorter strings blank
            // the field instead of throwing.
            if (date.length() >= 10 && time.length() >= 5) {
                tv_date.setText(date.substring(5, 10) + " "
                        + time.substring(0, 5));
            } else {
                tv_date.setText("");
            }
            // Only directions 1 and 2 set a colour; any other value leaves whatever colour the
            // recycled row last had.
            if (dealOrder.getDirection() == 1) {
                tv_type.setTextColor(context.getResources().getColor(
                        R.color.text_orange));
            } else if (dealOrder.getDirection() == 2) {
                tv_type.setTextColor(context.getResources().getColor(
                        R.color.text_green));
            }
        }
        return convertView;
    }

    public void setDealOrders(List<DealOrder> dealOrders) {
        this.dealOrders = dealOrders;
        notifyDataSetChanged();
    }

}
