/*
 * Supplies the order-cancel page with one OrderCancelChoiceView per Entrust, created in code and
 * reused when the list passes it back. Each row gets name, code, direction and status labels from
 * ApiConstants arrays, price, volume and a direction colour. A null list counts as empty, and
 * setEntrusts replaces it and triggers a redraw.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.Entrust;
import com.lannovan.cmzc.ApiConstants;
import com.lannovan.cmzc.widget.choicelistview.OrderCancelChoiceView;

import java.util.List;

/**
 * 撤单页获取委托
 *
 */
public class EntrustCancelAdapter extends BaseAdapter {
    private Context context;
    private List<Entrust> entrusts;

    public EntrustCancelAdapter(Context context, List<Entrust> entrusts) {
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

    /**
     * Returns null only when no list is set; an out-of-range position still throws.
     */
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderCancelChoiceView cancelChoiceView;
        if (convertView == null) {
            cancelChoiceView = new OrderCancelChoiceView(context);
        } else {
            // The cast holds for rows this adapter made, since it only creates
            // OrderCancelChoiceView.
            cancelChoiceView = (OrderCancelChoiceView) convertView;
        }

        Entrust entrust = getEntrustAt(position);
        if (entrust != null) {
            cancelChoiceView.setName(entrust.getpName());
            cancelChoiceView.setCode(entrust.getpCode());
            // Direction and status index their name arrays directly and must be in range.
            cancelChoiceView.setType(ApiConstants.ORDER_DIRECTION_NAMES[entrust.getDirection()]);
            cancelChoiceView.setStatus(ApiConstants.ORDER_STATUS_NAMES[entrust.getStatus()]);
            cancelChoiceView.setPrice(String.valueOf(entrust.getOrderPrice()));
            cancelChoiceView.setCount(String.valueOf(entrust.getOrderVolume()));
            // No colour is set for directions other than 1 and 2, so such rows keep the colour
            // left on the reused view.
            if (entrust.getDirection() == 1) {
                cancelChoiceView.setTypeColor(context.getResources().getColor(R.color.text_orange));
            } else if (entrust.getDirection() == 2) {
                cancelChoiceView.setTypeColor(context.getResources().getColor(R.color.text_green));
            }
        }
        return cancelChoiceView;
    }

    public void setEntrusts(List<Entrust> entrusts) {
        this.entrusts = entrusts;
        notifyDataSetChanged();
    }

}
