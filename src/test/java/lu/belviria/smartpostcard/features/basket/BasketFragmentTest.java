package lu.belviria.smartpostcard.features.basket;

import android.graphics.Color;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.melnenix.support.v4.widget.ModalListView;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.UriImageSource;

import java.io.File;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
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

	private BasketFragment basket() {
		return (BasketFragment) main.getSupportFragmentManager().findFragmentByTag("basket_fragment");
	}

	private ModalListView list() {
		return (ModalListView) basket().getView().findViewById(R.id.mp_fragment_basket_listview);
	}

	private View row(int position) {
		ModalListView list = list();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** Opens the drawer from the action bar. */
	private void openBasket() {
		tapMenu(R.id.mp_action_basket);
	}

	/** A long press selects the card and brings the action bar of the selection. */
	private void select(int position) {
		ModalListView list = list();
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Taps an item of the selection's action bar. */
	private void tapAction(int id) {
		for (ActionMenuItemView item : findAll(main.getWindow().getDecorView(), ActionMenuItemView.class)) {
			if (item.getItemData().getItemId() == id && item.isShown()) {
				item.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no action " + main.getResources().getResourceEntryName(id));
	}

	@Test
	public void basketListsSavedUnpaidCardsNewestFirst() throws Exception {
		Card older = storeCard("older", 1, 1000, 0);
		addRecipient(older, "Anna", "Martin");
		storeCard("newer", 1, 2000, 0);
		storeCard("paid", 1, 3000, 1);
		openMainScreen();
		openBasket();

		assertEquals(2, list().getCount());
		assertEquals("newer", new Card((android.database.Cursor) list().getItemAtPosition(0)).message);
		assertEquals(main.getString(R.string.mp_basket_no_recipient), text(row(0), R.id.mp_item_basket_error));
		assertNull(text(row(0), R.id.mp_item_basket_name));
		assertNull(text(row(1), R.id.mp_item_basket_error));
		assertEquals("Anna Martin", text(row(1), R.id.mp_item_basket_name));
		assertEquals("1000 Bruxelles", text(row(1), R.id.mp_item_basket_address_second));
		assertEquals("Belgique", text(row(1), R.id.mp_item_basket_address_country));
		waitFor(() -> ((ImageView) row(0).findViewById(R.id.mp_item_basket_imageview)).getDrawable() != null
				&& ((ImageView) row(1).findViewById(R.id.mp_item_basket_imageview)).getDrawable() != null, 10);
		assertTrue(basket().getView().findViewById(R.id.mp_fragment_basket_button_send).isEnabled());
	}

	@Test
	public void duplicateGivesTheCopyItsOwnFilesAndRecipients() throws Exception {
		Card card = storeCard("hello", 1, 1000, 0);
		addRecipient(card, "Anna", "Martin");
		openMainScreen();
		openBasket();
		select(0);
		tapAction(R.id.mp_action_duplicate);

		assertEquals(2, list().getCount());
		Card copy = null;
		for (int i = 0; i < 2; i++) {
			Card row = new Card((android.database.Cursor) list().getItemAtPosition(i));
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
		tapAction(R.id.mp_action_delete);

		assertEquals(0, list().getCount());
		assertTrue(basket().getView().findViewById(R.id.mp_fragment_basket_empty).isShown());
		assertFalse(basket().getView().findViewById(R.id.mp_fragment_basket_button_send).isEnabled());
		assertNull(card(card._id));
		assertEquals(0, folders().getSavedPicturePath().listFiles().length);
		assertEquals(0, folders().getSourcePicturePath().listFiles().length);
		assertFalse(SmartPostcardContentProvider.QueryRelCardDest.cardHasRecipient(resolver(), card._id));
	}

	@Test
	public void editReopensTheCardWithItsPicture() throws Exception {
		Card card = storeCard("hello", 1, 1000, 0);
		openMainScreen();
		openBasket();
		select(0);
		tapAction(R.id.mp_action_edit);

		assertEquals(card._id, main.getCard()._id);
		assertTrue(step() instanceof ImageEditorFragment);
		waitFor(() -> findAll(step().getView(), PhotoEditorView.class).get(1).getPhotoView().isImageLoaded(), 10);
		PhotoEditorView cell = findAll(step().getView(), PhotoEditorView.class).get(1);
		File source = folders().getSourcePicturePath().listFiles()[0];
		assertEquals(source.getAbsolutePath(), ((UriImageSource) cell.getImageSource()).getUri().getPath());
	}

	@Test
	public void newCardDropsTheDraftAndStartsEmpty() throws Exception {
		Card draft = storeCard("draft", 0, 0, 0);
		openMainScreen();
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
		openMainScreen();
		openBasket();
		waitFor(() -> server.hits != null, 1);
		TextView credits = (TextView) basket().getView().findViewById(R.id.mp_fragment_basket_textview_number_credit_remaining);
		assertFalse(credits.isShown());

		StubServer.Account account = server.addAccount("anna@example.org", "secret1", 3.5f, true);
		server.sessions.put("s1", account);
		SmartPostcardApplication.getCurrent().getMobilePostcardUser().setUser("anna@example.org", "SID=s1; path=/; HttpOnly");
		controller.pause().resume();
		waitFor(() -> credits.getVisibility() == View.VISIBLE, 10);
		assertEquals("3.5", credits.getText().toString());
	}

	@Test
	public void sendAllStartsTheUpload() throws Exception {
		Card card = storeCard("hello", 1, 1000, 0);
		addRecipient(card, "Anna", "Martin");
		openMainScreen();
		openBasket();
		basket().getView().findViewById(R.id.mp_fragment_basket_button_send).performClick();
		ShadowActivity.IntentForResult upload = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UploadActivity.class.getName(), upload.intent.getComponent().getClassName());
	}

	private lu.belviria.smartpostcard.SmartPostcardFolderManager folders() {
		return SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager();
	}
}
