/*
 * Shows a drawable resource with one confirm button. The button dismisses the dialog and then, if
 * a listener is set, passes 1 as which to it.
 */
package com.lannovan.cmzc.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lannovan.cmzc.R;

/**
 * A picture with a confirm button; confirm closes the dialog and calls the listener with which 1.
 */
public class ImageDialog extends Dialog {
    private DialogInterface.OnClickListener confirmListener;

    public ImageDialog(Context context, int imageRes) {
        super(context);
        // Window features must be requested before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image);
        ((ImageView) findViewById(R.id.iv_dialog_image)).setImageResource(imageRes);
        findViewById(R.id.btn_image_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener set, the button only closes the dialog.
                if (confirmListener != null) {
                    confirmListener.onClick(ImageDialog.this, 1);
                }
            }
        });
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
