/*
 * Walks a draft card with two recipients, a picture and a text to the preview step. It checks what
 * the preview shows, then checks that adding the card to the basket stores it and starts a fresh
 * draft back on the image editor.
 */
package lu.belviria.smartpostcard.features.preview;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.features.image.ImageEditorFragment;
import lu.belviria.smartpostcard.features.main.CardScreenTest;
import lu.belviria.smartpostcard.models.entity.Card;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PreviewCardFragmentTest extends CardScreenTest {

	@Test
	public void previewStep() throws Exception {
		openMainScreen();
		Card draft = main.getCard();
		addRecipient(draft, "Anna", "Martin");
		addRecipient(draft, "Paul", "Dupont");
		// The picture is accepted as it comes, without picking one.
		acceptPicture();
		type("Bonjour");
		tapMenu(R.id.mp_action_accept);
		// The add-to-basket action only shows on the preview step.
		assertFalse(isMenuItemVisible(R.id.mp_action_add_to_basket));
		tapMenu(R.id.mp_action_accept);
		assertTrue(step() instanceof PreviewCardFragment);

		View preview = step().getView();
		ImageView picture = (ImageView) preview.findViewById(R.id.mp_card_preview_image);
		// The preview picture is drawn 1800 pixels wide.
		assertEquals(1800, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals("Bonjour", ((TextView) preview.findViewById(R.id.mp_fragment_preview_text)).getText().toString());
		assertEquals("Anna Martin", ((TextView) preview.findViewById(R.id.mp_fragment_preview_address_line1)).getText().toString());
		// With two recipients, the first is written out and the second line counts the others: 2
		// minus 1 gives "+ 1".
		assertEquals("+ 1 " + main.getString(R.string.mp_preview_recipient_item_other),
				((TextView) preview.findViewById(R.id.mp_fragment_preview_address_line2)).getText().toString());
		ViewFlipper flipper = (ViewFlipper) preview.findViewById(R.id.mp_fragment_preview_card_view_flipper);
		// Tapping the flipper turns the card between its two faces and back again.
		assertEquals(0, flipper.getDisplayedChild());
		flipper.performClick();
		assertEquals(1, flipper.getDisplayedChild());
		flipper.performClick();
		assertEquals(0, flipper.getDisplayedChild());

		tapMenu(R.id.mp_action_add_to_basket);
		Card saved = card(draft._id);
		// Adding to the basket marks the draft saved with a date, and the basket screen is logged
		// under the Tracker tag.
		assertEquals(1, saved.saved);
		assertTrue(saved.saved_date > 0);
		boolean tracked = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			tracked |= item.msg.endsWith("screen basket/add");
		}
		assertTrue(tracked);
		// A new, unsaved draft takes over, and the flow restarts at the image editor.
		assertNotEquals(draft._id, main.getCard()._id);
		assertEquals(0, card(main.getCard()._id).saved);
		assertTrue(step() instanceof ImageEditorFragment);
	}
}
