/*
 * Shows the customer service layout. Tapping the hotline row opens a confirm dialog, and
 * confirming starts a call to the hotline number and dismisses the dialog.
 */
package com.lannovan.cmzc.act.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.widget.customdialog.MessageConfirmDialog;

public class CustomerServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);

        findViewById(R.id.rl_hotline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageConfirmDialog dialog = new MessageConfirmDialog(CustomerServiceActivity.this, "立即拨打 400-000-0000?", true);
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only a which value of 1 dials and dismisses; any other value does
                        // nothing here and leaves the dialog open. The value passed for each
                        // button comes from MessageConfirmDialog.
                        switch (which) {
                            case 1:
                                Intent intent = new Intent();
                                // ACTION_CALL places the call without the dialer screen and needs
                                // the CALL_PHONE permission, otherwise startActivity throws a
                                // SecurityException.
                                intent.setAction("android.intent.action.CALL");
                                intent.setData(Uri.parse("tel:4000000000"));
                                startActivity(intent);
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();

            }
        });
    }
}
