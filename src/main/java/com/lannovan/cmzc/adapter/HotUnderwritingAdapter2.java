/*
 * Lists projects open for underwriting, one HotUnderwritingModel per row. Each row shows the
 * project name, financing amount, subscribed amount and a circular progress view fed with the
 * model's financing progress. Tapping the row opens WebActivity on a detail page built from the
 * project id, and the apply button opens OrgConsultActivity with type 1 and that id. Views are
 * cached in a HotUnderwritingHolder in each row's tag. Both click listeners are created again on
 * every bind so they act on the current model.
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
import com.lannovan.cmzc.act.business.organization.OrgConsultActivity;
import com.lannovan.cmzc.act.common.WebActivity;
import com.lannovan.cmzc.bean.HotUnderwritingModel;
import com.lannovan.cmzc.widget.circleprogressbar.CircleProgressBarView;

import java.util.List;

/**
 * 机构专区投有想要承销的项目列表适配器
 */
public class HotUnderwritingAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and not null-checked; getCount dereferences it directly.
     */
    private List<HotUnderwritingModel> hotUnderwritings;

    class HotUnderwritingHolder {
        LinearLayout itemLayout;
        TextView titleText;
        TextView financingAmountText;
        TextView financingDescText;
        TextView underwritingAmountText;
        TextView underwritingDescText;
        CircleProgressBarView progressView;
        TextView progressDescText;
        Button applyButton;
    }

    public HotUnderwritingAdapter2(Context context, List<HotUnderwritingModel> hotUnderwritings) {
        this.context = context;
        this.hotUnderwritings = hotUnderwritings;
    }

    @Override
    public int getCount() {
        return hotUnderwritings.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer rather than the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HotUnderwritingHolder holder;

        if (convertView == null) {
            holder = new HotUnderwritingHolder();
            // Null parent, so the root's XML layout params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_org_product_list, null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_org_product_list);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title_org_product);
            holder.financingAmountText = (TextView) convertView.findViewById(R.id.tv_financing_amount_org_product);
            holder.financingDescText = (TextView) convertView.findViewById(R.id.tv_financing_des_org_product);
            holder.underwritingAmountText = (TextView) convertView.findViewById(R.id.tv_underwriting_amount_org_product);
            holder.underwritingDescText = (TextView) convertView.findViewById(R.id.tv_underwriting_des_org_product);
            holder.progressView = (CircleProgressBarView) convertView.findViewById(R.id.progress_org_product);
            holder.progressDescText = (TextView) convertView.findViewById(R.id.tv_progress_des_product);
            holder.applyButton = (Button) convertView.findViewById(R.id.btn_org_product);

            convertView.setTag(holder);
        } else {
            holder = (HotUnderwritingHolder) convertView.getTag();
        }

        // Final so the listeners below capture it; each bind captures this position's model, so a
        // reused row opens the item it now shows.
        final HotUnderwritingModel model = hotUnderwritings.get(position);

        // Any exception while binding is printed and swallowed; the row is still returned.
        try {

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebActivity.class);
                    // The page address is a fixed prefix plus the model's cpid, passed under the
                    // extra_weburl key.
                    intent.putExtra("extra_weburl", "http://m.finance.example/Products/Detail?pid=" + model.getCpid());
                    context.startActivity(intent);
                }
            });

            holder.titleText.setText(model.getCpName());

            // Zero or negative amounts show "--". Positive ones are turned into text by
            // concatenation, so they follow the getter's own number formatting.
            if (model.getAmount() > 0) {
                holder.financingAmountText.setText(model.getAmount() + "");
            } else {
                holder.financingAmountText.setText("--");
            }

            holder.financingDescText.setText("融资金额（万元）");


            // Uses the same rule as the financing amount: non-positive becomes "--".
            if (model.getShengouAmount() > 0) {
                holder.underwritingAmountText.setText(model.getShengouAmount() + "");
            } else {
                holder.underwritingAmountText.setText("--");
            }

            holder.underwritingDescText.setText("已申购（万元）");


            // Multiplying by 1.0f only widens the value to float; no scaling is applied, so the
            // view receives the same number.
            holder.progressView.setProgress(model.getRongziJinDu() * 1.0f);

            holder.progressDescText.setText("融资进度");

            holder.applyButton.setText("申请承销");

            holder.applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrgConsultActivity.class);
                    // Extras sent are a fixed type of 1 and the project's cpid.
                    intent.putExtra("type", 1);
                    intent.putExtra("cpid", model.getCpid());
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
