/*
 * Attaches a watcher to an EditText that acts on every text change. It trims digits beyond the
 * allowed decimal places, turns a lone "." into "0.", and cuts a leading zero not followed by "."
 * down to "0". It then notifies the callback.
 */
package com.lannovan.cmzc.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框小数点后输入位数
 */

public class DecimalInputHelper {
    public static void addDecimalLimit(final EditText editText, final int decimalPlaces, final LoginCallback callback) {
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().contains(".")) {
                    // Counts the characters after the first ".", e.g. "1.234" with two places
                    // gives 3 > 2 and is cut to "1.23"; s is reassigned so the later checks see
                    // the shortened text.
                    if (s.length() - 1 - s.toString().indexOf(".") > decimalPlaces) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + decimalPlaces + 1);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                //判断是否是"."开头，如果是，前面自动补齐0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
                //如果首位是"0"，第二位不是"."，那么将后面的自动清除
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                }
                // Runs after every change, whether or not the text was altered.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }
}
