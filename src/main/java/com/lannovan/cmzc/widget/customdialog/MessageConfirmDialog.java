/*
 * Yes/no dialog built from the second confirm layout. Cancel dismisses it; confirm dismisses it
 * and then passes 1 as which to the listener if one is set.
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
 * Yes/no question. Confirm closes the dialog and calls the listener with which 1; cancel only closes.
 */
public class MessageConfirmDialog extends Dialog {
    private DialogInterface.OnClickListener confirmListener;

    public MessageConfirmDialog(Context context, String message, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm2);
        // With false, the back key cannot close the dialog, but the two buttons still dismiss it.
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.tv_confirm2_message)).setText(message);
        findViewById(R.id.btn_confirm2_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm2_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener, confirm behaves like cancel.
                if (confirmListener != null) {
                    confirmListener.onClick(MessageConfirmDialog.this, 1);
                }
            }
        });
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
