/*
 * A selectable order row used when cancelling orders: it inflates the order layout once, caches
 * its six text views and checkbox, and gives one setter per field that writes straight into its
 * view. The checked state is held only by the checkbox, so Checkable calls from a choice-mode
 * ListView and reads of isChecked both go through it.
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
 * 取消订单
 */
public class OrderCancelChoiceView extends FrameLayout implements Checkable {
    private TextView nameText, codeText, typeText, statusText, priceText, countText;
    private CheckBox checkBox;

    public OrderCancelChoiceView(Context context) {
        super(context);
        inflate(context, R.layout.item_business_order_cancel, this);
        nameText = (TextView) findViewById(R.id.tv_name);
        codeText = (TextView) findViewById(R.id.tv_code);
        typeText = (TextView) findViewById(R.id.tv_type);
        statusText = (TextView) findViewById(R.id.tv_status);
        priceText = (TextView) findViewById(R.id.tv_price);
        countText = (TextView) findViewById(R.id.tv_count);
        checkBox = (CheckBox) findViewById(R.id.checkedView);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setCode(String code) {
        codeText.setText(code);
    }

    public void setType(String type) {
        typeText.setText(type);
    }

    public void setStatus(String status) {
        statusText.setText(status);
    }

    public void setPrice(String price) {
        priceText.setText(price);
    }

    public void setCount(String count) {
        countText.setText(count);
    }

    /**
     * Only the text color of the type field changes, so this and setType can be called in either
     * order.
     */
    public void setTypeColor(int color) {
        typeText.setTextColor(color);
    }


    // Interface
    @Override
    public void setChecked(boolean checked) {
        // No view in the row other than the checkbox reacts to the checked state.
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
