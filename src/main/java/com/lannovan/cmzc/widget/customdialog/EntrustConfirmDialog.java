/*
 * Order confirmation dialog that shows the title, code, name, price and quantity passed in. Both
 * buttons dismiss the dialog, and confirm then passes 1 as which to the listener if one is set.
 */
package com.lannovan.cmzc.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lannovan.cmzc.R;

/**
 * Shows an order (code, name, price, quantity) for confirmation. Confirm closes the dialog and
 * calls the listener with which 1; cancel only closes.
 */
public class EntrustConfirmDialog extends Dialog {
    private DialogInterface.OnClickListener confirmListener;

    public EntrustConfirmDialog(Context context, String title, String code, String name, String price,
                                String quantity) {
        super(context);
        // Window features must be requested before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_entrust_confirm);
        ((TextView) findViewById(R.id.tv_entrust_title)).setText(title);
        ((TextView) findViewById(R.id.tv_entrust_code)).setText(code);
        ((TextView) findViewById(R.id.tv_entrust_name)).setText(name);
        ((TextView) findViewById(R.id.tv_entrust_price)).setText(price);
        ((TextView) findViewById(R.id.tv_entrust_quantity)).setText(quantity);
        findViewById(R.id.btn_entrust_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_entrust_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means a listener that opens another dialog or
                // screen does not sit under this one.
                dismiss();
                // With no listener set, confirm behaves like cancel.
                if (confirmListener != null) {
                    confirmListener.onClick(EntrustConfirmDialog.this, 1);
                }
            }
        });
    }

    /**
     * Set this before the user presses confirm; a listener set later is used only for later
     * clicks.
     */
    public void setOnConfirmClickListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
