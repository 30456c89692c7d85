/*
 * Runs the basket upload in a background task and shows its progress through an UploadView. It
 * then hands the returned payment URL to the hosting UploadActivity, which replaces this fragment
 * with the payment screen without a back-stack entry. The fragment is retained across
 * configuration changes, so the task field survives. onStop cancels an unfinished task and onStart
 * starts a fresh one. Failures go to the activity when it implements OnExceptionThrow, and a
 * cancelled upload is passed to the activity's back handling.
 */
package lu.belviria.smartpostcard.features.upload;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.services.UploadBasketAsyncTask;

public class UploadFragment extends Fragment
		implements UploadBasketAsyncTask.OnUploadedBasketListener {

	/**
	 * Implemented by the host activity to receive upload failures; without it, a failure only
	 * triggers a back press.
	 */
	public interface OnExceptionThrow {
		public void onExceptionCaught(Exception e);
	}

	public static UploadFragment newInstance() {
		return new UploadFragment();
	}

	// Async
	private UploadBasketAsyncTask mUploadTask;

	// Control
	protected UploadView mUploadView;

	private void startUpload() {
		SmartPostcardApplication application = SmartPostcardApplication.getCurrent();
		// Reports the upload step to the tracker each time an upload starts, including restarts
		// from onStart.
		application.getMobilePostcardTracker().sendPath("basket/upload");

		this.mUploadTask = new UploadBasketAsyncTask(getActivity(), this);
		this.mUploadTask.execute(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// retain this fragment
		setRetainInstance(true);

		// Started in onCreate rather than onStart; because the instance is retained, a
		// configuration change does not launch a second upload.
		startUpload();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mUploadView = new UploadView(getActivity(), container);
		return this.mUploadView.getView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// An upload that onStop cancelled starts again.
		if (this.mUploadTask != null && this.mUploadTask.isCancelled()) {
			startUpload();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			getActivity().setTitle(R.string.mp_upload_title);
		}
		catch (ClassCastException ex) {
			// Ignored
		}
	}

	/**
	 * A running upload is cancelled whenever the fragment stops; onStart starts it again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (this.mUploadTask != null && this.mUploadTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.mUploadTask.cancel(true);
		}
	}

	@Override
	public void onUploadCanceled() {
		getActivity().onBackPressed();
	}

	@Override
	public void onUploadCompleted(String paymentUrl) {

		if (this.mUploadView != null) {
			// Shows 100 on completion whatever progress value was last reported.
			this.mUploadView.setPercentage(100);
		}

		SmartPostcardApplication.getCurrent().getMobilePostcardTracker().sendPath("basket/uploaded");
		((UploadActivity) getActivity()).setFragment(PaymentFragment.newInstance(paymentUrl), false);
	}

	@Override
	public void onUploadFailed(Exception exception) {
		if (getActivity() instanceof OnExceptionThrow) {
			((OnExceptionThrow) getActivity()).onExceptionCaught(exception);
		}
		else {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onUploadProgress(long percentage) {
		if (this.mUploadView != null) {
			// The long is narrowed to int here, and UploadView clamps it to 0..100.
			this.mUploadView.setPercentage((int) percentage);
		}
	}

}
