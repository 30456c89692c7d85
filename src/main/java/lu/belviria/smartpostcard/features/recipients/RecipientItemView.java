/*
 * Shows one recipient row: a name line, up to five address lines and an edit button that appears
 * only while a listener is set. Each constructor builds or wraps the row layout and then runs
 * initView, which looks up the child views and wires the edit button. setCursor turns the cursor's
 * current row into a Recipient and passes its fields to the setters. Each line setter sets
 * visibility in both branches, so a reused row does not keep an earlier row's hidden or shown
 * state.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import be.melnenix.djmlibraries.ui.ViewHolder;
import be.melnenix.djmlibraries.ui.widget.swag.SwagTextView;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Recipient;

public class RecipientItemView extends ViewHolder {

    protected SwagTextView mName;

    protected SwagTextView mLine1;

    protected SwagTextView mLine2;

    protected SwagTextView mLine3;

    protected SwagTextView mLine4;

    protected SwagTextView mLine5;

    protected ImageButton mEditButton;

    /**
     * Handler set by the caller. The button's own listener forwards clicks to it with the row's
     * root view as the argument, not the button.
     */
    protected View.OnClickListener mEditClickListener;

    /**
     * Database id of the bound recipient, set by setCursor from the row's _id field.
     */
    protected int mId;

    public RecipientItemView(View view) {
        super(view);
        initView();
    }

    public RecipientItemView(Context context) {
        super(context, R.layout.mp_item_recipient);
        initView();
    }

    public RecipientItemView(Context context, ViewGroup parent) {
        super(context, R.layout.mp_item_recipient, parent);
        initView();
    }

    public int getId() {
        return mId;
    }

    protected void initView() {
        mName = ((SwagTextView) findViewById(R.id.mp_item_recipient_name));
        mLine1 = ((SwagTextView) findViewById(R.id.mp_item_recipient_line1));
        mLine2 = ((SwagTextView) findViewById(R.id.mp_item_recipient_line2));
        mLine3 = ((SwagTextView) findViewById(R.id.mp_item_recipient_line3));
        mLine4 = ((SwagTextView) findViewById(R.id.mp_item_recipient_line4));
        mLine5 = ((SwagTextView) findViewById(R.id.mp_item_recipient_line5));
        mEditButton = ((ImageButton) findViewById(R.id.mp_item_recipient_edit_button));

        // The button keeps one fixed listener that reads mEditClickListener at click time, so
        // replacing the handler later needs no new registration.
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditClickListener != null)
                    mEditClickListener.onClick(getView());
            }
        });

        // Starts with no handler, which hides the button until a caller supplies one.
        setOnEditButtonClickListener(null);
    }

    /**
     * Converts the cursor's current row into a Recipient and spreads its fields over the six text
     * views, so the caller must position the cursor first.
     */
    public void setCursor(final Cursor cursor) {
        Recipient recipient = new Recipient(cursor);

        setId(recipient._id);
        setName(recipient.first_name, recipient.last_name);
        setLine1(recipient.society);
        // Street, number and box are joined with single spaces; for example "Main", "12" and "B"
        // give "Main 12 B".
        setLine2(recipient.street + " " + recipient.number + " " + recipient.box);
        setLine3(recipient.zip + " " + recipient.city);
        setLine4(recipient.state);
        // The country line shows a name looked up from the stored country code through the content
        // resolver, once for each bound row.
        setLine5(SmartPostcardContentProvider.QueryCountry.getCountryByCode(getContext().getContentResolver(),
                recipient.country).getCountry(getContext()));
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setLine1(String text) {
        // Null or zero-length text collapses the line with GONE so the lines below move up. Other
        // text is shown and made visible again, in case a reused row had hidden it.
        if (text == null || TextUtils.isEmpty(text)) {
            mLine1.setVisibility(View.GONE);
        } else {
            mLine1.setText(text);
            mLine1.setVisibility(View.VISIBLE);
        }
    }

    public void setLine2(String text) {
        if (text == null || TextUtils.isEmpty(text)) {
            mLine2.setVisibility(View.GONE);
        } else {
            mLine2.setText(text);
            mLine2.setVisibility(View.VISIBLE);
        }
    }

    public void setLine3(String text) {
        if (text == null || TextUtils.isEmpty(text)) {
            mLine3.setVisibility(View.GONE);
        } else {
            mLine3.setText(text);
            mLine3.setVisibility(View.VISIBLE);
        }
    }

    public void setLine4(String text) {
        if (text == null || TextUtils.isEmpty(text)) {
            mLine4.setVisibility(View.GONE);
        } else {
            mLine4.setText(text);
            mLine4.setVisibility(View.VISIBLE);
        }
    }

    public void setLine5(String text) {
        if (text == null || TextUtils.isEmpty(text)) {
            mLine5.setVisibility(View.GONE);
        } else {
            mLine5.setText(text);
            mLine5.setVisibility(View.VISIBLE);
        }
    }

    public void setName(String firstname, String lastname) {
        // Joins first and last name with one space; for example "Jo" and "Li" become "Jo Li".
        setName(firstname + " " + lastname);
    }

    public void setOnEditButtonClickListener(View.OnClickListener onClickListener) {
        mEditClickListener = onClickListener;

        // Visibility follows whether a handler is present, so passing null removes the button from
        // the row.
        if (mEditClickListener != null) {
            mEditButton.setVisibility(View.VISIBLE);
        } else {
            mEditButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the address lines, the name is set as given, with no empty check and no change in
     * visibility.
     */
    public void setName(String name) {
        mName.setText(name);
    }

}
