/*
 * Wraps the inflated payment layout, which holds a WebView, a progress bar and a loading overlay,
 * behind one object. Callers use it to load a URL, attach their own WebView and WebChrome clients
 * and a touch listener, switch the loading state and step back through the page history. Every
 * constructor ends in initView, so the three widget fields are looked up before any other method
 * uses them.
 */
package lu.belviria.smartpostcard.features.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;

public class PaymentView extends ViewHolder {

	// Control
	protected WebView		mWebview;
	protected ProgressBar	mProgressBar;
	protected View			mOverlayLoading;

	public PaymentView(Context context) {
		super(context, R.layout.mp_fragment_payment);
		initView();
	}

	public PaymentView(Context context, ViewGroup root) {
		super(context, R.layout.mp_fragment_payment, root);
		initView();
	}

	public PaymentView(View view) {
		super(view);
		initView();
	}

	public WebView getWebview() {
		return this.mWebview;
	}

	/**
	 * Lets a back press be spent on the page history first. It returns true only when an earlier
	 * page existed and was loaded, and false so the caller can handle the press itself.
	 */
	public boolean goBackWebView() {
		if (this.mWebview.canGoBack()) {
			this.mWebview.goBack();
			return true;
		}

		return false;
	}

	protected void initView() {
		this.mWebview = (WebView) findViewById(R.id.mp_fragment_payment_webview);
		this.mProgressBar = (ProgressBar) findViewById(R.id.mp_fragment_payment_progressbar);
		this.mOverlayLoading = findViewById(R.id.mp_fragment_payment_overlay_loading);

		this.mWebview.getSettings().setJavaScriptEnabled(true);
		this.mWebview.getSettings().setSupportZoom(true);
	}

	public void loadUrl(String url) {
		this.mWebview.loadUrl(url);
	}

	/**
	 * Progress bar and overlay always change together, so the overlay covers the page only while
	 * the bar is shown.
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			this.mProgressBar.setVisibility(View.VISIBLE);
			this.mOverlayLoading.setVisibility(View.VISIBLE);
		}
		else {
			this.mProgressBar.setVisibility(View.GONE);
			this.mOverlayLoading.setVisibility(View.GONE);
		}
	}

	public void setWebChromeClient(WebChromeClient client) {
		this.mWebview.setWebChromeClient(client);
	}

	public void setWebViewClient(WebViewClient client) {
		this.mWebview.setWebViewClient(client);
	}

	public void setWebviewOnTouchListener(View.OnTouchListener listener) {
		this.mWebview.setOnTouchListener(listener);
	}

}
