/*
 * Lists ZCB products with title, description, price, a split floating profit or loss figure,
 * income type, redemption period and people count. Price and profit go through a two-decimal
 * DecimalFormat. The profit string is cut at the decimal point so its whole and fraction parts
 * land in separate TextViews. setZcbs replaces the list and triggers a redraw.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.bean.ZCB;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ZcbAdapter extends BaseAdapter {

    private Context context;
    private List<ZCB> zcbs;

    /**
     * Built with US symbols so the decimal separator is always '.', which the split on "\\." below
     * relies on; a default-locale format could use a comma.
     */
    private DecimalFormat twoDecimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    private DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    private DecimalFormat flexibleFormat = new DecimalFormat("0.##");

    public ZcbAdapter(Context context, List<ZCB> zcbs) {
        this.context = context;
        this.zcbs = zcbs;
    }

    @Override
    public int getCount() {
        // A null list means zero rows.
        return zcbs == null ? 0 : zcbs.size();
    }

    @Override
    public Object getItem(int position) {
        return getZcb(position);
    }

    public ZCB getZcb(int position) {
        return zcbs == null ? null : zcbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // No holder is cached; the eight views are looked up again on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_zcb, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView desc = (TextView) convertView.findViewById(R.id.tv_desc);
        TextView yesjz = (TextView) convertView.findViewById(R.id.tv_yes_jz);
        TextView profitWhole = (TextView) convertView.findViewById(R.id.tv_sy_num1);
        TextView profitFraction = (TextView) convertView.findViewById(R.id.tv_sy_num2);
        TextView incometype = (TextView) convertView.findViewById(R.id.tv_incometype);
        TextView month = (TextView) convertView.findViewById(R.id.tv_month);
        TextView people = (TextView) convertView.findViewById(R.id.tv_people);

        ZCB zcb = getZcb(position);

        if (zcb != null) {
            title.setText(zcb.getTitle());

            desc.setText(zcb.getDescription());
            yesjz.setText(twoDecimalFormat.format(zcb.getPrice()));
            // Example: a profit of 3.5 formats to "3.50", so this field shows "3" and the next
            // shows ".50%+". A profit of -0.25 gives "-0" and ".25%+".
            profitWhole.setText(twoDecimalFormat.format(zcb.getFloatingprofitloss()).split("\\.")[0]);
            profitFraction.setText("." + twoDecimalFormat.format(zcb.getFloatingprofitloss()).split("\\.")[1] + "%+");
            incometype.setText(zcb.getIncometype());
            // Concatenating with "" turns the period into text with no formatting.
            month.setText(zcb.getRedemptionperiod() + "");
            people.setText(String.valueOf(zcb.getPeopleNum()));


        }



        return convertView;
    }

    /**
     * Replaces the list by reference and calls notifyDataSetChanged so the list asks for counts
     * and rows again.
     */
    public void setZcbs(List<ZCB> zcbs) {
        this.zcbs = zcbs;
        notifyDataSetChanged();
    }
}
