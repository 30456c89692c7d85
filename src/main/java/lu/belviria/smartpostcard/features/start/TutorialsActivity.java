/*
 * Shows the tutorial slides in a pager and then opens the card-first screen. The slides and a
 * cancel-button flag come from the intent on first creation and from the saved state after that,
 * and are saved again in onSaveInstanceState. With the flag set, the cancel button only closes the
 * tutorial; without it, the skip button opens the next screen. A gesture detector watches touches
 * on the pager without using them up, and a strong left fling on the last page also moves on.
 */
package lu.belviria.smartpostcard.features.start;

import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivity;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;
import lu.belviria.smartpostcard.models.splash.Slides;

public class TutorialsActivity extends SmartPostcardActivity {
	private GestureDetectorCompat mGestureDetectorCompat;
	private Slides mSlides;
	private boolean mCancelButton;
	public static final String INTENT_SLIDES = "intent_slides";
	public static final String KEY_SLIDES = "key_slides";
	public static final String INTENT_CANCEL_BUTTON = "intent_cancel_button";
	public static final String KEY_CANCEL_BUTTON = "key_cancel_button";

	protected TutorialsActivityView mTutorialsActivityView;

	/**
	 * Finishing removes the tutorial, so going back does not return to it.
	 */
	private void startNextActivity() {
		SmartPostcardActivityStarter.startCardFirstActivity(this);
		finish();
	}

	private void startNextActivityAnimated() {
		startNextActivity();
		overridePendingTransition(R.anim.mp_slide_out_left,
				R.anim.mp_slide_in_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGestureDetectorCompat = new GestureDetectorCompat( this,
				new GestureDetector.SimpleOnGestureListener() {
					// Distances are compared in pixels and velocities in pixels per second, as the
					// gesture detector reports them.
					private final int GESTURE_THRESHOULD = 100;
					private final int GESTURE_VELOCITY_THRESHOULD = 100;

					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true for the down event keeps the detector tracking the
						// gesture, which is needed for onFling to be reported.
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A left swipe on the last page leaves the tutorial
						if (mTutorialsActivityView.getViewPager()
								.getCurrentItem() == mTutorialsActivityView
								.getViewPager().getAdapter().getCount() - 1) {
							float deltaX = e2.getX() - e1.getX();
							float deltaY = e2.getY() - e1.getY();

							// Example: a swipe from x 500 to 300 with y changing by 40 gives
							// deltaX -200, mostly horizontal and over 100, so with enough speed it
							// leaves; a right swipe (positive deltaX) does nothing.
							if (Math.abs(deltaX) > Math.abs(deltaY)) {
								if (Math.abs(deltaX) > GESTURE_THRESHOULD
										&& Math.abs(velocityX) > GESTURE_VELOCITY_THRESHOULD) {
									if (deltaX < 0) {
										startNextActivityAnimated();
									}
								}
							}
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});

		// On a fresh start the values come from the intent, and a missing cancel flag means false.
		if (restoreInstanceState(savedInstanceState) == null
				&& getIntent() != null) {
			mSlides = getIntent().getParcelableExtra(INTENT_SLIDES);
			mCancelButton = getIntent().getBooleanExtra(INTENT_CANCEL_BUTTON,
					false);
		}

		mTutorialsActivityView = new TutorialsActivityView(this);
		// The adapter is built after mSlides is set, since it reads the slide list for its count
		// and pages.
		mTutorialsActivityView
				.setTutorialsPagerAdapter(new TutorialPageFragment.TutorialsPagerAdapter(
						getSupportFragmentManager(), mSlides));

		if (mCancelButton) {
			mTutorialsActivityView
					.setOnCancelClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		} else {
			mTutorialsActivityView
					.setOnSkipClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SmartPostcardActivityStarter
									.startCardFirstActivity(TutorialsActivity.this);
							finish();
						}
					});
		}

		mTutorialsActivityView.getViewPager().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mGestureDetectorCompat.onTouchEvent(event);
						// Returning false lets the pager still handle the touch, so paging keeps
						// working while the detector watches.
						return false;
					}
				});

		// The view is set as content last, after the adapter and all listeners are attached.
		setContentView(mTutorialsActivityView.getView());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(KEY_SLIDES, mSlides);
		outState.putBoolean(KEY_CANCEL_BUTTON, mCancelButton);
	}

	/**
	 * Returns its input so onCreate can tell a fresh start (null) from a restore.
	 */
	public Bundle restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mSlides = savedInstanceState.getParcelable(KEY_SLIDES);
			mCancelButton = savedInstanceState.getBoolean(KEY_CANCEL_BUTTON);
		}

		return savedInstanceState;
	}
}
