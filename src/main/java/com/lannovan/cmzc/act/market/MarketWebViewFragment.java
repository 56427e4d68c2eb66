/*
 * Shows a web page as one page of a parallax pager, inside a scroll view that reports its
 * scrolling. The page's base URL and position come from the arguments that newInstance sets. A
 * product code comes from the host activity's intent. onAttach stores the code before onCreateView
 * appends it to the URL and loads it.
 */
package com.lannovan.cmzc.act.market;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.desmond.parallaxviewpager.NotifyingScrollView;
import com.desmond.parallaxviewpager.ScrollViewFragment;
import com.lannovan.cmzc.R;
import com.lannovan.cmzc.widget.merchantwebview.MerchantWebView;

public class MarketWebViewFragment extends ScrollViewFragment {
	
	public static final String TAG = MarketWebViewFragment.class.getSimpleName();
	public static final String ARG_URL = "arg_url";
	
	private String url;
	private MerchantWebView webView;
	private Context context;
	private String productCode;
	
	/**
	 * Puts the page position and base URL into the arguments bundle; onCreateView reads both back
	 * from it.
	 */
	public static Fragment newInstance(int position, String url) {
		MarketWebViewFragment f = new MarketWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString(ARG_URL, url);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// Read in onAttach because onCreateView, which runs later, appends it to the URL; if the
		// extra is missing, string concatenation appends the text "null".
		productCode = getActivity().getIntent().getStringExtra("extra_market_product_code");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mPosition and mScrollView are not declared here, so they come from ScrollViewFragment;
		// both are set before setScrollViewOnScrollListener is called.
		mPosition = getArguments().getInt("position");
		url = getArguments().getString(ARG_URL);
		View view = inflater.inflate(
				R.layout.parallax_fragment_webview_scroll_view, container,
				false);
		webView = (MerchantWebView) view.findViewById(R.id.mwv);
		mScrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);
		// The code is appended as is: base "u" and code "p" load "up".
		webView.loadUrl(url+productCode);
		setScrollViewOnScrollListener();
		return view;
	}
	
}
