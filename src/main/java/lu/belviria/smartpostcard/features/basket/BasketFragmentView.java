/*
 * Binds the basket layout: the card list, the send, manage and empty-state buttons, and the two
 * credit text views. It offers setters that the fragment uses to change their state. Each
 * constructor obtains the root view and then calls initView, which looks up every widget, so all
 * setters depend on it having run. The empty button also serves as the list's empty view. The
 * credit setters treat -1 as a signal to hide the credit text rather than show a number.
 */
package lu.belviria.smartpostcard.features.basket;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import be.melnenix.djmlibraries.ui.ViewHolder;
import be.melnenix.support.v4.widget.ModalListView;

import java.text.DecimalFormat;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.entity.Card;

public class BasketFragmentView extends ViewHolder {

	// ===========================================================
	// Fields
	// ===========================================================

	protected ModalListView	mBasketListView;
	protected Button			mSend;
	protected Button			mEmpty;
	protected TextView		mCreditRemainingNumber;
	protected Button			mManage;
	protected TextView		mCreditRemaining;

	// ===========================================================
	// Methods From/For Super Class
	// ===========================================================

	/**
	 * Constructor with inflated layout
	 *
	 * @param rootView
	 */
	public BasketFragmentView(View rootView) {
		super(rootView);
		initView();
	}

	/**
	 * Constructor with non-inflated layout
	 *
	 * @param context
	 * @param container
	 */
	public BasketFragmentView(Context context, ViewGroup container) {
		super(context, R.layout.mp_fragment_basket, container);
		initView();
	}

	/**
	 * Constructor with non-inflated layout
	 *
	 * @param context
	 */
	public BasketFragmentView(Context context) {
		super(context, R.layout.mp_fragment_basket);
		initView();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void initView() {
		mSend = (Button) findViewById(R.id.mp_fragment_basket_button_send);
		mEmpty = (Button) findViewById(R.id.mp_fragment_basket_empty);
		mCreditRemainingNumber = (TextView) findViewById(R.id.mp_fragment_basket_textview_number_credit_remaining);
		mCreditRemaining = (TextView) findViewById(R.id.mp_fragment_basket_textview_text_credit_remaining);
		mManage = (Button) findViewById(R.id.mp_fragment_basket_textview_button_manage);
		mBasketListView = (ModalListView) findViewById(R.id.mp_fragment_basket_listview);
		// The empty button is registered as the list's empty view, so it stands in for the list
		// when there are no rows.
		mBasketListView.setEmptyView(findViewById(R.id.mp_fragment_basket_empty));

		// These buttons do not save or restore their own view state; their listeners and enabled
		// flag are set again by the fragment each time.
		mManage.setSaveEnabled(false);
		mSend.setSaveEnabled(false);
		mEmpty.setSaveEnabled(false);
	}

	public BasketItemCursorAdapter getBasketListAdapter() {
		// The cast holds only while adapters are installed through setBasketListAdapter.
		return (BasketItemCursorAdapter) mBasketListView.getAdapter();
	}

	public Card getCard(int position) {
		// Builds a Card from the row at the position, assuming the adapter returns a Cursor for
		// each item.
		return new Card((Cursor) mBasketListView.getItemAtPosition(position));
	}

	public void setBasketListAdapter(BasketItemCursorAdapter adapter) {
		mBasketListView.setAdapter(adapter);
	}

	@Deprecated
	public void setCreditRemainingNumber(int creditRemaining) {
		// Only -1 hides the number and its label; any other value, including 0 or other negatives,
		// is shown as plain digits.
		if (creditRemaining == -1) {
			mCreditRemainingNumber.setVisibility(View.GONE);
			mCreditRemaining.setVisibility(View.GONE);
		} else {
			mCreditRemainingNumber.setVisibility(View.VISIBLE);
			mCreditRemaining.setVisibility(View.VISIBLE);
			mCreditRemainingNumber.setText("" + creditRemaining);
		}
	}

	@Deprecated
	public void setCreditRemainingNumber(Float creditRemaining) {
		// The comparison unboxes the Float, so a null argument throws a NullPointerException here.
		if (creditRemaining == -1) {
			mCreditRemainingNumber.setVisibility(View.GONE);
			mCreditRemaining.setVisibility(View.GONE);
		} else {
			mCreditRemainingNumber.setVisibility(View.VISIBLE);
			mCreditRemaining.setVisibility(View.VISIBLE);
			// Pattern "0.#" keeps at most one decimal: 2.5 shows "2.5", 3.0 shows "3" and 12.34
			// shows "12.3".
			DecimalFormat decimalFormat = new DecimalFormat("0.#");
			mCreditRemainingNumber.setText("" + decimalFormat.format(creditRemaining));
		}
	}

	public void setNumberOfCard(int numberOfCard) {
		// Only a count of 0 disables sending; any other count enables it.
		if (numberOfCard == 0) {
			mSend.setEnabled(false);
		} else {
			mSend.setEnabled(true);
		}
	}

	public void setOnBasketSendClickListener(View.OnClickListener listener) {
		mSend.setOnClickListener(listener);
	}

	public void setOnEmptyClickListener(View.OnClickListener listener) {
		mEmpty.setOnClickListener(listener);
	}

	public void setOnManageClickListener(View.OnClickListener listener) {
		mManage.setOnClickListener(listener);
	}

}
