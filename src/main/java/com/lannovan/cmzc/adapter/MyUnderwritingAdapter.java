/*
 * Binds MyUnderwritingModel entries to the same item_org_product_list row layout that the product
 * adapters use. Each row shows the planned underwriting amount, the amount actually underwritten,
 * and their ratio times 100 as progress. On every bind the row's button gets a fixed share label
 * and a listener. When pressed, that listener builds a JSON object with a title, text, picture and
 * link and posts it as a ShareEvent on the default EventBus, so the sharing itself is left to that
 * event's subscriber. A tap elsewhere on the row opens OrgProductDetailActivity with type 1 and
 * the model's zid.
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
import com.lannovan.cmzc.bean.MyUnderwritingModel;
import com.lannovan.cmzc.bean.event.ShareEvent;
import com.lannovan.cmzc.widget.circleprogressbar.CircleProgressBarView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUnderwritingAdapter extends BaseAdapter {

    private Context context;
    private List<MyUnderwritingModel> items;

    public MyUnderwritingAdapter(Context context, List<MyUnderwritingModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // There is no null guard, so the list passed to the constructor must be non-null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final  int position, View view, ViewGroup viewGroup) {
        ProductViewHolder holder = null;
        // The first bind of a row inflates it and caches its children in a tagged holder; later
        // binds of a recycled row reuse that holder.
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
        // final so both anonymous listeners below capture the model of this bind, not of a later
        // one.
        final MyUnderwritingModel model = items.get(position);
        // Exceptions during binding are printed and swallowed, and the partly bound row is still
        // returned.
        try {
            holder.title.setText(model.getCpName());

            // Amount_CX fills the first amount field and Amount_SX the second. A zero or negative
            // value in either shows "--".
            if (model.getAmount_CX() > 0) {
                holder.financingAmount.setText("" + model.getAmount_CX());
            } else {
                holder.financingAmount.setText("--");
            }
            holder.financingDes.setText("承销金额（万元）");

            if (model.getAmount_SX() > 0) {
                holder.underwritingAmount.setText("" + model.getAmount_SX());
            } else {
                holder.underwritingAmount.setText("--");
            }
            holder.underwritingDes.setText("实际承销（万元）");

            holder.progressDes.setText("承销进度");
            // Zero when Amount_CX is zero, so the division below never has a zero denominator.
            if (model.getAmount_CX() != 0) {
                holder.progressView.setProgress(model.getAmount_SX() / model.getAmount_CX() * 100);
            } else {
                holder.progressView.setProgress(0);
            }

            holder.button.setText("分享");

            // A new listener is set on every bind and replaces the one left on a recycled view, so
            // the shared content matches the row currently shown.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject object = new JSONObject();
                    try {
                        // Each value is built by string concatenation, so a null getter result
                        // appears as the text "null" rather than throwing.
                        object.put("share_title", model.getLingTouOrgName() + "向您推荐" + model.getCpName());
                        object.put("share_content", "本产品由" + model.getLingTouOrgName() + "领投，预期收益" + model.getYq_nlv() + "%");
                        object.put("share_pic", "http://m.crowdfund.example/" + model.getCpPic());
                        object.put("share_url", "http://m.crowdfund.example/Products/Detail?pid=" + model.getCpId() + "&cxid=" + model.getZid());
                        // The event carries the JSON serialized to a string. Posting hands it to
                        // the bus and returns without any result.
                        ShareEvent shareEvent = new ShareEvent(object.toString(), 0);
                        EventBus.getDefault().post(shareEvent);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Unlike HotUnderwritingAdapter, there is no enabled check, so every row opens the
            // underwriting detail by its zid.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrgProductDetailActivity.class);
                    intent.putExtra("type", 1);// 转到承销详情
                    intent.putExtra("zid", model.getZid());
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
