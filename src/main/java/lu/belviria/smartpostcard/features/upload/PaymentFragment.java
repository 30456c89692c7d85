/*
 * Runs a web payment page in a PaymentView's WebView and turns the page's end-of-flow URL into a
 * PaidFragment. The starting URL comes from newInstance arguments, or after recreation from the
 * saved bundle together with the WebView's own saved state; mIsFinished records whether a
 * card-detail URL was already handled. The inner PaymentWebviewClient watches page starts,
 * resource loads and redirects and hands end URLs to handleEndUrl. handleEndUrl parses state,
 * credits, password, phone id and order id, marks saved cards as sent on success, and asks the
 * hosting UploadActivity to show the result. Load and certificate errors open retry dialogs, and a
 * host implementing PaymentFragmentCallbacks hears about cancel and account-page events.
 */
package lu.belviria.smartpostcard.features.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.util.List;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PaymentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PaymentFragment extends Fragment
{
    //----------------------------------//
    //             callbacks            //
    //----------------------------------//
    private PaymentFragmentCallbacks mPaymentFragmentCallbacks;
    //----------------------------------//
    //             Constants            //
    //----------------------------------//
    public static final String ARG_URL = "arg_url";
    public static final String ARG_ISFINISH = "arg_isfinish";
    //----------------------------------//
    //            Attributs             //
    //----------------------------------//
    private String      mUrl;
    private PaymentView mPaymentView;
    /**
     * Set once handleEndUrl runs and kept across recreation, so card-detail URLs seen afterwards
     * in onPageStarted or shouldOverrideUrlLoading do not build a second result screen.
     */
    private boolean     mIsFinished;

    //----------------------------------//
    //             Getters              //
    //----------------------------------//
    private String getArgUrl()
    {
        // Throws if the fragment has no arguments; newInstance always sets them.
        return getArguments().getString(ARG_URL);
    }

    //----------------------------------//
    //              Private             //
    //----------------------------------//
    private void handleEndPaid(String pAction)
    {
        // The host is notified only while attached, since onDetach clears the reference.
        if (mPaymentFragmentCallbacks != null)
        {
            mPaymentFragmentCallbacks.onCreditsPaid();
        }
    }

    private void handleEndUrl(String url)
    {
        mIsFinished = true;
        // Defaults used when the URL lacks a parameter: zero credits, state "paid", and empty
        // password and phone id.
        float lCredits = 0.00f;
        String lState = "paid";
        String lPassword = "";
        String lPhoneid = "";

        // Names are matched case-insensitively and a repeated parameter keeps its last value;
        // Float.parseFloat throws NumberFormatException on a non-numeric credits value.
        List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), "utf-8");
        for(NameValuePair param : params)
        {
            if(param.getName().equalsIgnoreCase("state"))
            {
                lState = param.getValue();
            }
            else if(param.getName().equalsIgnoreCase("remainingCreditsDecimal"))
            {
                lCredits = Float.parseFloat(param.getValue());
            }
            else if(param.getName().equalsIgnoreCase("password"))
            {
                lPassword = param.getValue();
            }
            else if(param.getName().equalsIgnoreCase("phoneid"))
            {
                lPhoneid = param.getValue();
            }
        }
        // The order id is the last segment of the path
        String lOrderId = "";
        // For a path ending in ".../card/detail/12345?state=Paid", the part before "?" splits on
        // "/" and the loop keeps the last piece, "12345"; String.split drops trailing empty
        // strings, so a path ending in "/" still yields its last non-empty segment.
        String path = url.split("\\?")[0];
        String[] pathSlice = path.split("/");
        for(String slice : pathSlice)
        {
            lOrderId = slice;
        }

        // Only paid or processing results, in any case, are tracked and mark every saved card as
        // sent; the result screen is shown for every state, and the cast below requires the host
        // to be an UploadActivity.
        if (lState.equalsIgnoreCase("paid") || lState.equalsIgnoreCase("processing"))
        {
            SmartPostcardApplication.getCurrent();
            SmartPostcardApplication.getMobilePostcardTracker().sendPath("basket/paid");
            SmartPostcardContentProvider.QueryCard.setAllSavedCardSended(getActivity().getContentResolver());
        }
        ((UploadActivity) getActivity()).setFragment(PaidFragment.newInstance(lState, lCredits, lOrderId, lPassword,lPhoneid), false);
    }

    // Drops the query string, which can carry the account password, before logging
    private static String withoutQuery(String pUrl)
    {
        if (pUrl == null)
        {
            return null;
        }
        // For "a/b?password=x" this keeps "a/b".
        return pUrl.split("\\?")[0];
    }
    //----------------------------------//
    //          Public methods          //
    //----------------------------------//

    public static PaymentFragment newInstance(String pUrl)
    {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, pUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns its input so onCreate can tell a fresh start (null) from a recreation in one test.
     */
    private Bundle restoreInstanceState(Bundle pBundle)
    {
        if (pBundle != null)
        {
            mUrl = pBundle.getString(ARG_URL);
            mIsFinished = pBundle.getBoolean(ARG_ISFINISH);
        }
        return pBundle;
    }

    /**
     * Needs mPaymentView to exist, so it runs only from onCreateView after the view is built; a
     * restored WebView history replaces loading mUrl.
     */
    private Bundle restoreInstanceStateView(Bundle pBundle)
    {
        if (pBundle != null)
        {
            mPaymentView.getWebview().restoreState(pBundle);
        }
        return pBundle;
    }
    //----------------------------------//
    //           OnListeners            //
    //----------------------------------//

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Hosts that do not implement the callbacks are tolerated; every use checks for null.
            mPaymentFragmentCallbacks = (PaymentFragmentCallbacks) activity;
        }
        catch(ClassCastException e)
        {

        }
    }

    public boolean onBackPressed()
    {
        // Passes back navigation to the view and returns its answer; requires onCreateView to have
        // run.
        return mPaymentView.goBackWebView();
    }

    @Override
    public void onCreate(Bundle pSavedinstancestate)
    {
        super.onCreate(pSavedinstancestate);
        if (restoreInstanceState(pSavedinstancestate) == null)
        {
            mUrl        = getArgUrl();
            mIsFinished = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mPaymentView = new PaymentView(getActivity());
        mPaymentView.setWebViewClient(new PaymentWebviewClient());
        mPaymentView.setWebChromeClient(new WebChromeClient());
        // Only a fresh view loads mUrl; clearCache(true) also removes the WebView's disk-cached
        // files.
        if (restoreInstanceStateView(savedInstanceState) == null)
        {
            mPaymentView.loadUrl(mUrl);
            mPaymentView.mWebview.clearCache(true);
        }
        return mPaymentView.getView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so page events or dialog buttons that fire later do not reach a detached
        // activity.
        mPaymentFragmentCallbacks = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            getActivity().setTitle(R.string.mp_payment_title);
        }
        catch(ClassCastException e) {}
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_URL, mUrl);
        outState.putBoolean(ARG_ISFINISH, mIsFinished);
        // WebView state goes into the same bundle as the fragment fields, which is why
        // restoreInstanceStateView is given the whole savedInstanceState.
        mPaymentView.getWebview().saveState(outState);
    }

    //----------------------------------//
    //          Inner classes           //
    //----------------------------------//
    public class PaymentWebviewClient extends WebViewClient
    {
        //----------------------------------//
        //             Override             //
        //----------------------------------//
        @Override
        public void onLoadResource(WebView pWebView, String pURL)
        {
            super.onLoadResource(pWebView, pURL);
            Log.d("onLoadResource", withoutQuery(pURL));

            if(pURL.toLowerCase().contains("remainingCredits") && !pURL.toLowerCase().contains("/card/validate/"))
            {
                handleEndUrl(pURL);
            }

            // Case-sensitive match; every resource load from such a URL calls handleEndPaid again,
            // so the host can be notified more than once.
            if(pURL.contains("MyAccount"))
            {
                handleEndPaid(pURL);
            }
        }

        @Override
        public void onPageFinished(WebView pWebView, String pURL)
        {
            super.onPageFinished(pWebView, pURL);
            Log.d("onPageFinished", withoutQuery(pURL));
            // Ends the loading indicator that onPageStarted turns on.
            mPaymentView.setLoading(false);
        }

        @Override
        public void onPageStarted(WebView pWebView, String pURL, Bitmap pFavicon)
        {
            super.onPageStarted(pWebView, pURL, pFavicon);
            Log.d("onPageStarted", withoutQuery(pURL));
            mPaymentView.setLoading(true);

            // Both this and shouldOverrideUrlLoading can see the same card-detail URL; mIsFinished
            // makes sure only the first one builds the result.
            if(pURL.toLowerCase().contains("/card/detail/"))
            {
                if (!mIsFinished)
                {
                    handleEndUrl(pURL);
                }
            }
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The client can outlive the fragment's attachment, and without an activity no dialog
            // can be built.
            if (getActivity() == null) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getString(R.string.mp_payment_page_load_error_title));

            builder.setMessage(getString(R.string.mp_payment_page_load_error_message));

            builder.setPositiveButton(getString(R.string.mp_generals_retry), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Log.d("PaymentActivity", "Trying to reload: " + withoutQuery(failingUrl));
                    // Retry reloads the failed URL in the same WebView, replacing the blank page
                    // loaded below.
                    view.loadUrl(failingUrl);
                }
            });
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (mPaymentFragmentCallbacks != null)
                        mPaymentFragmentCallbacks.onCancel();
                }
            });

            // Stops the failed load and blanks the page so the WebView's own error page is not
            // left behind the dialog; failures here are ignored so the dialog still appears.
            try
            {view.stopLoading();}
            catch (Exception ignored)
            {}
            try
            {view.loadUrl("about:blank");}
            catch (Exception ignored)
            {}

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onReceivedSslError(final WebView pWebView, final SslErrorHandler pHandler, SslError pError)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.mp_payment_page_load_error_title);
            builder.setMessage(R.string.mp_payment_page_load_error_message);

            // Either choice cancels the pending request; retry then reloads the page, while cancel
            // leaves it stopped.
            builder.setPositiveButton(R.string.mp_generals_retry, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // Never continue over an invalid certificate, just try the load again
                    pHandler.cancel();
                    pWebView.reload();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    pHandler.cancel();
                }
            });
            builder.create().show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView pWebview, String pUrl)
        {
            Log.d("shouldOverrideUrlLoadin", withoutQuery(pUrl));
            if(pUrl.toLowerCase().contains("/card/detail/"))
            {
                if (!mIsFinished)
                {
                    handleEndUrl(pUrl);
                }
            }
            // Every URL loads in this same WebView and true is returned, so navigation never goes
            // to another app; a card-detail URL is still loaded after its result is handled.
            pWebview.loadUrl(pUrl);
            return true;
        }

    }

    //----------------------------------//
    //          interface               //
    //----------------------------------//
    public interface PaymentFragmentCallbacks
    {
        void onCardSended(String orderId, int status, String orderIdUnic, String phoneId, String signature);
        /**
         * Called from the load-error dialog's cancel button.
         */
        void onCancel();
        /**
         * Called from handleEndPaid when a URL containing "MyAccount" loads.
         */
        void onCreditsPaid();
    }
}
