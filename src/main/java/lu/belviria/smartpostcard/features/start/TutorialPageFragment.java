/*
 * Shows one tutorial slide as three text lines in the configured language, each bold or not as the
 * slide says, plus an icon. The icon is loaded from the bundled assets, with a remote copy as a
 * fallback. The slide arrives as a parcelable argument, is taken from the saved state after
 * re-creation and is saved again in onSaveInstanceState. The nested adapter creates one page for
 * each slide in a Slides list, in list order.
 */
package lu.belviria.smartpostcard.features.start;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import be.melnenix.djmappbase.language.IAvailableLanguage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.splash.Slide;
import lu.belviria.smartpostcard.models.splash.Slides;
import lu.belviria.smartpostcard.utils.widget.SimpleTutorialsView;

public class TutorialPageFragment extends Fragment
{
	public final static String ARG_SLIDE = "arg_slide";
	private Slide mSlide;

	/**
	 * Reads the bundle that newInstance sets; a fragment built without it has no arguments to
	 * read.
	 */
	private Slide getArgSlide()
	{
		return this.getArguments().getParcelable(ARG_SLIDE);
	}

	public static TutorialPageFragment newInstance(Slide slide) {
		TutorialPageFragment pageFragment = new TutorialPageFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_SLIDE, slide);
		pageFragment.setArguments(args);
		return pageFragment;
	}

	private Bundle onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mSlide = savedInstanceState.getParcelable(ARG_SLIDE);
		}
		return savedInstanceState;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a fresh start reads the argument; a restore has already set mSlide from the saved
		// state.
		if (onRestoreInstanceState(savedInstanceState) == null) {
			mSlide = getArgSlide();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.mp_tutorials_page1, container, false);

		SimpleTutorialsView simpleTutorialsView = (SimpleTutorialsView) rootView
				.findViewById(R.id.mp_tutorials_page);

		IAvailableLanguage language = SmartPostcardApplication
				.getCurrent().getLanguageConfiguration()
				.getConfiguredLanguage();

		simpleTutorialsView.setLine1(mSlide.getHeader().getText(language),
				mSlide.getHeader().isBold());
		simpleTutorialsView.setLine2(mSlide.getCenter().getText(language),
				mSlide.getCenter().isBold());
		simpleTutorialsView.setLine3(mSlide.getFooter().getText(language),
				mSlide.getFooter().isBold());

		final ImageView imgView = simpleTutorialsView.getIconImageView();
		String uri = "assets://"+ "xhdpi" +mSlide.getIcon() + ".png";
		String uriRemote = String.format("https://cards.example/splash/xhdpi%s.png", mSlide.getIcon());
		// Falls back to the remote icon when the bundled asset cannot be loaded
		ImageLoader.getInstance().displayImage(uri,
				imgView, SmartPostcardApplication.getCurrent().getDisplayImageOptionsForTutorial(), new ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						// The remote load has no listener, so a second failure is not retried.
						ImageLoader.getInstance().displayImage(uriRemote,
								imgView, SmartPostcardApplication.getCurrent().getDisplayImageOptionsForTutorial());
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
					}
				});
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(ARG_SLIDE, mSlide);
	}

	/**
	 * Creates one page for each slide; the count is the size of the slide list, and a page is
	 * built only for a position that has no fragment yet in the fragment manager.
	 */
	public static class TutorialsPagerAdapter extends FragmentPagerAdapter {

		private final Slides mSlides;

		public TutorialsPagerAdapter(FragmentManager fm, Slides slides) {
			super(fm);
			mSlides = slides;
		}

		@Override
		public int getCount() {
			return mSlides.getSlide().size();
		}

		@Override
		public Fragment getItem(int i) {
			return TutorialPageFragment.newInstance(mSlides.getSlide().get(i));
		}
	}
}
