/*
 * Feeds Coupon items to a list as CouponChoiceView rows, which are built in code rather than
 * inflated. The item at position 0 is drawn as the empty choice, while every later item shows its
 * amount, a fixed title and the first ten characters of its validity date. setCoupons swaps the
 * list and triggers a redraw.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannovan.cmzc.bean.Coupon;
import com.lannovan.cmzc.widget.choicelistview.CouponChoiceView;

import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context context;
    private List<Coupon> coupons;

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can exist before data arrives.
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return getCoupon(position);
    }

    public Coupon getCoupon(int position) {
        // Null only when no list is set; otherwise List.get applies its own bounds check.
        return coupons == null ? null : coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CouponChoiceView view;

        if (convertView == null) {
            view = new CouponChoiceView(context);
        } else {
            view = (CouponChoiceView) convertView;
        }

        Coupon coupon = getCoupon(position);

        if (coupon != null) {
            // Position 0 is rendered as the empty entry whatever that coupon holds, so its fields
            // are not read.
            if (position == 0) {
                view.setEmpty();
            } else {
                view.setValue(coupon.getAmount());
                view.setTitle("提现折扣券");
                // Keeps the leading ten characters, so a value of the form yyyy-MM-dd HH:mm:ss
                // shows as yyyy-MM-dd; the date must be non-null and at least ten characters long.
                view.setDate(coupon.getValiditydate().substring(0, 10));
            }
        }

        return view;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }
}
