/*
 * Shows a preview of one postcard: its picture, message text and recipient address, drawn by a
 * PreviewCardFragmentView. newInstance puts the values into the argument bundle; on first creation
 * onCreateView reads them from there, and after recreation from the saved state, which
 * onSaveInstanceState writes under the same keys. The preview is filled only when picture name,
 * text and recipient are all known. The picture is loaded as a file from the application's
 * saved-picture folder by name.
 */
package lu.belviria.smartpostcard.features.preview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.entity.Recipient;

public class PreviewCardFragment extends Fragment {

	/**
	 * Each key is used both in the argument bundle and in the saved state bundle.
	 */
	public static final String ARGS_SAVED_PICTURE_NAME = "args_saved_picture_name";
	public static final String ARGS_TEXT = "args_text";
	public static final String ARGS_RECIPIENT = "args_recipient";
	public static final String ARGS_COUNT_RECIPIENTS = "args_count_recipients";
	protected PreviewCardFragmentView mPreviewCardFragmentView;

	protected String mSavedPictureName;
	protected String mText;
	protected Recipient mRecipient;
	protected int mCountRecipients;

	/**
	 * Returns null when the fragment has no argument bundle; the NullPointerException from
	 * getArguments() is caught for that case.
	 */
	private String getArgsSavedPicture() {
		String saved_picture_name = null;
		try {
			saved_picture_name = getArguments().getString(ARGS_SAVED_PICTURE_NAME);
		} catch (NullPointerException e) {}
		return saved_picture_name;
	}

	private String getArgsText() {
		String text = null;
		try {
			text = getArguments().getString(ARGS_TEXT);
		} catch (NullPointerException e) {

		}
		return text;
	}

	private Recipient getArgsRecipient() {
		Recipient recipient = null;
		try {
			recipient = getArguments().getParcelable(ARGS_RECIPIENT);
		} catch (NullPointerException e) {

		}
		return recipient;
	}

	/**
	 * Returns 0 when there are no arguments.
	 */
	private int getArgsCountRecipients() {
		int countRecipient = 0;
		try {
			countRecipient = getArguments().getInt(ARGS_COUNT_RECIPIENTS);
		} catch (NullPointerException e) {
		}
		return countRecipient;
	}

	public static PreviewCardFragment newInstance(String savedPictureName, String text, Recipient recipient, int count_recipients) {
		PreviewCardFragment previewCardFragment = new PreviewCardFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_SAVED_PICTURE_NAME, savedPictureName);
		// A null text is stored as an empty string so a card with no message still passes the
		// non-null check in onCreateView.
		args.putString(ARGS_TEXT, (text != null) ? text : "");
		args.putParcelable(ARGS_RECIPIENT, recipient);
		args.putInt(ARGS_COUNT_RECIPIENTS, count_recipients);
		previewCardFragment.setArguments(args);
		return previewCardFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPreviewCardFragmentView = new PreviewCardFragmentView(getActivity(), container);
		// onRestoreInstanceState returns its input, so a null result means first creation and
		// values come from the arguments.
		if (onRestoreInstanceState(savedInstanceState) == null) {
			// There were no saved instanceState so we set variables from args
			mSavedPictureName = getArgsSavedPicture();
			mText = getArgsText();
			mRecipient = getArgsRecipient();
			mCountRecipients = getArgsCountRecipients();
		}
		// If any of the three values is missing, the layout is returned without content.
		if (mText != null && mSavedPictureName != null && mRecipient != null) {
			mPreviewCardFragmentView.setText(mText);
			// Picture path is the saved-picture folder joined with the stored file name, given to
			// the image as a file URI.
			mPreviewCardFragmentView.setImageUri(Uri.fromFile(new File(SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getSavedPicturePath(), mSavedPictureName)));
			mPreviewCardFragmentView.setRecipientWithCount(mRecipient, mCountRecipients);
		}
		return mPreviewCardFragmentView.getView();
	}

	/**
	 * Plain method called from onCreateView, not a framework callback; it copies the saved values
	 * into the fields when a bundle is given.
	 */
	public Bundle onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore state members from saved instance.
		if (savedInstanceState != null) {
			mSavedPictureName = savedInstanceState.getString(ARGS_SAVED_PICTURE_NAME);
			mText = savedInstanceState.getString(ARGS_TEXT);
			mRecipient = savedInstanceState.getParcelable(ARGS_RECIPIENT);
			mCountRecipients = savedInstanceState.getInt(ARGS_COUNT_RECIPIENTS);
		}
		return savedInstanceState;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Current field values are saved, so a recreated fragment restores them without reading
		// the arguments again.
		savedInstanceState.putString(ARGS_SAVED_PICTURE_NAME, mSavedPictureName);
		savedInstanceState.putString(ARGS_TEXT, mText);
		savedInstanceState.putParcelable(ARGS_RECIPIENT, mRecipient);
		savedInstanceState.putInt(ARGS_COUNT_RECIPIENTS, mCountRecipients);
	}
}
