/*
 * Hosts the recipient edit screen. onCreate sets the layout and, only on a fresh start, reads the
 * recipient from the launching intent and places a RecipientEditFragment in the container: built
 * with that recipient for editing, or with no arguments for a new one. On recreation the existing
 * fragment is restored, so a second one is not added. The public keys are shared with the
 * fragment, which puts its result under DATA_RECIPIENT and DATA_MODIFIED.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActionBarActivity;
import lu.belviria.smartpostcard.models.entity.Recipient;

public class RecipientEditActivity extends SmartPostcardActionBarActivity {

    public static final String DATA_MODIFIED = "data_modified";
    public static final String DATA_RECIPIENT = "data_recipient";
    public static final int REQUEST_EDIT_FOR_NEW_RECIPIENT = 32;
    public static final int REQUEST_EDIT_RECIPIENT = 31;
    public static final int REQUEST_RECIPIENT = 30;


    /**
     * Crée un fragment d'édition en fonction du s'il y a oui un non recipient à editer
     */
    private void setRecipientEditFragment(Recipient recipient) {
        Fragment f;
        if (recipient != null) {
            f = RecipientEditFragment.newInstance(recipient);
        } else {
            f = RecipientEditFragment.newInstance();
        }
        setFragment(f);
    }

    public Recipient getRecipientData() {
        Intent intent = getIntent();
        // Returns null when there is no intent or it lacks the extra, which leads to an empty
        // form.
        if (intent != null)
            return intent.getParcelableExtra(DATA_RECIPIENT);
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_edit_recipient);

        if (savedInstanceState == null) {
            setRecipientEditFragment(getRecipientData());
        }
    }

    public void setFragment(Fragment fragment) {
        // replace, not add, so the container never holds more than one edit fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.mp_activity_edit_recipient_edit_fragment, fragment).commit();
    }

    private void setRecipientEditFragment() {
        setFragment(RecipientEditFragment.newInstance());
    }
}
