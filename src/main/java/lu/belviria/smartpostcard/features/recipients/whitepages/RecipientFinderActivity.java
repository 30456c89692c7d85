/*
 * Hosts the white pages search screen by setting its layout and title. RecipientFinderFragment
 * returns the chosen Listing under RESULT_RECIPIENT.
 */
package lu.belviria.smartpostcard.features.recipients.whitepages;

import android.os.Bundle;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivity;

public class RecipientFinderActivity extends SmartPostcardActivity {

	public static final String RESULT_RECIPIENT = "result_recipient";
	public static final int REQUEST_CODE_FIND = 510;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_activity_finder_whitepages);

		setTitle(R.string.mp_recipient_whitepages_title);
	}
}
