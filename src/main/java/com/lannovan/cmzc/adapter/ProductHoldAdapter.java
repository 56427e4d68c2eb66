/*
 * Fills holding rows with each position's name, code, formatted market value, share count,
 * floating profit and its percentage, cost price and current price. All eight text views then take
 * one colour chosen by comparing current price with cost price: red above, black equal, green
 * below. The list may be null and is replaced through setHolds, which redraws.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.ProductHold;
import com.lannovan.cmzc.util.StringUtils;

import java.util.List;

/**
 * 持仓
 *
 */
public class ProductHoldAdapter extends BaseAdapter {

	private Context context;
	private List<ProductHold> holds;

	public ProductHoldAdapter(Context context, List<ProductHold> holds) {
		this.context = context;
		this.holds = holds;
	}

	@Override
	public int getCount() {
		if (holds != null) {
			return holds.size();
		}
		return 0;
	}

	public ProductHold getHoldAt(int position) {
		if (holds != null) {
			return holds.get(position);
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getHoldAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_business_hold, parent, false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_code = (TextView) convertView.findViewById(R.id.tv_code);
		TextView tv_hold_amount = (TextView) convertView
				.findViewById(R.id.tv_hold_amount);
		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
		TextView tv_profit = (TextView) convertView.findViewById(R.id.tv_profit);
		TextView tv_profit_percent = (TextView) convertView
				.findViewById(R.id.tv_profit_percent);
		TextView tv_old_price = (TextView) convertView
				.findViewById(R.id.tv_old_price);
		TextView tv_now_price = (TextView) convertView
				.findViewById(R.id.tv_now_price);

		ProductHold hold = getHoldAt(position);
		// Assigned only when a hold exists and used only inside that branch.
		int textColor;
		if (hold != null) {

			tv_name.setText(hold.getpName());
			tv_code.setText(hold.getpCode());

			// Market value goes through StringUtils.formatAmount first; String.valueOf then turns
			// its result into text.
			tv_hold_amount.setText(String.valueOf(StringUtils.formatAmount(hold
					.getMarketValue())));

			// Unit and percent suffixes are added by string concatenation, so the numbers appear
			// as their getters format them.
			tv_count.setText(hold.getEquity() + "份");
			tv_profit.setText(String.valueOf(hold.getFloatingProfitLoss()));
			tv_profit_percent.setText(hold.getProportionProfitLoss() + "%");
			tv_old_price.setText(String.valueOf(hold.getCostPrice()));
			tv_now_price.setText(String.valueOf(hold.getPrice()));
			// 红绿字表涨跌
			if (hold.getPrice() > hold.getCostPrice()) {
				textColor = context.getResources().getColor(R.color.text_red);
			} else if (hold.getPrice() == hold.getCostPrice()) {
				textColor = context.getResources().getColor(R.color.text_black);
			} else {
				textColor = context.getResources().getColor(R.color.text_green);
			}
			// Every text view is recoloured on each bind, so a recycled row with a hold never
			// keeps the previous hold's colour.
			tv_name.setTextColor(textColor);
			tv_code.setTextColor(textColor);
			tv_hold_amount.setTextColor(textColor);
			tv_count.setTextColor(textColor);
			tv_profit.setTextColor(textColor);
			tv_profit_percent.setTextColor(textColor);
			tv_old_price.setTextColor(textColor);
			tv_now_price.setTextColor(textColor);
		}

		return convertView;
	}

	public void setHolds(List<ProductHold> holds) {
		this.holds = holds;
		notifyDataSetChanged();
	}

}
