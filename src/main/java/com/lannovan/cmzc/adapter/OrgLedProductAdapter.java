/*
 * Binds OrgLedProductModel entries to rows from item_org_product_list, showing the financing
 * amount, the lead investment amount and the lead percentage as progress. The row's button only
 * shows the product status text, coloured by a fixed status-to-drawable chain. Child views are
 * cached in a tagged ProductViewHolder so recycled rows skip the lookups. Every row, whatever its
 * status, opens WebActivity with the product detail page built from the model's pid.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.bean.OrgLedProductModel;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.circleprogressbar.CircleProgressBarView;

import java.util.List;

public class OrgLedProductAdapter extends BaseAdapter {

    private Context context;
    private List<OrgLedProductModel> items;

    public OrgLedProductAdapter(Context context, List<OrgLedProductModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // There is no null guard, so the constructor must receive a non-null list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // The boxed position is returned, not the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ProductViewHolder holder = null;
        // A fresh row is inflated and its children cached in a holder; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            holder = new ProductViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_org_product_list, null);
            holder.layout = (LinearLayout) view.findViewById(R.id.ll_item_org_product_list);
            holder.title = (TextView) view.findViewById(R.id.tv_title_org_product);
            holder.financingAmount = (TextView) view.findViewById(R.id.tv_financing_amount_org_product);
            holder.financingDes = (TextView) view.findViewById(R.id.tv_financing_des_org_product);
            holder.underwritingAmount = (TextView) view.findViewById(R.id.tv_underwriting_amount_org_product);
            holder.underwritingDes = (TextView) view.findViewById(R.id.tv_underwriting_des_org_product);
            holder.progressView = (CircleProgressBarView) view.findViewById(R.id.progress_org_product);
            holder.progressDes = (TextView) view.findViewById(R.id.tv_progress_des_product);
            holder.button = (Button) view.findViewById(R.id.btn_org_product);
            view.setTag(holder);
        } else {
            holder = (ProductViewHolder) view.getTag();
        }
        // Fetched before the try, so an invalid position is not caught. It is final for capture by
        // the row listener.
        final OrgLedProductModel model = items.get(position);
        try {
            holder.title.setText(model.getCpTitle());

            // A non-positive amount or lead amount shows "--" instead of the number.
            if (model.getAmount() > 0) {
                holder.financingAmount.setText("" + model.getAmount());
            } else {
                holder.financingAmount.setText("--");
            }
            holder.financingDes.setText("融资金额（万元）");

            if (model.getLingTouAmount() > 0) {
                holder.underwritingAmount.setText("" + model.getLingTouAmount());
            } else {
                holder.underwritingAmount.setText("--");
            }
            holder.underwritingDes.setText("领投金额（万元）");

            holder.progressDes.setText("领投比例");
            // The lead percentage is widened to float and passed to the progress view unscaled.
            holder.progressView.setProgress(model.getLingTouPercent() * 1f);

            // An empty status leaves both the button text and its background as they were. A
            // non-empty one is shown verbatim, and the background comes from the chain below.
            if (!StringUtils.isEmpty(model.getProdeuctStatus())) {
                holder.button.setText(model.getProdeuctStatus());
                if (model.getProdeuctStatus().equals("待上架")) {
                    holder.button.setBackgroundResource(R.drawable.btn_green_normal);
                } else if (model.getProdeuctStatus().equals("即将开始")) {
                    holder.button.setBackgroundResource(R.drawable.btn_green_normal);
                } else if (model.getProdeuctStatus().equals("立即申购")) {
                    holder.button.setBackgroundResource(R.drawable.btn_orange_normal);
                } else if (model.getProdeuctStatus().equals("申购暂停")) {
                    holder.button.setBackgroundResource(R.drawable.btn_gray_normal);
                } else if (model.getProdeuctStatus().equals("预热中")) {
                    holder.button.setBackgroundResource(R.drawable.btn_yellow_normal);
                } else if (model.getProdeuctStatus().equals("路演中")) {
                    holder.button.setBackgroundResource(R.drawable.btn_yellow_normal);
                } else if (model.getProdeuctStatus().equals("预热结束")) {
                    holder.button.setBackgroundResource(R.drawable.btn_gray_normal);
                } else if (model.getProdeuctStatus().equals("路演结束")) {
                    holder.button.setBackgroundResource(R.drawable.btn_gray_normal);
                } else if (model.getProdeuctStatus().equals("融资已结束")) {
                    // Both financing statuses are matched here: the ended one gets gray and the
                    // ongoing one orange, in addition to the statuses HotUnderwritingAdapter uses.
                    holder.button.setBackgroundResource(R.drawable.btn_gray_normal);
                } else if (model.getProdeuctStatus().equals("融资进行中")) {
                    holder.button.setBackgroundResource(R.drawable.btn_orange_normal);
                } else if (model.getProdeuctStatus().equals("预定结束") || model.getProdeuctStatus().equals("预订结束")) {
                    holder.button.setBackgroundResource(R.drawable.btn_gray_normal);
                } else if (model.getProdeuctStatus().equals("预定中") || model.getProdeuctStatus().equals("预订中")) {
                    holder.button.setBackgroundResource(R.drawable.btn_yellow_normal);
                } else {
                    holder.button.setBackgroundResource(R.drawable.btn_orange_normal);
                }
            }

            // No enabled check is made, so each bind installs a listener and every row is
            // clickable.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, WebActivity.class);
                    // The detail page is addressed only by pid and passed under the key
                    // extra_weburl, which the receiving activity must read under the same name.
                    intent.putExtra("extra_weburl", "http://m.crowdfund.example/Products/Detail?pid=" + model.getPid());
                    context.startActivity(intent);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    class ProductViewHolder {
        LinearLayout layout;
        TextView title;
        TextView financingAmount;
        TextView financingDes;
        TextView underwritingAmount;
        TextView underwritingDes;
        CircleProgressBarView progressView;
        TextView progressDes;
        Button button;
    }
}
