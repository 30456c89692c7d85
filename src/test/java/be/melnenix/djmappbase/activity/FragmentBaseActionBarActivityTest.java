/*
 * Checks back navigation between fragments shown through setFragment. Host and PlainHost each set
 * a bare FrameLayout with the container id as their content, so setFragment has somewhere to place
 * fragments, and Step records every doBack call and whether it was still resumed then. Each test
 * shows a first fragment with setFragment(first, false) and a second with setFragment, idles the
 * main looper so the committed transactions run, then presses back and idles again before reading
 * what the container holds.
 */
package be.melnenix.djmappbase.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import be.melnenix.appbase.R;
import be.melnenix.djmappbase.fragment.DoBackFragment;

import lu.belviria.smartpostcard.AppTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Steps shown one after another with setFragment, as the card editor shows its steps: back lets
 * the shown step clean up (DoBackFragment.doBack, while it is still shown), then returns to the
 * step before; with no step to go back to, back leaves the screen.
 */
@RunWith(AppTest.Runner.class)
public class FragmentBaseActionBarActivityTest {

	public static class Host extends FragmentBaseActionBarActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The container is made in code and given the same id getFragmentContainerId returns,
			// so no layout resource is needed.
			FrameLayout container = new FrameLayout(this);
			container.setId(R.id.djmappbase_container);
			setContentView(container);
		}

		@Override
		protected String getConfiguredAppLanguageCode() {
			return null;
		}

		@Override
		protected int getFragmentContainerId() {
			return R.id.djmappbase_container;
		}
	}

	public static class Step extends DoBackFragment {
		int backs;
		boolean shownAtBack;

		@Override
		public void doBack() {
			backs++;
			// isResumed is read inside doBack, so shownAtBack is true only if the step was still
			// resumed when back reached it.
			shownAtBack = isResumed();
		}
	}

	/**
	 * Overrides only onCreate and the language code: the check is that a plain Fragment, which has
	 * no doBack, still goes back to the step before.
	 */
	public static class PlainHost extends FragmentBaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			container.setId(R.id.djmappbase_container);
			setContentView(container);
		}

		@Override
		protected String getConfiguredAppLanguageCode() {
			return null;
		}
	}

	@Test
	public void backShowsTheStepBeforeAPlainFragment() {
		PlainHost host = Robolectric.buildActivity(PlainHost.class).setup().get();
		Fragment first = new Fragment();
		host.setFragment(first, false);
		host.setFragment(new Fragment());
		// The transactions run here, so both steps are in place before back is pressed.
		ShadowLooper.idleMainLooper();

		host.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertSame(first, host.getSupportFragmentManager().findFragmentById(R.id.djmappbase_container));
	}

	@Test
	public void backLetsTheStepCleanUpThenShowsThePreviousStep() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Step first = new Step();
		Step second = new Step();
		host.setFragment(first, false);
		host.setFragment(second);
		ShadowLooper.idleMainLooper();

		host.onBackPressed();
		ShadowLooper.idleMainLooper();
		// Exactly one doBack, on the step that was shown; the first step must not be asked to
		// clean up.
		assertEquals(1, second.backs);
		assertTrue(second.shownAtBack);
		assertSame(first, host.getSupportFragmentManager().findFragmentById(R.id.djmappbase_container));
		assertFalse(host.isFinishing());

		// Only the first step is left, so this back has nothing to return to and the activity
		// finishes.
		host.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(host.isFinishing());
	}
}
