/*
 * Checks that the completionThreshold attribute given in the AttributeSet reaches the view: with a
 * threshold of 4, three characters are not enough to filter and four are.
 */
package be.melnenix.djmlibraries.ui.widget;

import be.melnenix.djmlibraries.R;

import lu.belviria.smartpostcard.AppTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTest.Runner.class)
public class InstantAutoCompleteTextViewTest {

	@Test
	public void filtersFromTheThresholdTheLayoutSets() {
		InstantAutoCompleteTextView text = new InstantAutoCompleteTextView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.completionThreshold, "4").build());
		text.setText("abc");
		assertFalse(text.enoughToFilter());
		text.setText("abcd");
		assertTrue(text.enoughToFilter());
	}
}
