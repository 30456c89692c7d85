/*
 * Exercises LimitedEditText's limits set three ways: inflated from the card's layout, from an
 * AttributeSet with onFinishInflate called by hand, and through setMaxTotalCharacters. Each test
 * appends through getText(), so the limit check sees an ordinary edit, then compares the text, the
 * count from getTotalWritedCharacters and, once, the cursor.
 */
package be.melnenix.djmlibraries.ui.widget;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import be.melnenix.djmlibraries.R;

import lu.belviria.smartpostcard.AppTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * An edit that goes over a limit is undone, the cursor left where the edit started.
 */
@RunWith(AppTest.Runner.class)
public class LimitedEditTextTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void postcardTextKeepsAtMost400CharactersNotCountingLineBreaks() {
		// The card's text field, inflated from its layout (app:maxCharacters="400").
		View layout = LayoutInflater.from(app).inflate(lu.belviria.smartpostcard.R.layout.mp_fragment_write_text, null);
		LimitedEditText text = layout.findViewById(lu.belviria.smartpostcard.R.id.mp_fragment_write_text_edit_text);
		// 399 letters, a line break and one letter: 401 characters in the string, 400 counted once
		// the break is left out.
		String full = repeat('a', 399) + "\na";

		text.getText().append(full);
		assertEquals(full, text.getText().toString());
		assertEquals(400, text.getTotalWritedCharacters());

		text.getText().append("b");
		assertEquals(full, text.getText().toString());
		// The refused "b" would have gone at the end, so the cursor stays at full.length(), which
		// is 401.
		assertEquals(full.length(), text.getSelectionStart());
	}

	@Test
	public void linesCountWrappedAtTheCharactersPerLine() {
		LimitedEditText text = new LimitedEditText(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.maxLines, "2")
				.addAttribute(R.attr.maxCharactersPerLine, "5")
				.build());
		// Called by hand because the view is constructed directly rather than inflated.
		text.onFinishInflate();

		// Two lines of five hold exactly these ten letters, so the eleventh letter is refused.
		text.getText().append("abcdefghij");
		text.getText().append("k");
		assertEquals("abcdefghij", text.getText().toString());

		text.setText("");
		text.getText().append("ab\ncd");
		// A line break takes the rest of its line.
		assertEquals(7, text.getTotalWritedCharacters());
		// "ab" plus its break fills the first line (5), "cd" makes 7; another break would open a
		// third line, beyond the two allowed, so it is refused.
		text.getText().append("\n");
		assertEquals("ab\ncd", text.getText().toString());
		// "efg" brings the second line to five characters; "h" would be a sixth on it and is
		// dropped.
		text.getText().append("efg");
		text.getText().append("h");
		assertEquals("ab\ncdefg", text.getText().toString());
	}

	@Test
	public void limitsSetInCodeHold() {
		// Built with no attributes, so the only limit in force is the one set on the next line.
		LimitedEditText text = new LimitedEditText(app);
		text.setMaxTotalCharacters(3);
		text.getText().append("abc");
		text.getText().append("d");
		assertEquals("abc", text.getText().toString());
	}

	private static String repeat(char c, int count) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			builder.append(c);
		}
		return builder.toString();
	}
}
