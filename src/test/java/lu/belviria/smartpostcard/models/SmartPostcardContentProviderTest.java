/*
 * Checks the provider's card queries on top of the CardScreenTest base. It covers which stored
 * cards count as basket or draft, when sending all is allowed, and how duplicating and deleting a
 * card handle its picture files and recipient links. Pictures are real JPEG files written through
 * the folder manager. pictures() collects every file a card uses, its saved picture plus the image
 * sources found by visiting its unmarshalled transforms, so copy and original can be compared by
 * path.
 */
package lu.belviria.smartpostcard.models;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

import be.seltetec.photoeditor.PhotoEditor;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.imagesource.UriImageSource;
import be.seltetec.photoeditor.plugin.IPlugin;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.viewable.ImageOverlayTransform;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.SmartPostcardFolderManager;
import lu.belviria.smartpostcard.features.main.CardScreenTest;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider.QueryCard;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider.QueryRelCardDest;
import lu.belviria.smartpostcard.models.entity.Card;
import lu.belviria.smartpostcard.models.entity.Recipient;
import lu.belviria.smartpostcard.utils.ParcelableUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SmartPostcardContentProviderTest extends CardScreenTest {

	@Test
	public void basketSelectionTakesSavedUnpaidCardsOnly() throws Exception {
		// The card stored as "paid" has time 500 but is left out of both queries, so the oldest
		// basket time is 1000, not 500.
		Card draft = storeCard("draft", 0, 0, 0);
		Card older = storeCard("older", 1, 1000, 0);
		Card newer = storeCard("newer", 1, 2000, 0);
		storeCard("paid", 1, 500, 1);

		assertEquals(set(older._id, newer._id), ids(QueryCard.getAllCardSavedAndNotSended(resolver())));
		assertEquals(set(draft._id), ids(QueryCard.getAllNotSavedCard(resolver())));
		// The oldest card still waiting in the basket.
		assertEquals(1000, QueryCard.getLongestCreatedTimeCard(resolver()));
		// Sending needs a recipient on every basket card.
		addRecipient(older, "Anna", "Martin");
		// Only one of the two basket cards has a recipient, so sending all is refused until the
		// second gets one.
		assertFalse(QueryRelCardDest.canSendAllCard(resolver()));
		addRecipient(newer, "Paul", "Dupont");
		assertTrue(QueryRelCardDest.canSendAllCard(resolver()));
	}

	@Test
	public void duplicateAndDeleteFollowPicturesAndLinks() throws Exception {
		SmartPostcardFolderManager folders = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager();
		List<ITransform> transforms = new ArrayList<>();
		// Two overlay transforms each point at their own source JPEG and cover the left and right
		// halves, so the card uses three files with its saved picture.
		transforms.add(overlay(writeJpeg(folders.createSourcePictureFile(), 200, 200, Color.RED), new RectF(0, 0, 0.5f, 1)));
		transforms.add(overlay(writeJpeg(folders.createSourcePictureFile(), 200, 200, Color.BLUE), new RectF(0.5f, 0, 1, 1)));
		Card card = new Card();
		card.saved = 1;
		card.saved_date = 1000;
		card.saved_picture_path = writeJpeg(folders.createSavedPictureFile(), 1800, 1200, Color.WHITE).getName();
		card.transforms = ParcelableUtils.marshall(transforms);
		card._id = QueryCard.addCard(resolver(), card);
		Recipient anna = addRecipient(card, "Anna", "Martin");
		addRecipient(card, "Paul", "Dupont");
		Set<String> originals = pictures(card);

		// duplicateCard gets the card as read back from the provider, and its returned id is
		// loaded again to inspect the copy.
		Card copy = card(QueryCard.duplicateCard(resolver(), card(card._id)));
		Set<String> copies = pictures(copy);
		// The copy must own three existing files, none of them shared with the original, and carry
		// both recipient links.
		assertEquals(3, copies.size());
		for (String path : copies) {
			assertTrue(path, new File(path).exists());
			assertFalse(path, originals.contains(path));
		}
		assertEquals(2, QueryCard.getCountRecipientsOfCard(resolver(), copy._id));

		// Deleting the copy removes its files, its links and its row, while the original's files,
		// links and recipient rows stay.
		QueryCard.deleteCard(resolver(), copy);
		for (String path : copies) {
			assertFalse(path, new File(path).exists());
		}
		assertEquals(0, QueryCard.getCountRecipientsOfCard(resolver(), copy._id));
		assertEquals(0, count(QueryCard.getCard(resolver(), copy._id)));
		// The original keeps its pictures and recipients, and the recipients stay known.
		for (String path : originals) {
			assertTrue(path, new File(path).exists());
		}
		assertEquals(2, QueryCard.getCountRecipientsOfCard(resolver(), card._id));
		assertEquals(1, count(SmartPostcardContentProvider.QueryRecipient.getRecipient(resolver(), anna._id)));
	}

	private static ImageOverlayTransform overlay(File picture, RectF where) {
		return new ImageOverlayTransform(ImageSource.newInstance(Uri.fromFile(picture)), where);
	}

	/** The files a card uses: its rendered picture and the pictures of its transforms. */
	private static Set<String> pictures(Card card) {
		final Set<String> paths = new HashSet<>();
		paths.add(SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager()
				.getSavedPictureFile(card.saved_picture_path).getAbsolutePath());
		// Only the ImageSource callback records anything. Each source is cast to UriImageSource,
		// and its uri path is the file on disk.
		new PhotoEditor(ParcelableUtils.<ITransform>unmarshallArray(card.transforms)).accept(new IPhotoEditorVisitor() {
			public void visit(PhotoEditor photoEditor) {
			}

			public void visit(PhotoEditorView photoEditorView) {
			}

			public void visit(ImageSource imageSource) {
				paths.add(((UriImageSource) imageSource).getUri().getPath());
			}

			public void visit(IPlugin plugin) {
			}

			public void visit(ITransform transform) {
			}
		});
		return paths;
	}

	private static Set<Integer> ids(Cursor cursor) {
		Set<Integer> ids = new HashSet<>();
		// Reads from the start with moveToNext and closes the cursor after.
		while (cursor.moveToNext()) {
			ids.add(new Card(cursor)._id);
		}
		cursor.close();
		return ids;
	}

	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static Set<Integer> set(Integer... ids) {
		return new HashSet<>(java.util.Arrays.asList(ids));
	}
}
