/*
 * A list row for one bank card: it inflates the card row layout, fills in the card text and a
 * certified badge, and keeps its checked state in the row's checkbox, so a ListView in a choice
 * mode can check the row through the Checkable methods.
 */
package com.lannovan.cmzc.widget.choicelistview;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannovan.cmzc.R;

/**
 * 银行卡列表
 */
public class BankCardChoiceView extends FrameLayout implements Checkable {
    private TextView bankCardText;
    private TextView certifiedText;
    private CheckBox checkBox;

    public BankCardChoiceView(Context context) {
        super(context);
        inflate(context, R.layout.item_card_list, this);
        bankCardText = (TextView) findViewById(R.id.tv_bank_card);
        certifiedText= (TextView) findViewById(R.id.tv_rz);
        checkBox = (CheckBox) findViewById(R.id.checkedView);
    }


    public void setText(String text){
        bankCardText.setText(text);
    }

    public void setCertified(boolean certified){
        // GONE rather than INVISIBLE, so an uncertified card also frees the badge's space.
        if (certified)
            certifiedText.setVisibility(View.VISIBLE);
        else
            certifiedText.setVisibility(View.GONE);

    }


    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        // Selection on the card text follows the check, so a selected-state style on that text
        // tracks the row.
        bankCardText.setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }
}
