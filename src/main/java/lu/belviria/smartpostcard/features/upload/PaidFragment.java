/*
 * Shows the outcome of a card payment and lets the user share the order or leave the flow. State,
 * remaining credits, order id, password and phone id come from newInstance arguments on a fresh
 * start, or from the saved-instance bundle after recreation, and onSaveInstanceState writes them
 * back under the same keys. onCreate picks one of the two sources, then onCreateView pushes the
 * values into a PaidView and wires its two buttons. One button opens a FacebookShareFragment with
 * the order details; the other finishes the activity, reporting RESULT_OK unless the payment was
 * canceled or refused.
 */
package lu.belviria.smartpostcard.features.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.share.FacebookShareFragment;

/**
 * A simple {@link Fragment} subclass showing the result of a payment.
 * Use the {@link PaidFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PaidFragment extends Fragment
{
    //----------------------------------//
    //             Constants            //
    //----------------------------------//
    private static final String PAID       = "Paid";
    /**
     * Compared case-insensitively by the is* checks, so "paid" and "Paid" both count as paid.
     */
    private static final String REFUSED    = "Refused";
    private static final String CANCELED   = "Canceled";
    private static final String PROCESSING = "Processing";

    /**
     * Keys shared by the arguments bundle and the saved-instance bundle, so the same names are
     * read on a fresh start and after recreation.
     */
    public static final String ARG_STATE            = "arg_state";
    public static final String ARG_REMAINING_CREDIT = "arg_remaining_credit";
    public static final String ARG_ORDER_ID         = "arg_order_id";
    public static final String ARG_PASSWORD         = "arg_password";
    public static final String ARG_PHONE_ID = "arg_phone_id";

    //----------------------------------//
    //            Attributs             //
    //----------------------------------//
    private String    mState;
    private float     mCredits;
    private PaidView  mPaidView;
    private String    mOrderId;
    private String    mPassword;
    private String    mPhoneId;

    //----------------------------------//
    //              Init                //
    //----------------------------------//
    private void initArgs()
    {
        Bundle lArgs = getArguments();
        if (lArgs != null)
        {
            mState = lArgs.getString(ARG_STATE);
            // getFloat gives 0 when the key is missing.
            mCredits = lArgs.getFloat(ARG_REMAINING_CREDIT);
            mOrderId = lArgs.getString(ARG_ORDER_ID);
            mPassword = lArgs.getString(ARG_PASSWORD);
            mPhoneId = lArgs.getString(ARG_PHONE_ID);
        }
    }

    //----------------------------------//
    //          Public methods          //
    //----------------------------------//
    public static PaidFragment newInstance(String pState, float pRemainingCredits, String pOrderId, String pPassword, String pPhoneId)
    {
        PaidFragment fragment = new PaidFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATE, pState);
        args.putFloat(ARG_REMAINING_CREDIT, pRemainingCredits);
        args.putString(ARG_ORDER_ID, pOrderId);
        args.putString(ARG_PASSWORD, pPassword);
        args.putString(ARG_PHONE_ID, pPhoneId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns its input so onCreate can tell a fresh start (null) from a recreation in one test; a
     * non-null bundle overwrites all five fields.
     */
    private Bundle onRestoreInstanceState(Bundle pBundle)
    {
        if (pBundle != null)
        {
            mState = pBundle.getString(ARG_STATE);
            mCredits = pBundle.getFloat(ARG_REMAINING_CREDIT);
            mOrderId = pBundle.getString(ARG_ORDER_ID);
            mPassword = pBundle.getString(ARG_PASSWORD);
            mPhoneId = pBundle.getString(ARG_PHONE_ID);
        }
        return pBundle;
    }

    public boolean isCanceled()
    {
        // Requires a non-null mState, since it is dereferenced directly.
        return mState.equalsIgnoreCase(CANCELED);
    }

    public boolean isPaid()
    {
        return mState.equalsIgnoreCase(PAID);
    }

    public boolean isProcessing()
    {
        return mState.equalsIgnoreCase(PROCESSING);
    }

    public boolean isRefused()
    {
        return mState.equalsIgnoreCase(REFUSED);
    }

    //----------------------------------//
    //           OnListeners            //
    //----------------------------------//
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are read and the paid path is tracked only on a fresh creation, so recreating
        // the fragment, for example on rotation, does not send the tracking path again.
        if (onRestoreInstanceState(savedInstanceState) == null)
        {
            initArgs();
            if(isPaid())
            {
                SmartPostcardApplication.getMobilePostcardTracker().sendPath("basket/paid");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        mPaidView = new PaidView(getActivity());
        mPaidView.setCreditsRemaining(mCredits);
        mPaidView.setOnFacebookShareButtonClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Adds the share fragment without a container view and with a null tag, passing
                // order id, phone id and password in that order.
                getFragmentManager().beginTransaction().add(FacebookShareFragment.newInstance(mOrderId, mPhoneId, mPassword),null).commit();
            }
        });
        mPaidView.setOnNewCardButtonClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Paid and processing both count as success here; only canceled and refused finish
                // without setting a result.
                if (!isCanceled() && !isRefused())
                {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().finish();
            }
        });
        // valueOf is case-sensitive, unlike the is* checks, so mState must be spelled exactly as a
        // PAID_STATE constant, such as "Paid"; any other spelling makes valueOf throw
        // IllegalArgumentException.
        mPaidView.setState(PaidView.PAID_STATE.valueOf(mState));

        return mPaidView.getView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // Set on every resume so the title comes back when this fragment returns to the front.
            getActivity().setTitle(R.string.mp_paid_title);
        }
        catch(ClassCastException e) {}
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Same keys newInstance uses, which onRestoreInstanceState reads back on recreation.
        outState.putString(ARG_STATE, mState);
        outState.putFloat(ARG_REMAINING_CREDIT, mCredits);
        outState.putString(ARG_ORDER_ID, mOrderId);
        outState.putString(ARG_PASSWORD, mPassword);
        outState.putString(ARG_PHONE_ID, mPhoneId);
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
}
