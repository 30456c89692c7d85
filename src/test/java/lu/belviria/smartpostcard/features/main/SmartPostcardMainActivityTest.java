/*
 * Drives the card-making flow of the main screen under Robolectric, using the steps and the `main`
 * activity field that CardScreenTest provides. One test walks forward through template, picture,
 * text and recipients to the preview, then presses back step by step and checks that each earlier
 * step still holds what was entered. The other test edits a card, leaves the image editor for the
 * basket and checks which picture files are still on disk, once after accepting the picture and
 * once without accepting it.
 */
package lu.belviria.smartpostcard.features.main;

import android.app.Application;
import android.graphics.Color;
import android.widget.EditText;

import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.UriImageSource;

import java.io.File;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.SmartPostcardFolderManager;
import lu.belviria.smartpostcard.features.image.ImageEditorFragment;
import lu.belviria.smartpostcard.features.preview.PreviewCardFragment;
import lu.belviria.smartpostcard.features.recipients.RecipientFragment;
import lu.belviria.smartpostcard.features.text.WriteTextFragment;
import lu.belviria.smartpostcard.models.entity.Card;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SmartPostcardMainActivityTest extends CardScreenTest {

	@Test
	public void backReturnsToEachStep() throws Exception {
		openMainScreen();
		addRecipient(main.getCard(), "Anna", "Martin");
		chooseTemplate(1);
		// A 600 by 400 blue JPEG under the app's external files folder serves as the gallery
		// picture for the first cell.
		pickFromGallery(cells().get(0), writeJpeg(new File(main.getExternalFilesDir(null), "gallery/beach.jpg"), 600, 400, Color.BLUE));
		// The picture loads asynchronously, so the test polls until the cell reports it loaded
		// before reading its source.
		waitFor(() -> cells().get(0).getPhotoView().isImageLoaded(), 10);
		// The path the cell's image source points to; after going back it must be the same file,
		// and that file must still exist.
		String picture = ((UriImageSource) cells().get(0).getImageSource()).getUri().getPath();
		acceptPicture();
		type("Bonjour");
		// Two accepts are needed: the first leaves the text step for the recipients and the second
		// leaves the recipients for the preview, which is the reverse of the back order checked
		// below.
		tapMenu(R.id.mp_action_accept);
		tapMenu(R.id.mp_action_accept);
		assertTrue(step() instanceof PreviewCardFragment);

		main.onBackPressed();
		idle();
		assertTrue(step() instanceof RecipientFragment);
		main.onBackPressed();
		idle();
		assertTrue(step() instanceof WriteTextFragment);
		assertEquals("Bonjour", ((EditText) step().getView().findViewById(R.id.mp_fragment_write_text_edit_text)).getText().toString());
		main.onBackPressed();
		idle();
		assertTrue(step() instanceof ImageEditorFragment);
		waitFor(() -> cells().get(0).getPhotoView().isImageLoaded(), 10);
		// Template 1 lays out two cells, and going back must keep that layout.
		assertEquals(2, cells().size());
		assertEquals(picture, ((UriImageSource) cells().get(0).getImageSource()).getUri().getPath());
		assertTrue(new File(picture).exists());

		main.onBackPressed();
		idle();
		// Back on the first step closes the activity instead of showing an earlier screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingTheEditorKeepsOnlyThePicturesASavedEditUses() throws Exception {
		// A card already in the basket, with its own picture; at this point the source picture
		// folder holds that file, which the last checks expect to survive.
		Card basketCard = storeCard("basket", 1, 1000, 0);
		File basketPicture = folders().getSourcePicturePath().listFiles()[0];
		File gallery = writeJpeg(new File(app().getExternalFilesDir(null), "gallery/beach.jpg"), 600, 400, Color.BLUE);
		openMainScreen();

		// Accepted, then back to the editor: leaving it keeps what the saved edit uses only.
		pickFromGallery(cells().get(0), gallery);
		// The first pick's file, which the second pick of the same cell replaces before the
		// picture is accepted.
		File replaced = source(cells().get(0));
		pickFromGallery(cells().get(0), gallery);
		File used = source(cells().get(0));
		acceptPicture();
		main.onBackPressed();
		idle();
		// Opening a basket card for editing leaves the editor, and after an accepted edit only the
		// file its cell uses remains.
		openBasket();
		select(0);
		tapAction(R.id.mp_action_edit, R.string.mp_basket_action_edit);
		assertEquals(basketCard._id, main.getCard()._id);
		assertFalse(replaced.exists());
		assertTrue(used.exists());

		// Not accepted: leaving drops the pictures of this edit and keeps the card's own.
		chooseTemplate(0);
		pickFromGallery(cells().get(0), gallery);
		File dropped = source(cells().get(0));
		select(0);
		tapAction(R.id.mp_action_edit, R.string.mp_basket_action_edit);
		assertFalse(dropped.exists());
		assertTrue(basketPicture.exists());
		assertTrue(used.exists());
	}

	/**
	 * Reads the file behind a cell's image source; the cast holds only for cells filled through a
	 * UriImageSource.
	 */
	private File source(PhotoEditorView cell) {
		return new File(((UriImageSource) cell.getImageSource()).getUri().getPath());
	}

	private SmartPostcardFolderManager folders() {
		return SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager();
	}

	private Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
