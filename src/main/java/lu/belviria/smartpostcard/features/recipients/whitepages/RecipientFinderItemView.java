/*
 * Shows one white pages Listing as a row with a name and two address lines. setRecipient reads the
 * listing's fields and passes them to the setters. Each setter writes an empty string for null or
 * empty input, so a reused row shows no leftover text.
 */
package lu.belviria.smartpostcard.features.recipients.whitepages;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.whitepages.Listing;

public class RecipientFinderItemView extends ViewHolder {

	protected TextView mName;

	protected TextView mLine1;

	protected TextView mLine2;

	public RecipientFinderItemView(View view) {
		super(view);
		initView();
	}

	public RecipientFinderItemView(Context context) {
		super(context, R.layout.mp_item_whitepages_finder);

		initView();
	}

	public RecipientFinderItemView(Context context, ViewGroup parent) {
		super(context, R.layout.mp_item_whitepages_finder, parent);

		initView();
	}

	private void initView() {
		mName = ((TextView) findViewById(R.id.mp_item_whitepages_recipient_name));
		mLine1 = ((TextView) findViewById(R.id.mp_item_whitepages_recipient_line1));
		mLine2 = ((TextView) findViewById(R.id.mp_item_whitepages_recipient_line2));
	}

	public void setLine1(String text) {
		if (!TextUtils.isEmpty(text)) {
			mLine1.setText(text);
		} else {
			mLine1.setText("");
		}
	}

	public void setLine2(String text) {
		if (!TextUtils.isEmpty(text)) {
			mLine2.setText(text);
		} else {
			mLine2.setText("");
		}
	}

	public void setName(String firstname, String lastname) {
		// Adds the trailing space only when a first name exists. For example, "Jo" and "Li" give
		// "Jo Li", null and "Li" give "Li", and "Jo" and null give "Jo ".
		String name = TextUtils.isEmpty(firstname) ? "" : firstname + " ";
		name += TextUtils.isEmpty(lastname) ? "" : lastname;
		setName(name);
	}

	public void setName(String name) {
		if (!TextUtils.isEmpty(name)) {
			mName.setText(name);
		} else {
			mName.setText("");
		}
	}

	public void setRecipient(final Listing listing) {
		setName(listing.getFirstName(), listing.getLastName());
		setLine1(listing.getStreetAddress());
		// Postal code and city are joined with a space; for example "1234" and "Town" give "1234
		// Town".
		setLine2(listing.getPostalCode() + " " + listing.getCity());
	}

}
