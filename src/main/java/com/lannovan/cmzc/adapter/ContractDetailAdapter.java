/*
 * Lists contract trade entries showing time, price and count text, coloured by an integer state.
 * State 1 uses text_red1, state 2 uses text_green, and any other value uses white. An entry whose
 * count text is empty overrides that colour with the platform white and shows "--". Rows are
 * reused through a ContractHolder kept in each view's tag, and ContractDetail is a plain mutable
 * item filled through its setters.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;

import java.util.List;

public class ContractDetailAdapter extends BaseAdapter {

    /**
     * Mutable row value. getView reads only time, price, countText and state; timestamp and
     * dealTime are not read by this adapter.
     */
    public static class ContractDetail {
        String time;
        String price;

        String countText;

        /**
         * Colour code read by getView: 1 selects red, 2 selects green, any other value white.
         */
        int state;

        long timestamp;
        long dealTime;


        public long getDealTime() {
            return dealTime;
        }

        public void setDealTime(long dealTime) {
            this.dealTime = dealTime;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCountText() {
            return countText;
        }

        public void setCountText(String countText) {
            this.countText = countText;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

    }

    class ContractHolder {
        TextView timeText;
        TextView priceText;
        TextView countText;
    }

    private Context context;
    /**
     * Held by reference and not null-checked, so it must be set before the list asks for a count.
     */
    private List<ContractDetail> items;

    public ContractDetailAdapter(Context context, List<ContractDetail> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ContractDetail at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContractHolder holder;

        if (convertView == null) {
            holder = new ContractHolder();
            // Null parent, so the item layout's root params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contract_detail, null);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.tv_price);
            holder.countText = (TextView) convertView
                    .findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ContractHolder) convertView.getTag();
        }

        // Exceptions during binding are printed and swallowed so a row view is still returned.
        try {

            holder.timeText.setText(items.get(position).getTime());
            holder.priceText.setText(items.get(position).getPrice());

            // Example: state 2 with countText "3" shows "3" in text_green. State 2 with empty
            // countText ends up white with "--", because the empty check below runs after this
            // branch and overwrites both colours.
            if (items.get(position).getState() == 1) {

                holder.countText.setTextColor(context.getResources().getColor(R.color.text_red1));
                holder.priceText.setTextColor(context.getResources().getColor(R.color.text_red1));
            } else if (items.get(position).getState() == 2) {

                holder.countText.setTextColor(context.getResources().getColor(R.color.text_green));
                holder.priceText.setTextColor(context.getResources().getColor(R.color.text_green));

            } else {

                holder.countText.setTextColor(context.getResources().getColor(R.color.white));
                holder.priceText.setTextColor(context.getResources().getColor(R.color.white));
            }

            // TextUtils.isEmpty treats null and "" alike, so either one gives the placeholder.
            if (TextUtils.isEmpty(items.get(position).getCountText())) {

                // Uses the platform android.R.color.white, not the app's R.color.white used in the
                // branch above.
                holder.countText.setTextColor(context.getResources().getColor(android.R.color.white));
                holder.priceText.setTextColor(context.getResources().getColor(android.R.color.white));

                holder.countText.setText("--");

            } else {
                holder.countText.setText(items.get(position).getCountText());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
