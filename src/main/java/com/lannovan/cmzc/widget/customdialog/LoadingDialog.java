/*
 * Progress dialog whose message can be replaced while it is showing.
 */
package com.lannovan.cmzc.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lannovan.cmzc.R;

/**
 * Modal progress dialog with a message.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.tv_loading_message);
        messageView.setText(message);
    }

    /**
     * This can be called after show() to update progress text in place.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
