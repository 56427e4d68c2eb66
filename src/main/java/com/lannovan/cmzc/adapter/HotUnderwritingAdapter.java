/*
 * Binds a list of HotUnderwritingModel entries to rows inflated from item_org_product_list, one
 * row per list element. getView inflates a row only when no recycled view is passed in. It caches
 * that row's child views in a ProductViewHolder stored as the view's tag, then fills the title,
 * two amounts, a circular progress value and a status button from the model. A row whose model has
 * a non-zero cpIsEnable opens OrgProductDetailActivity with type 0 and the product's cpid. A row
 * with cpIsEnable 0 has its click listener cleared.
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
import com.lannovan.cmzc.act.business.organization.OrgProductDetailActivity;
import com.lannovan.cmzc.bean.HotUnderwritingModel;
import com.lannovan.cmzc.util.StringUtils;
import com.lannovan.cmzc.widget.circleprogressbar.CircleProgressBarView;

import java.util.List;

public class HotUnderwritingAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference as passed in. getCount and getView read it directly on every call, so it
     * must be non-null and must not shrink below a position the widget is still drawing.
     */
    private List<HotUnderwritingModel> items;

    public HotUnderwritingAdapter(Context context, List<HotUnderwritingModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // There is no null guard here, so a null list throws as soon as the widget asks for the
        // count.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the model, so a caller that needs the model must index
        // items itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ProductViewHolder holder = null;
        // A null view means there is no row to recycle. The row is inflated and each child is
        // looked up once, and the holder is tagged on the view so later reuse skips findViewById.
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
            // A recycled row carries the holder that was tagged on it when it was inflated in the
            // branch above.
            holder = (ProductViewHolder) view.getTag();
        }
        // Read outside the try, so a position past the end of the list is not caught. It is final
        // so the click listener below can capture it.
        final HotUnderwritingModel model = items.get(position);
        // Any exception while binding is printed and swallowed. The row is still returned, with
        // only the fields set before the failure updated.
        try {
            holder.title.setText(model.getCpName());

            // A zero or negative amount shows the placeholder "--" instead of a number; the same
            // rule applies to the subscribed amount below.
            if (model.getAmount() > 0) {
                holder.financingAmount.setText("" + model.getAmount());
            } else {
                holder.financingAmount.setText("--");
            }
            holder.financingDes.setText("融资金额（万元）");

            if (model.getShengouAmount() > 0) {
                holder.underwritingAmount.setText("" + model.getShengouAmount());
            } else {
                holder.underwritingAmount.setText("--");
            }
            holder.underwritingDes.setText("已申购（万元）");

            holder.progressDes.setText("申购进度");
            // The multiplication by 1f only widens rongziJinDu to float; the value reaches the
            // progress view unscaled.
            holder.progressView.setProgress(model.getRongziJinDu() * 1f);

            // An empty status text skips both the button text and its background. A non-empty text
            // is shown as is, and the chain below only chooses the background drawable, with
            // orange for any text it does not list.
            if (!StringUtils.isEmpty(model.getCpStatusText())) {
                holder.button.setText(model.getCpStatusText());
                if (model.getCpStatusText().equals("待审核")) {
                    holder.button.setBackgroundResource(R.drawable.btn_yellow_light_normal);
                } else if (model.getCpStatusText().equals("审核中")) {
                    holder.button.setBackgroundResource(R.drawable.btn_green_normal);
                } else if (model.getCpStatusText().equals("审核未通过")) {
                    holder.button.setBackgroundResource(R.drawable.btn_gray_normal);
                } else if (model.getCpStatusText().equals("交易结束")) {
                    holder.button.setBackgroundResource(R.drawable.btn_gray_normal);
                } else if (model.getCpStatusText().equals("待上架")) {
                    holder.button.setBackgroundResource(R.drawable.btn_green_normal);
                } else if (model.getCpStatusText().equals("即将开始")) {
                    holder.button.setBackgroundResource(R.drawable.btn_green_normal);
                } else if (model.getCpStatusText().equals("立即申购")) {
                    holder.button.setBackgroundResource(R.drawable.btn_orange_normal);
                } else if (model.getCpStatusText().equals("申购暂停")) {
                    holder.button.setBackgroundResource(R.drawable.btn_gray_normal);
                } else if (model.getCpStatusText().equals("预热中") || model.getCpStatusText().equals("预定中") || model.getCpStatusText().equals("预订中")) {
                    holder.button.setBackgroundResource(R.drawable.btn_yellow_normal);
                } else if (model.getCpStatusText().equals("路演中")) {
                    holder.button.setBackgroundResource(R.drawable.btn_yellow_normal);
                } else if (model.getCpStatusText().equals("预热结束") || model.getCpStatusText().equals("预定结束") || model.getCpStatusText().equals("预订结束")) {
                    holder.button.setBackgroundResource(R.drawable.btn_gray_normal);
                } else if (model.getCpStatusText().equals("路演结束")) {
                    holder.button.setBackgroundResource(R.drawable.btn_gray_normal);
                } else {
                    holder.button.setBackgroundResource(R.drawable.btn_orange_normal);
                }
            }

            // The listener is removed explicitly because this view may be recycled from an enabled
            // row, and would otherwise keep that row's click handler and open the wrong product.
            if (model.getCpIsEnable() == 0) {
                holder.layout.setOnClickListener(null);
            } else {


                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // type 0 selects the product view of the detail screen, with pid as the
                        // id. MyUnderwritingAdapter opens the same activity with type 1 and a zid
                        // instead.
                        Intent intent = new Intent(context, OrgProductDetailActivity.class);
                        intent.putExtra("type", 0);// 转到产品详情
                        intent.putExtra("pid", model.getCpid());
                        context.startActivity(intent);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Child views of one inflated row. They are found once and reused for every later binding of
     * that row.
     */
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
