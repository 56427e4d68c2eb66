/*
 * Fills search rows with Prize records: product name, trade code, purchase amount, winning amount,
 * distributed count and winning count. The list may be null, giving no rows, and setPrizes swaps
 * it in and redraws.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.Prize;

import java.util.List;

/**
 * 摇号JK产品中签查询数据源适配
 *
 */
public class PrizeAdapter extends BaseAdapter {
	private Context context;
	private List<Prize> prizes;

	public PrizeAdapter(Context context, List<Prize> prizes) {
		this.context = context;
		this.prizes = prizes;
	}

	@Override
	public int getCount() {
		if (prizes != null) {
			return prizes.size();
		}
		return 0;
	}

	/**
	 * Null only when no list is set; an out-of-range position still throws.
	 */
	public Prize getPrizeAt(int position) {
		if (prizes != null) {
			return prizes.get(position);
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getPrizeAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is passed only for layout parameters; with false the row is not attached,
		// which an adapter must leave to the list view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_business_search_prize, parent, false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_code = (TextView) convertView.findViewById(R.id.tv_code);
		TextView tv_cash_purchase = (TextView) convertView
				.findViewById(R.id.tv_cash_purchase);
		TextView tv_cash_prize = (TextView) convertView.findViewById(R.id.tv_cash_prize);
		TextView tv_distribute_count = (TextView) convertView
				.findViewById(R.id.tv_distribute_count);
		TextView tv_prize_count = (TextView) convertView.findViewById(R.id.tv_prize_count);

		Prize prize = getPrizeAt(position);
		if (prize != null) {

			tv_name.setText(prize.getpName());
			tv_code.setText(prize.getJyCode());
			// Amounts go to setText as returned, while the two counts pass through String.valueOf
			// so an int count is shown as text rather than taken as a resource id.
			tv_cash_purchase.setText(prize.getJpamount());
			tv_cash_prize.setText(prize.getJpamountForSucess());
			tv_distribute_count.setText(String.valueOf(prize.getNumCount()));
			tv_prize_count.setText(String.valueOf(prize.getZqNum()));
		}

		return convertView;
	}

	public void setPrizes(List<Prize> prizes) {
		this.prizes = prizes;
		notifyDataSetChanged();
	}

}
