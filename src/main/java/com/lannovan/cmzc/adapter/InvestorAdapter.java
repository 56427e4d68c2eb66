/*
 * Binds Investor items to purchase-detail rows showing avatar, name, the first ten characters of
 * the creation string and the amount. A null list reports no rows, recycled row views are reused,
 * and setInvestors swaps the data and redraws.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.bean.Investor;
import com.lannovan.cmzc.widget.roundimageview.RoundImageView;

import java.util.List;

public class InvestorAdapter extends BaseAdapter {

    private Context context;

    private List<Investor> investors;

    @Override
    public Object getItem(int position) {
        return getInvestor(position);
    }

    public InvestorAdapter(Context context, List<Investor> investors) {
        this.context = context;
        this.investors = investors;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return null != investors ? investors.size() : 0;
    }

    public Investor getInvestor(int position) {
        // Null comes back only for a null list; an out-of-range position still throws from
        // List.get.
        return null != investors ? investors.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflation happens only without a recycled view; the list view attaches the row itself,
        // hence false.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_purchase_detail_investor_list, parent, false);
        }

        RoundImageView riv_head = (RoundImageView) view.findViewById(R.id.riv_head);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        TextView tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        Investor investor = this.getInvestor(position);
        if (null != investor) {
            String useravatar = investor.getUseravatar();
            // Avatar loading goes through the shared application loader with img_user_head as
            // placeholder.
            XJBApplication.getIns().display(useravatar, riv_head, R.mipmap.img_user_head);
            tv_name.setText(investor.getUsername());
            String created = investor.getCreated();
            // Only the leading ten characters of the created string are shown, so any trailing
            // part such as a time is dropped; a shorter string makes substring throw.
            tv_date.setText(created.substring(0, 10));
            tv_amount.setText(investor.getAmount());
        }

        return view;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the rows are rebuilt from the
     * new data.
     */
    public void setInvestors(List<Investor> investors) {
        this.investors = investors;
        notifyDataSetChanged();
    }

}
