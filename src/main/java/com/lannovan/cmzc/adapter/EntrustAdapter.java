/*
 * Fills search rows with Entrust records: name and code, direction and status labels looked up in
 * ApiConstants arrays, order price and volume, and a shortened order date-time. The list may be
 * null, giving no rows, and setEntrusts replaces it and redraws.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.Entrust;
import com.lannovan.cmzc.ApiConstants;

import java.util.List;

/**
 * 委托单数据源适配
 * 
 */
public class EntrustAdapter extends BaseAdapter {
	private Context context;
	private List<Entrust> entrusts;

	public EntrustAdapter(Context context, List<Entrust> entrusts) {
		this.context = context;
		this.entrusts = entrusts;
	}

	@Override
	public int getCount() {
		if (entrusts != null) {
			return entrusts.size();
		}
		return 0;
	}

	public Entrust getEntrustAt(int position) {
		if (entrusts != null) {
			return entrusts.get(position);
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		return getEntrustAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids do not survive a list replacement.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_business_search_entrust, parent, false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_code = (TextView) convertView.findViewById(R.id.tv_code);
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

		Entrust entrust = getEntrustAt(position);
		if (entrust != null) {
			tv_name.setText(entrust.getpName());
			tv_code.setText(entrust.getpCode());
			// Direction and status are both used as array indexes, so each must be within the
			// bounds of its names array.
			tv_type.setText(ApiConstants.ORDER_DIRECTION_NAMES[entrust
					.getDirection()]);
			tv_status.setText(ApiConstants.ORDER_STATUS_NAMES[entrust
					.getStatus()]);
			tv_price.setText(String.valueOf(entrust.getOrderPrice()));
			tv_count.setText(String.valueOf(entrust.getOrderVolume()));

			// Same trimming as the trade rows: date characters 5 to 9 plus the first five time
			// characters, or an empty field when either string is too short; both must be
			// non-null.
			String date = entrust.getOrderDate();
			String time = entrust.getOrderTime();
			if (date.length() >= 10 && time.length() >= 5) {
				tv_date.setText(date.substring(5, 10) + " "
						+ time.substring(0, 5));
			} else {
				tv_date.setText("");
			}
			// Colour changes only for direction 1 (orange) and 2 (green); other values keep the
			// recycled row's previous colour.
			if (entrust.getDirection() == 1) {
				tv_type.setTextColor(context.getResources().getColor(
						R.color.text_orange));
			} else if (entrust.getDirection() == 2) {
				tv_type.setTextColor(context.getResources().getColor(
						R.color.text_green));
			}
		}
		return convertView;
	}

	public void setEntrusts(List<Entrust> entrusts) {
		this.entrusts = entrusts;
		notifyDataSetChanged();
	}

}
