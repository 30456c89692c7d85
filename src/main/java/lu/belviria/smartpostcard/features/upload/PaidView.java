/*
 * Holds the payment result layout: two buttons, a credits label and a status label, looked up once
 * in initView, which every constructor calls. The owning fragment fills the credits text, attaches
 * the button listeners, and passes a PAID_STATE that picks the wording and color of the status
 * label.
 */
package lu.belviria.smartpostcard.features.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import be.melnenix.djmlibraries.ui.ViewHolder;

import java.text.DecimalFormat;

import lu.belviria.smartpostcard.R;

public class PaidView extends ViewHolder
{
    //----------------------------------//
    //              Enums               //
    //----------------------------------//
    public enum PAID_STATE
    {
        /**
         * These constant names are the exact strings PaidFragment converts with valueOf, so
         * renaming one changes which state strings are accepted.
         */
        Paid,
        Refused,
        Canceled,
        Processing
    }

    //----------------------------------//
    //          Member Variables        //
    //----------------------------------//
    protected Button   mFacebookShare;
    protected Button   mNewCard;
    protected TextView mCreditsRemaining;
    protected TextView mSendedCard;

    //----------------------------------//
    //               Init               //
    //----------------------------------//
    public void initView()
    {
        mFacebookShare = findViewById(R.id.mp_fragment_paid_share_facebook);
        mNewCard = findViewById(R.id.mp_fragment_paid_new_card);
        mCreditsRemaining = findViewById(R.id.mp_fragment_paid_credits_remaining);
        mSendedCard = findViewById(R.id.mp_fragment_paid_sended_card);
    }

    //----------------------------------//
    //             Setters              //
    //----------------------------------//
    public void setCreditsRemaining(float pCreditsRemaining)
    {
        // The pattern "0.#" keeps at most one decimal and drops a trailing zero: 12.0 shows as
        // "12", 0.5 as "0.5", and 7.25 as "7.2" under DecimalFormat's default half-even rounding;
        // the localized label is appended after a space.
        DecimalFormat lDecimalFormat = new DecimalFormat ("0.#");
        mCreditsRemaining.setText(lDecimalFormat.format(pCreditsRemaining) + " " + getContext().getString(R.string.mp_paid_credits_remaining));
    }

    public void  setOnFacebookShareButtonClickListener(View.OnClickListener pFacebookShareOnClickListener)
    {
        mFacebookShare.setOnClickListener(pFacebookShareOnClickListener);
    }

    public void setOnNewCardButtonClickListener(View.OnClickListener pNewCardOnClickListener)
    {
        mNewCard.setOnClickListener(pNewCardOnClickListener);
    }

    public void setState(PAID_STATE pState)
    {
        // Each state has its own string and color resource; a null state throws here because
        // equals is called on it.
        if (pState.equals(PAID_STATE.Paid))
        {
            mSendedCard.setText(R.string.mp_paid_card_paid);
            mSendedCard.setTextColor(getColor(R.color.mp_paid_text_paid));
        } else if (pState.equals(PAID_STATE.Processing))
        {
            mSendedCard.setText(R.string.mp_paid_card_processing);
            mSendedCard.setTextColor(getColor(R.color.mp_paid_text_processing));
        } else if (pState.equals(PAID_STATE.Canceled))
        {
            mSendedCard.setText(R.string.mp_paid_card_canceled);
            mSendedCard.setTextColor(getColor(R.color.mp_paid_text_canceled));
        } else if (pState.equals(PAID_STATE.Refused))
        {
            mSendedCard.setText(R.string.mp_paid_card_refused);
            mSendedCard.setTextColor(getColor(R.color.mp_paid_text_refused));
        }

    }

    //----------------------------------//
    //            Public methods        //
    //----------------------------------//
    public PaidView(Context pContext)
    {
        super(pContext, R.layout.mp_fragment_paid);
        initView();
    }

    public PaidView(Context pContext, ViewGroup pViewGroup)
    {
        super(pContext, R.layout.mp_fragment_paid, pViewGroup);
        initView();
    }

    public PaidView(View pView)
    {
        super(pView);
        initView();
    }
}
