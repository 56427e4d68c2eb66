/*
 * Shows help entries as expandable question and answer rows. Each entry is one string holding the
 * question and the answer separated by the "##qa##" marker. getView splits the entry, fills the
 * question and answer views, and wires a click on the question that toggles the answer layout
 * between VISIBLE and GONE.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;

public class HelpQaAdapter extends BaseAdapter {

    private Context context;
    private String[] helpItems;

    public HelpQaAdapter(Context context, String[] helpItems) {
        this.context = context;
        this.helpItems = helpItems;
    }

    @Override
    public int getCount() {
        // A null array means no rows.
        return helpItems == null ? 0 : helpItems.length;
    }

    @Override
    public Object getItem(int position) {
        return getQaItem(position);
    }

    public String getQaItem(int position) {
        // Returns "" for a null array; with an array set, indexing follows normal array bounds
        // rules.
        return helpItems == null ? "" : helpItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated against the parent with attachToRoot false so layout params apply; no
            // holder is cached, so the views are looked up on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_help_qa_list, parent, false);
        }

        TextView question = (TextView) convertView.findViewById(R.id.tv_question);
        final LinearLayout answerLayout = (LinearLayout) convertView.findViewById(R.id.ll_answer);
        TextView answer = (TextView) convertView.findViewById(R.id.tv_answer);

        String item = getQaItem(position);

        // Example: "Q##qa##A" splits into qa[0] "Q" and qa[1] "A". Each entry must contain the
        // marker, since qa[1] is read unconditionally.
        String qa[] = item.split("##qa##");

        question.setText(qa[0]);
        answer.setText(qa[1]);

        // A fresh listener replaces the previous one on each bind so it toggles this row's own
        // answer layout; the current visibility is left as the reused row had it.
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle the answer
                if (answerLayout.getVisibility() == View.VISIBLE) {
                    answerLayout.setVisibility(View.GONE);
                } else {
                    answerLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        return convertView;
    }
}
