/*
 * Wraps a WebView together with a loading panel and an error panel whose retry button reloads the
 * page. changeWebViewStatus is the single place that decides which of the three is visible. The
 * WebViewClient drives it as pages start, finish or fail, and callers can force the loading or
 * error state. An error flag keeps a failed page in the error state through the start and finish
 * events that follow, until reload clears it. Links can be handed to an outside app instead of
 * being followed in place.
 */
package lu.belviria.smartpostcard.features.faq;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;

public class WebPageView extends ViewHolder
{

    /**
     * Read by shouldOverrideUrlLoading; false keeps the default WebView link handling.
     */
    private boolean mOpenLinksInBrowser = false;

    private enum WebViewStatus
    {
        None,
        Error,
        Loading,
        Loaded
    }

    private final View mErrorPanel;
    private final TextView mErrorLabel;
    private final Button mRetryButton;
    private final View mLoadingPanel;
    private final WebView mWebView;
    private WebViewStatus mCurrentStatus;
    /**
     * Set by onReceivedError and cleared only by reload, so page events after a failure don't hide
     * the error panel.
     */
    private boolean mWebViewClientHasError;

    public WebPageView(Context context)
    {
        super(context, R.layout.webview);

        mWebView = (WebView) findViewById(R.id.webView);
        // mWebClient and mWebChromeClient are field initializers, which run before this body, so
        // they are already set here.
        configureWebView();

        mLoadingPanel = findViewById(R.id.loadingPanel);
        mErrorPanel = findViewById(R.id.errorPanel);
        mErrorLabel = (TextView) findViewById(R.id.errorLabel);
        mRetryButton = (Button) findViewById(R.id.retryButton);
        mRetryButton.setOnClickListener(mOnRetryClickListener);

        // Starts with all three hidden: None shows neither panel and leaves the WebView invisible.
        changeWebViewStatus(WebViewStatus.None,null);
    }

    private void changeWebViewStatus(WebViewStatus status, String error)
    {
        mCurrentStatus = status;

        // Visibility is saved before the reset so the Loading state can keep content under the
        // loading panel as it was. Coming from Loaded, the page stays visible; from None or Error,
        // it stays invisible.
        int visibility = mWebView.getVisibility();
        mLoadingPanel.setVisibility(View.GONE);
        mErrorPanel.setVisibility(View.GONE);
        mWebView.setVisibility(View.INVISIBLE);

        if(mCurrentStatus == WebViewStatus.Loaded)
        {
            mWebView.setVisibility(View.VISIBLE);
        }
        else if(mCurrentStatus == WebViewStatus.Loading)
        {
            mWebView.setVisibility(visibility);
            mLoadingPanel.setVisibility(View.VISIBLE);
        }
        else if(mCurrentStatus == WebViewStatus.Error)
        {
            mErrorPanel.setVisibility(View.VISIBLE);
            mErrorLabel.setText(error);
        }
    }

    private void configureWebView()
    {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    private View.OnClickListener mOnRetryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            reload();
        }
    };

    private WebViewClient mWebClient = new WebViewClient()
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);

            if(!mWebViewClientHasError)
            {
                changeWebViewStatus(WebViewStatus.Loading, null);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            if(!mWebViewClientHasError)
            {
                mWebViewClientHasError = false;
                changeWebViewStatus(WebViewStatus.Loaded,null);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The flag is set before the status change so the onPageFinished that follows the
            // failed load leaves the error shown.
            mWebViewClientHasError = true;
            changeWebViewStatus(WebViewStatus.Error, description);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // When set, every link the page follows opens outside through ACTION_VIEW; returning
            // true stops the WebView from loading it, also when no installed app handles the link.
            if(mOpenLinksInBrowser)
            {
                try
                {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                catch (ActivityNotFoundException e)
                {
                    // not followed
                }
                return true;
            }
            else
            {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient()
    {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            Log.d("WebView console",consoleMessage.message());
            // Console output is logged, then handled by the default implementation.
            return super.onConsoleMessage(consoleMessage);
        }
    };

    public boolean canGoBack()
    {
        return mWebView.canGoBack();
    }

    public void disabledZoom()
    {
        mWebView.getSettings().setBuiltInZoomControls(false);
    }

    public void goBack()
    {
        mWebView.goBack();
    }

    private void reload()
    {
        // Cleared before reloading so the new load's start and finish events update the status
        // again.
        mWebViewClientHasError = false;
        mWebView.reload();
    }

    public void setAsError(String error, View.OnClickListener retry)
    {
        changeWebViewStatus(WebViewStatus.Error,error);
        // Replaces the default reload action of the retry button with the caller's listener.
        mRetryButton.setOnClickListener(retry);
    }

    public void setAsLoading()
    {
        changeWebViewStatus(WebViewStatus.Loading,null);
    }

    public void setData(String data)
    {
        mWebView.loadData(data, "text/html", "utf-8");
    }

    public void setDataWithAssetAsBase(String data)
    {
        mWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8",null);
    }

    public void setOpenUrlInBrowser(boolean openUrlInBrowser)
    {
        mOpenLinksInBrowser = openUrlInBrowser;
    }

    public void setUrl(String url)
    {
        mWebView.loadUrl(url);
    }
}
