/*
 * Holds the postcard preview layout, a ViewFlipper with a picture face and a text face, and passes
 * data to the two helper holders for those faces. Tapping the flipper turns the card over with a
 * left-right flip. Recipient data goes to the text face as up to five address lines, or as a
 * shortened form when there are several recipients.
 */
package lu.belviria.smartpostcard.features.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import be.melnenix.djmlibraries.ui.ViewHolder;
import be.melnenix.djmlibraries.ui.animation.transition.AnimationFactory;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Recipient;

public class PreviewCardFragmentView extends ViewHolder {

	protected ViewFlipper mViewFlipper;
	protected PreviewCardImageView mPreviewCardImageView;
	protected PreviewCardTextView mPreviewCardTextView;

	public PreviewCardFragmentView(Context context) {
		// The Context constructors inflate the preview card layout; the View constructor wraps a
		// view that is already inflated.
		super(context, R.layout.mp_fragment_preview_card);
		initView();
	}

	public PreviewCardFragmentView(Context context, ViewGroup container) {
		super(context, R.layout.mp_fragment_preview_card, container);
		initView();
	}

	public PreviewCardFragmentView(View view) {
		super(view);
		initView();
	}

	protected void initView() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.mp_fragment_preview_card_view_flipper);
		// Both helper holders wrap this root view, so they find their widgets inside this layout
		// instead of inflating their own.
		mPreviewCardImageView = new PreviewCardImageView(getView());
		mPreviewCardTextView = new PreviewCardTextView(getView());
		mViewFlipper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flip is started only when the flipper is not auto-flipping.
				if (!mViewFlipper.isFlipping()) {
					toggleViewFlipper();
				}
			}
		});
	}

	public void setImageBitmap(Bitmap bm) {
		mPreviewCardImageView.setImageBitmap(bm);
	}

	public void setImageUri(Uri uri) {
		mPreviewCardImageView.setImageUri(uri);
	}

	public void setRecipient(Recipient recipient) {
		mPreviewCardTextView.setLine1(recipient.first_name + " " + recipient.last_name);
		mPreviewCardTextView.setLine2(recipient.society);
		mPreviewCardTextView.setLine3(recipient.street + " " + recipient.number + " " + recipient.box);
		mPreviewCardTextView.setLine4(recipient.zip + " " + recipient.city);
		mPreviewCardTextView.setLine5(SmartPostcardContentProvider.QueryCountry.getCountryByCode(getContext().getContentResolver(), recipient.country).getCountry(getContext()).toUpperCase());
	}

	public void setRecipientWithCount(Recipient recipient, int count) {
		// For several recipients only the first name and a "+ n" line are shown. For example,
		// count 3 gives "+ 2". Lines 3 to 5 are hidden.
		if (count > 1) {
			mPreviewCardTextView.setLine1(recipient.first_name + " " + recipient.last_name);
			mPreviewCardTextView.setLine2("+ " + String.valueOf(count - 1) + " " + getString(R.string.mp_preview_recipient_item_other));
			mPreviewCardTextView.setLine3(null);
			mPreviewCardTextView.setLine4(null);
			mPreviewCardTextView.setLine5(null);
		}
		else {
			setRecipient(recipient);
		}
	}

	public void setText(String text) {
		mPreviewCardTextView.setText(text);
	}

	// FROM HERE -> ANIMATE VIEW FLIPPER
	private void toggleViewFlipper() {
		// Turns the flipper to its other face with a left-right flip animation.
		AnimationFactory.flipTransition(mViewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 500L);
	}
}
