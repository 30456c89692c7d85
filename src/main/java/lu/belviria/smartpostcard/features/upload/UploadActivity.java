/*
 * Hosts the upload flow in one frame layout. It starts with an upload fragment, and later
 * fragments are swapped in through setFragment, while mFragment tracks the one on screen so back
 * and home presses can act on it. Leaving before payment asks for confirmation, and once the paid
 * fragment reports payment, back returns RESULT_OK. Upload failures reported by the fragment
 * become an error dialog whose buttons both close the activity, and the exception is also logged
 * to Crashlytics.
 */
package lu.belviria.smartpostcard.features.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import be.melnenix.djmlibraries.ui.fragment.AlertDialogFragment;

import com.crashlytics.android.Crashlytics;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActionBarActivity;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.utils.incident.IncidentServer;
import lu.belviria.smartpostcard.utils.incident.IncidentServerException;

public class UploadActivity extends SmartPostcardActionBarActivity
		implements UploadFragment.OnExceptionThrow, AlertDialogFragment.AlertDiaglogFragmentCallbacks {

	/**
	 * Fragment last placed in the frame; it is only assigned in onCreate and setFragment.
	 */
	private Fragment mFragment;

	private void showConfirmCancel() {
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(UploadActivity.this);
		builder.setTitle(getString(R.string.mp_upload_cancel_title));
		builder.setMessage(getString(R.string.mp_upload_cancel_message));
		builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	private void showErrorCancel(String title, String msg) {
		AlertDialogFragment alert = AlertDialogFragment.newInstance(title, msg);
		alert.show(getSupportFragmentManager(), "alert_error_dialog");
	}

	/**
	 * Generic failures show no title, only the network error message.
	 */
	private void showErrorCancel() {
		showErrorCancel(null, getString(R.string.mp_upload_network_error));

	}

	/**
	 * A server incident shows its project as the dialog title and its message as the body.
	 */
	private void showIncidentError(IncidentServer incident) {
		showErrorCancel(incident.getProject(), incident.getMessage());

	}

	/**
	 * Both buttons of the error dialog close the activity, so any reported error ends the upload
	 * flow.
	 */
	@Override
	public void doNegativeClick() {
		finish();
	}

	@Override
	public void doPositiveClick() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks run in order. A payment fragment may consume the press first, for example to go back
	 * in its page history. Any other fragment that is not the paid one asks for confirmation to
	 * cancel. A paid fragment that reports isPaid finishes with RESULT_OK. Everything else,
	 * including a paid fragment not yet paid or a null fragment, gets the default back handling.
	 */
	@Override
	public void onBackPressed() {
		if ((this.mFragment != null)
				&& (this.mFragment instanceof PaymentFragment)
				&& (((PaymentFragment) this.mFragment).onBackPressed())) {
			return;
		}

		if ((this.mFragment != null) && ((this.mFragment instanceof PaidFragment) == false)) {
			showConfirmCancel();
		}
		else if ((this.mFragment != null) && (this.mFragment instanceof PaidFragment)
				&& (((PaidFragment) this.mFragment).isPaid())) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_activity_upload);

		// Resets the stored notified flag to false each time the activity is created.
		SmartPostcardApplication.getCurrent().getPreferences().notified.setValue(false);

		FragmentManager fm = getSupportFragmentManager();
		// After a recreation, the fragment manager already holds the earlier fragment, so it is
		// reused instead of a second upload fragment being added on top.
		this.mFragment = fm.findFragmentById(R.id.mp_activity_upload_framelayout);

		if (this.mFragment == null) {
			this.mFragment = UploadFragment.newInstance();
			fm.beginTransaction().add(R.id.mp_activity_upload_framelayout, this.mFragment).commit();
		}
	}

	@Override
	public void onExceptionCaught(Exception e) {
		if (e instanceof IncidentServerException) {
			showIncidentError(((IncidentServerException) e).mIncidentServer);
		}
		else {
			showErrorCancel();
		}
		Crashlytics.logException(e);
	}

	/**
	 * On the paid screen, home behaves like back. On every other screen, including when mFragment
	 * is null, it asks for confirmation to cancel. The click is always reported as handled.
	 */
	@Override
	protected boolean onHomeClick() {
		if ((this.mFragment != null) && (this.mFragment instanceof PaidFragment)) {
			onBackPressed();
		}
		else {
			showConfirmCancel();
		}
		return true;
	}

	public void setFragment(Fragment frag) {
		setFragment(frag, true);
	}

	public void setFragment(Fragment frag, boolean backstack) {
		this.mFragment = frag;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Replace whatever is in the fragment_container view with this fragment,
		transaction.replace(R.id.mp_activity_upload_framelayout, frag);
		if (backstack) {
			// and add the transaction to the back stack so the user can navigate back
			transaction.addToBackStack(null);
		}
		else {
			// With backstack false, as in the switch from upload to payment, back cannot bring the
			// replaced fragment back.
			transaction.disallowAddToBackStack();
		}

		// Finalize
		transaction.commit();
	}
}
