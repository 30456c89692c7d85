/*
 * Drives the basket screen on the main activity, reached through CardScreenTest's helpers, against
 * cards stored before the screen opens. It checks which cards are listed and in what order, what
 * each row shows, and what the duplicate, delete, edit, new-card and send actions leave in the
 * content provider, in the picture folders and on screen. Rows are read back by wrapping each list
 * item's Cursor in a Card.
 */
package lu.belviria.smartpostcard.features.basket;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.UriImageSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.SmartPostcardFolderManager;
import lu.belviria.smartpostcard.features.image.ImageEditorFragment;
import lu.belviria.smartpostcard.features.main.CardScreenTest;
import lu.belviria.smartpostcard.features.upload.UploadActivity;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Card;
import lu.belviria.smartpostcard.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BasketFragmentTest extends CardScreenTest {

	@Test
	public void basketListsSavedUnpaidCardsNewestFirst() throws Exception {
		// Of the five cards stored, the one whose last argument is 1 and the all-zero one are left
		// out; the other three are listed by the third argument, highest first: 3000, 2000, 1000,
		// so newest, newer, older.
		Card older = storeCard("older", 1, 1000, 0);
		addRecipient(older, "Anna", "Martin");
		storeCard("newest", 1, 3000, 0);
		storeCard("newer", 1, 2000, 0);
		storeCard("paid", 1, 4000, 1);
		storeCard("draft", 0, 0, 0);
		openMainScreen();
		openBasket();

		assertEquals(3, list().getCount());
		List<String> messages = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			messages.add(new Card((Cursor) list().getItemAtPosition(i)).message);
		}
		assertEquals(Arrays.asList("newest", "newer", "older"), messages);
		// Row 0 has no recipient, so it shows the no-recipient error and no name; row 2 shows the
		// recipient stored by addRecipient and no error.
		assertEquals(main.getString(R.string.mp_basket_no_recipient), text(row(0), R.id.mp_item_basket_error));
		assertNull(text(row(0), R.id.mp_item_basket_name));
		assertNull(text(row(2), R.id.mp_item_basket_error));
		assertEquals("Anna Martin", text(row(2), R.id.mp_item_basket_name));
		assertEquals("1000 Bruxelles", text(row(2), R.id.mp_item_basket_address_second));
		assertEquals(SmartPostcardContentProvider.QueryCountry.getCountryByCode(resolver(), "BE").getCountry(main),
				text(row(2), R.id.mp_item_basket_address_country));
		// Thumbnails load asynchronously, so the wait holds until both rows have a drawable.
		waitFor(() -> ((ImageView) row(0).findViewById(R.id.mp_item_basket_imageview)).getDrawable() != null
				&& ((ImageView) row(2).findViewById(R.id.mp_item_basket_imageview)).getDrawable() != null, 10);
		assertTrue(basket().getView().findViewById(R.id.mp_fragment_basket_button_send).isEnabled());
	}

	@Test
	public void duplicateGivesTheCopyItsOwnFilesAndRecipients() throws Exception {
		Card card = storeCard("hello", 1, 1000, 0);
		addRecipient(card, "Anna", "Martin");
		openMainScreen();
		openBasket();
		select(0);
		tapAction(R.id.mp_action_duplicate, R.string.mp_basket_action_duplicate);

		// The copy is the row whose id differs from the original's; it must have its own saved
		// picture while the original's still exists, and two source pictures must now be on disk.
		assertEquals(2, list().getCount());
		Card copy = null;
		for (int i = 0; i < 2; i++) {
			Card row = new Card((Cursor) list().getItemAtPosition(i));
			if (row._id != card._id) copy = row;
		}
		assertEquals("hello", copy.message);
		assertNotEquals(card.saved_picture_path, copy.saved_picture_path);
		assertTrue(folders().getSavedPictureFile(copy.saved_picture_path).exists());
		assertTrue(folders().getSavedPictureFile(card.saved_picture_path).exists());
		assertEquals(2, folders().getSourcePicturePath().listFiles().length);
		assertEquals("Anna Martin", text(row(0), R.id.mp_item_basket_name));
		assertEquals("Anna Martin", text(row(1), R.id.mp_item_basket_name));
	}

	@Test
	public void deleteRemovesTheCardItsFilesAndLinks() throws Exception {
		Card card = storeCard("hello", 1, 1000, 0);
		addRecipient(card, "Anna", "Martin");
		openMainScreen();
		openBasket();
		select(0);
		tapAction(R.id.mp_action_delete, R.string.mp_basket_action_delete);

		// Deletion empties the list, shows the empty view, disables send, and removes the card
		// row, its picture files and its recipient links.
		assertEquals(0, list().getCount());
		assertEquals(View.VISIBLE, basket().getView().findViewById(R.id.mp_fragment_basket_empty).getVisibility());
		assertFalse(basket().getView().findViewById(R.id.mp_fragment_basket_button_send).isEnabled());
		assertNull(card(card._id));
		assertEquals(0, folders().getSavedPicturePath().listFiles().length);
		assertEquals(0, folders().getSourcePicturePath().listFiles().length);
		assertFalse(SmartPostcardContentProvider.QueryRelCardDest.cardHasRecipient(resolver(), card._id));
	}

	@Test
	public void editReopensTheSavedLayout() throws Exception {
		openMainScreen();
		addRecipient(main.getCard(), "Anna", "Martin");
		chooseTemplate(4);
		// A 600 by 400 picture is picked into the third of four cells and rotated once; the cell
		// bounds and picture path are recorded before accepting, to compare after reopening.
		pickFromGallery(cells().get(2), writeJpeg(new File(main.getExternalFilesDir(null), "gallery/beach.jpg"), 600, 400, Color.BLUE));
		waitFor(() -> cells().get(2).getPhotoView().isImageLoaded(), 10);
		rotateButton(cells().get(2)).performClick();
		List<Rect> layout = cellBounds();
		String picture = ((UriImageSource) cells().get(2).getImageSource()).getUri().getPath();
		acceptPicture();
		type("Bonjour");
		// Two accepts move through the steps to the basket action; after adding, the main screen
		// holds a new card, so its id differs from the stored one.
		tapMenu(R.id.mp_action_accept);
		tapMenu(R.id.mp_action_accept);
		tapMenu(R.id.mp_action_add_to_basket);
		Card card = new Card((Cursor) list().getItemAtPosition(0));
		assertNotEquals(card._id, main.getCard()._id);

		openBasket();
		select(0);
		tapAction(R.id.mp_action_edit, R.string.mp_basket_action_edit);
		// Editing makes the stored card current again and returns to the image editor, where the
		// layout, the picture and the 90-degree orientation from the single rotation must match,
		// and every other cell must be empty and show the plus placeholder.
		assertEquals(card._id, main.getCard()._id);
		assertTrue(step() instanceof ImageEditorFragment);
		waitFor(() -> cells().size() == 4 && cells().get(2).getPhotoView().isImageLoaded(), 10);
		assertEquals(layout, cellBounds());
		assertEquals(picture, ((UriImageSource) cells().get(2).getImageSource()).getUri().getPath());
		assertEquals(90, cells().get(2).getPhotoView().getOrientation());
		for (int i : new int[]{0, 1, 3}) {
			assertNull(cells().get(i).getImageSource());
			assertTrue(showsPlaceholder(cells().get(i)));
		}
		assertFalse(showsPlaceholder(cells().get(2)));
	}

	private static boolean showsPlaceholder(PhotoEditorView cell) {
		// True when any ImageView inside the cell draws the plus icon resource, checked through
		// the resource id the drawable was created from.
		for (ImageView view : findAll(cell, ImageView.class)) {
			if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.mp_image_editor_icon_plus) {
				return true;
			}
		}
		return false;
	}

	/** Where each cell sits in the editor. */
	private List<Rect> cellBounds() {
		// One Rect per cell in cells() order, so comparing two lists checks both the position and
		// the size of every cell.
		List<Rect> bounds = new ArrayList<>();
		for (PhotoEditorView cell : cells()) {
			bounds.add(new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()));
		}
		return bounds;
	}

	@Test
	public void newCardDropsTheDraftAndStartsEmpty() throws Exception {
		Card draft = storeCard("draft", 0, 0, 0);
		openMainScreen();
		// Opening the main screen loads the stored draft as the current card; tapping the basket's
		// empty view must delete it with its source pictures and start a new card with one empty
		// cell.
		assertEquals(draft._id, main.getCard()._id);
		openBasket();
		basket().getView().findViewById(R.id.mp_fragment_basket_empty).performClick();
		idle();

		assertNull(card(draft._id));
		assertEquals(0, folders().getSourcePicturePath().listFiles().length);
		assertNotEquals(draft._id, main.getCard()._id);
		assertEquals(1, cells().size());
		assertNull(cells().get(0).getImageSource());
	}

	@Test
	public void creditsShowWhenLoggedIn() throws Exception {
		// The session is put straight into the server's map under s1 and matched by the user's
		// cookie, so the screen is logged in without a login request; the 3.5 credits given to the
		// account must show as "3.5".
		StubServer.Account account = server.addAccount("anna@example.org", "secret1", 3.5f, true);
		server.sessions.put("s1", account);
		SmartPostcardApplication.getCurrent().getMobilePostcardUser().setUser("anna@example.org", "SID=s1; path=/; HttpOnly");
		openMainScreen();
		openBasket();
		TextView credits = (TextView) basket().getView().findViewById(R.id.mp_fragment_basket_textview_number_credit_remaining);
		waitFor(() -> credits.getVisibility() == View.VISIBLE, 10);
		assertEquals("3.5", credits.getText().toString());
	}

	@Test
	public void sendAllStartsTheUpload() throws Exception {
		Card card = storeCard("hello", 1, 1000, 0);
		addRecipient(card, "Anna", "Martin");
		openMainScreen();
		openBasket();
		// Sending starts UploadActivity for a result rather than uploading in place.
		basket().getView().findViewById(R.id.mp_fragment_basket_button_send).performClick();
		ShadowActivity.IntentForResult upload = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UploadActivity.class.getName(), upload.intent.getComponent().getClassName());
	}

	private SmartPostcardFolderManager folders() {
		return SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager();
	}
}
