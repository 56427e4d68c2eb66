/*
 * Renders product cards for a purchase list. Each card shows the status, picture, a five-slot star
 * rating split across two texts, descriptive fields, the integer part of the income and the
 * amounts. It also has an optional live-stream icon, a purchase button whose text, background and
 * click depend on subscription state and status, and either a countdown clock or a status text.
 * The live icon, the purchase button and the whole card each open WebActivity, passing the target
 * URL in the "extra_weburl" extra. hideGrayLine both hides the divider and stops the whole-card
 * click listener from being attached.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.bean.Product;
import com.lannovan.cmzc.util.DateUtil;
import com.lannovan.cmzc.widget.customclocktext.CustomDigitalClock;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private Context context;

    private List<Product> products;
    /**
     * One flag controls two behaviours: divider visibility and whether getView sets the whole-card
     * click listener.
     */
    private boolean hideGrayLine;

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    public ProductAdapter(Context context, List<Product> products, boolean hideGrayLine) {
        this.context = context;
        this.products = products;
        this.hideGrayLine = hideGrayLine;
    }

    @Override
    public int getCount() {
        return null != products ? products.size() : 0;
    }

    public Product getProduct(int position) {
        return null != products ? products.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_purchase_list, parent, false);
        }

        TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        TextView tv_growth_value1 = (TextView) view.findViewById(R.id.tv_growth_value1);
        TextView tv_growth_value2 = (TextView) view.findViewById(R.id.tv_growth_value2);
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        TextView tv_position = (TextView) view.findViewById(R.id.tv_position);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_code = (TextView) view.findViewById(R.id.tv_code);
        TextView tv_intro = (TextView) view.findViewById(R.id.tv_intro);
        TextView tv_income = (TextView) view.findViewById(R.id.tv_income);
        TextView tv_deadline = (TextView) view.findViewById(R.id.tv_deadline);
        TextView tv_target_amount = (TextView) view.findViewById(R.id.tv_target_amount);
        TextView tv_current_amount = (TextView) view.findViewById(R.id.tv_current_amount);
        TextView tv_leadinvestor = (TextView) view.findViewById(R.id.tv_leadinvestor);
        Button btn_purchase = (Button) view.findViewById(R.id.btn_purchase);
        CustomDigitalClock cdc_deadline = (CustomDigitalClock) view.findViewById(R.id.cdc_deadline);
        TextView tv_clock_status = (TextView) view.findViewById(R.id.tv_clock_status);
        View v_gray_line = view.findViewById(R.id.v_gray_line);
        final ImageView iv_live = (ImageView) view.findViewById(R.id.iv_live);

        // Visibility is set on every bind, so recycled rows follow the current flag.
        int visibility = hideGrayLine ? View.GONE : View.VISIBLE;
        v_gray_line.setVisibility(visibility);

        // Declared final so the click listeners below can capture the product bound to this row.
        final Product product = this.getProduct(position);
        if (null != product) {
            // 产品状态标签
            String status = product.getStatus();
            tv_status.setText(status);

            // 产品图片
            String picture = product.getPicture();
            XJBApplication.getIns().display(picture, iv_pic, R.mipmap.image_empty);

            // 设置产品标签星级
            tv_growth_value1.setText(buildStars(product.getGrowthvalue()));
            tv_growth_value2.setText(buildStars(5 - product.getGrowthvalue()));

            // 设置产品类型、位置、产品名称、产品代码、描述
            tv_type.setText(product.getTypename());
            tv_position.setText(product.getPosition());
            tv_title.setText(product.getTitle());
            tv_code.setText("(" + product.getJyCode() + ")");
            tv_intro.setText(product.getDescription());

            // 设置年化收益率、预计期限、认购目标、当前认购
            String income = product.getIncome();
            // The dot is escaped because split takes a regex; "8.50" shows as "8", and a value
            // with no dot is shown whole.
            String[] split = income.split("\\.");
            tv_income.setText(split[0]);
            tv_deadline.setText(product.getDeadline() + "可转让");
            tv_target_amount.setText(product.getTargetamount());
            String currentamount = product.getCurrentamount();
            // A current amount equal to the exact string "0份" is shown as "--"; any other value is
            // shown unchanged.
            if ("0份".equals(currentamount)) {
                tv_current_amount.setText("--");
            } else {
                tv_current_amount.setText(currentamount);
            }
            tv_leadinvestor.setText(product.getLeadinvestorname());

            // 设置产品直播
            long liveId = product.getLiveID();
            // A positive live id shows the icon; otherwise it is set GONE so a recycled row does
            // not keep an icon from another product.
            if (liveId > 0) {
                iv_live.setVisibility(View.VISIBLE);
                iv_live.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The live URL is read from the product when the icon is clicked, not when
                        // the row is bound.
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("extra_weburl", product.getLiveUrl());
                        context.startActivity(intent);
                    }
                });
            } else {
                iv_live.setVisibility(View.GONE);
            }

            // 设置按钮是否可以点击
            String prdstatus = product.getStatus();
            // Subscribable products get the orange button, whose click opens the confirm page with
            // the product id appended to the URL.
            if (product.isCansubscribe()) {
                btn_purchase.setText("申购");
                btn_purchase.setBackgroundResource(R.drawable.btn_orange);
                btn_purchase.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("extra_weburl", "http://m.invest.example/Invest/Confirm?pid=" + product.getId());
                        context.startActivity(intent);
                    }
                });
            } else {
                btn_purchase.setText(product.getStatus());
                // The listener is cleared so a recycled button does not keep a click handler set
                // for a previously bound product.
                btn_purchase.setOnClickListener(null);
                // A status containing 中 gets the yellow normal background; any other
                // non-subscribable status gets the disabled orange one.
                boolean isNormal = prdstatus.contains("中");
                if (isNormal) {
                    btn_purchase.setBackgroundResource(R.drawable.btn_yellow_normal);
                } else {
                    btn_purchase.setBackgroundResource(R.drawable.btn_orange_disabled);
                }
            }

            // 显示时间控件
            String endtime = product.getEndtime();
            // A status containing 结束 replaces the countdown with the status text.
            if (prdstatus.contains("结束")) {
                tv_clock_status.setText(prdstatus);
                tv_clock_status.setVisibility(View.VISIBLE);
                cdc_deadline.setVisibility(View.GONE);
            } else {
                // When endtime is empty, neither the clock nor the status text changes visibility
                // in this bind.
                if (!TextUtils.isEmpty(endtime)) {
                    tv_clock_status.setVisibility(View.GONE);
                    cdc_deadline.setVisibility(View.VISIBLE);
                    // The countdown's end point is whatever long DateUtil.parseTimeIntoLong
                    // derives from the endtime string.
                    cdc_deadline.setEndTime(DateUtil.parseTimeIntoLong(endtime));
                }
            }
        }

        // With hideGrayLine set, this call attaches no card click listener.
        if (!hideGrayLine) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The intent is built with the application context but started through the
                    // adapter's context.
                    Intent intent = new Intent(context.getApplicationContext(), WebActivity.class);
                    intent.putExtra("extra_weburl", "http://m.invest.example/Products/Detail?pid=" + product.getId());
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    /**
     * Appends one "A" per count, so zero or a negative count gives an empty string; for example, 2
     * gives "AA".
     */
    private String buildStars(int num) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < num; i++) {
            buffer.append("A");
        }

        return buffer.toString();
    }

}
