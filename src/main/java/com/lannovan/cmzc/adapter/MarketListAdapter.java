/*
 * Lists quotes as rows of item_market_list with name, code, price and a percent change, and
 * colours the price and change by the sign of range. The market list is held by reference and
 * replaced through setMarkets; a null list means no rows.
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

public class MarketListAdapter extends BaseAdapter {
	private Context context;
	private List<Market> markets;

	public MarketListAdapter(Context context, List<Market> markets) {
		super();
		this.context = context;
		this.markets = markets;
	}

	@Override
	public int getCount() {
		return markets != null ? markets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMarket(position);
	}

	public Market getMarket(int position) {
		return markets != null ? markets.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View target = convertView;
		if (target == null) {
			target = LayoutInflater.from(context).inflate(
					R.layout.item_market_list, parent, false);
		}

		TextView tvName = (TextView) target.findViewById(R.id.tv_name);
		TextView tvCode = (TextView) target.findViewById(R.id.tv_code);
		TextView tvPrice = (TextView) target.findViewById(R.id.tv_price);
		TextView tvRange = (TextView) target.findViewById(R.id.tv_range);
		
		Market market = getMarket(position);
		if(market != null) {
			tvName.setText(market.getpName());
			tvCode.setText(market.getpCode());
			tvPrice.setText(String.valueOf(market.getPrice()));
			// range is shown as its float text plus a percent sign, so 1.5 becomes "1.5%" and 2
			// becomes "2.0%".
			tvRange.setText(market.getRange() + "%");
			
			// Red is the default for a positive range, a negative range picks green, and exactly 0
			// picks white; for example, -0.3 gives green. Both views are recoloured whenever a
			// market is bound, so a recycled row does not keep an old colour.
			int color = context.getResources().getColor(R.color.text_red1);
			if(market.getRange() < 0) {
				color = context.getResources().getColor(R.color.text_green);
			} else if(market.getRange() == 0) {
				color = context.getResources().getColor(android.R.color.white);
			}
			tvPrice.setTextColor(color);
			tvRange.setTextColor(color);
		}

		return target;
	}
	
	public void setMarkets(List<Market> markets) {
		this.markets = markets;
		notifyDataSetChanged();
	}

}
