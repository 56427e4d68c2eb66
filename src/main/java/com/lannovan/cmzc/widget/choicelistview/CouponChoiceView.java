/*
 * A coupon row for a selectable list: the constructor inflates the coupon layout and caches its
 * views, and the setters fill in the value, title and date. The checked state lives in the
 * checkbox, so a list choice mode can drive it through Checkable. setEmpty turns the same row into
 * a no-coupon option.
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
 * 优惠券列表
 */
public class CouponChoiceView extends FrameLayout implements Checkable {
    private TextView valueText;
    private TextView titleText;
    private TextView dateText;
    private CheckBox checkBox;
    private View markView;
    private View dateLabelView;

    public CouponChoiceView(Context context) {
        super(context);
        inflate(context, R.layout.item_coupon_list, this);
        valueText = (TextView) findViewById(R.id.tv_value);
        titleText = (TextView) findViewById(R.id.tv_name);
        dateText = (TextView) findViewById(R.id.tv_date);
        checkBox = (CheckBox) findViewById(R.id.checkedView);
        markView = findViewById(R.id.tv_mark);
        dateLabelView = findViewById(R.id.tv_date_label);
    }


    public void setValue(String value) {
        // The mark is shown on every call, so a row reused after setEmpty gets its mark back.
        markView.setVisibility(View.VISIBLE);
        valueText.setText(value);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setDate(String date) {
        dateLabelView.setVisibility(View.VISIBLE);
        dateText.setText(date);
    }

    /**
     * Turns the row into the "no coupon" choice: no value or date, their labels hidden until
     * setValue and setDate show them again.
     */
    public void setEmpty() {
        setValue("");
        setDate("");
        // These hides must come after the setValue and setDate calls above, which make the same
        // two views visible.
        markView.setVisibility(View.GONE);
        dateLabelView.setVisibility(View.GONE);
        setTitle("不使用优惠券");
    }


    // Interface
    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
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
