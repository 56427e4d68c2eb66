/*
 * Message dialog with a single OK button, which dismisses the dialog and then passes 1 as which to
 * the listener if one is set.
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
 * Message with an OK button; OK closes the dialog and calls the listener with which 1.
 */
public class MessageDialog extends Dialog {
    private DialogInterface.OnClickListener confirmListener;

    public MessageDialog(Context context, String message) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tv_message_content)).setText(message);
        findViewById(R.id.btn_message_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener set, OK only closes the dialog.
                if (confirmListener != null) {
                    confirmListener.onClick(MessageDialog.this, 1);
                }
            }
        });
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
