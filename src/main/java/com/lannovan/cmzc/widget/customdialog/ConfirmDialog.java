/*
 * Dialog that asks for a text input. Confirm passes 1 as which to the listener and does not close
 * the dialog, so the listener reads getContent() and dismisses when it is ready. Cancel only
 * dismisses.
 */
package com.lannovan.cmzc.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.lannovan.cmzc.R;

/**
 * Asks for a text; submit calls the listener with which 1 and the caller reads getContent().
 * Cancel only closes the dialog.
 */
public class ConfirmDialog extends Dialog {
    private final EditText contentEdit;
    private DialogInterface.OnClickListener confirmListener;

    public ConfirmDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        contentEdit = (EditText) findViewById(R.id.et_confirm_content);
        findViewById(R.id.btn_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The dialog stays open, so the caller can keep it up when the input is
                    // rejected.
                    confirmListener.onClick(ConfirmDialog.this, 1);
                }
            }
        });
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    public String getContent() {
        // The value is read when called, so it reflects the field's text at that moment.
        return contentEdit.getText().toString();
    }
}
