/*
 * Builds product rows using a ViewHolder cached in each row's tag, filling title, description,
 * price, period, buyer count, a split yield figure and income type. Two click handlers open
 * WebActivity with an extra_weburl built from the product id: the join button leads to a confirm
 * page, the detail area to a detail page. Unlike the other adapters, the list must be non-null,
 * and getItem returns the position rather than the product.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.bean.ZCB;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {

	private Context context;
	private List<ZCB> products;

	public ProductListAdapter(Context context, List<ZCB> products) {
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, autoboxed to Integer, not the ZCB at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ZCB product = products.get(position);
		ViewHolder holder = null;
		String[] revenue ;
		if (view == null) {
			holder = new ViewHolder();
			// Inflating with a null root leaves the item layout's root layout_ attributes without
			// a parent to resolve against.
			view = LayoutInflater.from(context).inflate(R.layout.item_product, null);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name_pro_item);
			holder.codeText = (TextView) view.findViewById(R.id.tv_code_pro_item);
			holder.typeText = (TextView) view.findViewById(R.id.tv_type_pro_item);
			holder.revenue1Text = (TextView) view.findViewById(R.id.tv_revenue1_pro_item);
			holder.revenue2Text = (TextView) view.findViewById(R.id.tv_revenue2_pro_item);
			holder.priceText = (TextView) view.findViewById(R.id.tv_price_pro_item);
			holder.time1Text = (TextView) view.findViewById(R.id.tv_time1_pro_item);
			holder.time2Text = (TextView) view.findViewById(R.id.tv_time2_pro_item);
			holder.userText = (TextView) view.findViewById(R.id.tv_user_pro_item);
			holder.joinButton = (Button) view.findViewById(R.id.btn_join_pro_item);
			holder.detailLayout = (LinearLayout) view.findViewById(R.id.layout_proitem);
			// The holder is stored as the tag so recycled rows skip these findViewById calls.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Any exception while binding is printed and swallowed; the remaining steps for that row
		// are skipped, so views not yet set keep what a recycled row last showed.
		try {
			if (product != null) {
				holder.nameText.setText("" + product.getTitle());
				if (!TextUtils.isEmpty(product.getDescription())) {
					holder.codeText.setText("(" + product.getDescription() + ")");
				} else {
					holder.codeText.setText("");
				}
			
				holder.priceText.setText("" + product.getPrice());
				holder.time1Text.setText(product.getRedemptionperiod() + "个月");
				holder.userText.setText(product.getPeopleNum() + "人");
				// A new listener replaces the recycled row's one on each bind; it captures this
				// product, so a click uses the current item's id.
				holder.joinButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("extra_weburl", "http://m.shop.example/Invest/Confirm?pid=" + product.getId());
						context.startActivity(intent);
					}
				});
			}
			//收益率 ,分割
			// A space is appended and the text is split on a literal dot. For example, 5.25
			// becomes "5.25 ", giving "5" for the large text and ".25 %" for the small text.
			revenue = (product.getFloatingprofitloss() + " ").split("\\.");
			holder.revenue1Text.setText(revenue[0]);
			holder.revenue2Text.setText("."+revenue[1] + "%");
			
			holder.detailLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("extra_weburl", "http://m.shop.example/Products/Detail?pid=" + product.getId());
					context.startActivity(intent);
				}
			});
			
			holder.typeText.setText(product.getIncometype());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	// 标签容器
	class ViewHolder {
		TextView nameText, codeText, typeText, revenue1Text, revenue2Text, priceText, time1Text, time2Text, userText;
		Button joinButton;
		LinearLayout detailLayout;
	}
}
