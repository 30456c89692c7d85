/*
 * Drives the card editor's text step from the main screen. A recipient is added and the picture
 * accepted first. The test then checks the 400-character cap on typed text, the remaining-count
 * label, and the message stored on the card once the step is accepted.
 */
package lu.belviria.smartpostcard.features.text;

import android.widget.EditText;
import android.widget.TextView;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.features.main.CardScreenTest;
import lu.belviria.smartpostcard.features.recipients.RecipientFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WriteTextFragmentTest extends CardScreenTest {

	@Test
	public void textStep() throws Exception {
		openMainScreen();
		addRecipient(main.getCard(), "Anna", "Martin");
		acceptPicture();

		StringBuilder text = new StringBuilder();
		// The phrase is repeated until at least 398 characters exist, so the substring cuts
		// exactly 398 and the label reads 400 - 398 = 2.
		while (text.length() < 398) {
			text.append("Bons baisers de Bruxelles. ");
		}
		type(text.substring(0, 398));
		TextView left = (TextView) step().getView().findViewById(R.id.mp_fragment_write_text_charactere_remainings_number);
		assertEquals("2", left.getText().toString());
		// Keys past the 400th character are refused.
		type("!?xyz");
		EditText field = (EditText) step().getView().findViewById(R.id.mp_fragment_write_text_edit_text);
		// Of "!?xyz" only the first two keys fit: 398 + 2 = 400, and the label reads 0.
		assertEquals(400, field.getText().length());
		assertEquals("0", left.getText().toString());

		tapMenu(R.id.mp_action_accept);
		assertTrue(step() instanceof RecipientFragment);
		assertEquals(text.substring(0, 398) + "!?", card(main.getCard()._id).message);
	}
}
