/*
 * Update notice that shows the text passed in. The later button only dismisses the dialog. The
 * update button dismisses it and then passes 1 as which to the listener if one is set, so the
 * update step belongs to the listener.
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
 * New-version notice with the update text. "立即更新" closes the dialog and calls the listener with
 * which 1; "以后再说" only closes.
 */
public class UpdateNoticeDialog extends Dialog {
    private DialogInterface.OnClickListener confirmListener;

    public UpdateNoticeDialog(Context context, String updateContent) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_notice);
        ((TextView) findViewById(R.id.tv_update_content)).setText(updateContent);
        findViewById(R.id.btn_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_update_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismissing first means the listener can start a download or open a store page
                // without this dialog staying on top.
                if (confirmListener != null) {
                    confirmListener.onClick(UpdateNoticeDialog.this, 1);
                }
            }
        });
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
