/*
 * Information dialog built from a layout, with a title, a message and a single button that
 * dismisses it. No callback is offered.
 */
package com.lannovan.cmzc.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lannovan.cmzc.R;

/**
 * Information dialog: title, message and one button that closes it.
 */
public class AlertDialog extends Dialog {

    public AlertDialog(Context context, String title, String message) {
        super(context);
        // Android requires window features to be requested before setContentView, so the title bar
        // is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        ((TextView) findViewById(R.id.tv_alert_title)).setText(title);
        ((TextView) findViewById(R.id.tv_alert_message)).setText(message);
        findViewById(R.id.btn_alert_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
