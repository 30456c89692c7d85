/*
 * Hosts the recent-recipients screen by setting its layout and title. RecipientRecentFragment puts
 * the chosen recipient into the result intent under RESULT_RECIPIENT.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.os.Bundle;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActionBarActivity;

public class RecipientRecentActivity extends SmartPostcardActionBarActivity {

    public static final String RESULT_RECIPIENT = "result_recipient";

    public static final int REQUEST_CODE_RECENT = 511;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_recipient_recent);

        setTitle(R.string.mp_recipient_recent_title);
    }
}
