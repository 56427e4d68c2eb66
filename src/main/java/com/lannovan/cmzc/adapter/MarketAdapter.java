/*
 * Shows market quotes, one Market per row, with name, price, percentage range and change. The sign
 * of the change picks a single colour applied to price, range and change together: positive gives
 * text_red1, zero gives text_black, and negative gives text_green. setMarkets swaps the list and
 * triggers a redraw.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.Market;

import java.util.List;

public class MarketAdapter extends BaseAdapter {

    private Context context;
    private List<Market> markets;


    public MarketAdapter(Context context, List<Market> markets) {
        this.context = context;
        this.markets = markets;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return markets == null ? 0 : markets.size();
    }

    @Override
    public Object getItem(int position) {
        return getMarket(position);
    }

    public Market getMarket(int position) {
        // Null only when no list is set; getView skips binding in that case.
        return markets == null ? null : markets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with the parent and attachToRoot false; no holder is cached, so views are
            // looked up on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_market, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView price = (TextView) convertView.findViewById(R.id.tv_price);
        TextView range = (TextView) convertView.findViewById(R.id.tv_range);
        TextView change = (TextView) convertView.findViewById(R.id.tv_change);

        Market market = getMarket(position);

        if (market != null) {

            name.setText(market.getpName());
            price.setText(String.valueOf(market.getPrice()));
            // Appends a percent sign to the raw range, so a range of 1.25 shows "1.25%".
            range.setText(market.getRange() + "%");
            change.setText(String.valueOf(market.getChange()));

            int color;
            // Example: a change of -0.3 makes all three fields text_green, and a change of exactly
            // 0 makes them text_black.
            if (market.getChange() > 0) {
                color = context.getResources().getColor(R.color.text_red1);
            } else if (market.getChange() == 0) {
                color = context.getResources().getColor(R.color.text_black);
            } else {
                color = context.getResources().getColor(R.color.text_green);
            }
            price.setTextColor(color);
            range.setTextColor(color);
            change.setTextColor(color);


        }

        return convertView;
    }

    public void setMarkets(List<Market> markets) {
        this.markets = markets;
        notifyDataSetChanged();
    }
}
