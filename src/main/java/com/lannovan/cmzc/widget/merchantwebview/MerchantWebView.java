package com.lannovan.cmzc.widget.merchantwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of the company page inside the market detail scroll view: JavaScript on, links open in
 * the view itself, no scrolling of its own (the enclosing scroll view scrolls).
 */
public class MerchantWebView extends WebView {

    public MerchantWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setVerticalScrollBarEnabled(false);
    }
}
