/*
 * Runs the basket's send-all flow against the inherited stub server. Each test seeds the basket
 * through addCard, which writes a JPEG and the card, recipient and link rows through the content
 * provider. sendAll then opens the main screen, taps send in the basket and returns the started
 * UploadActivity. waitForStep and waitForError poll that activity's fragment manager until the
 * wanted step or error dialog exists, so assertions only run once the background work has moved
 * on. The static StubServer.paid flag picks a paid or canceled payment, and it is reset after each
 * test together with the activities gathered in started.
 */
package lu.belviria.smartpostcard.features.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Card;
import lu.belviria.smartpostcard.models.entity.Recipient;
import lu.belviria.smartpostcard.stubserver.StubServer;
import lu.belviria.smartpostcard.stubserver.StubServer.Order;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The basket's "send all": upload of the photos and the order, the payment page (billing stand-in), the result
 * screen, and the incident shown on a failure.
 */
public class UploadTest extends AppTest {

	/**
	 * Every activity that sendAll builds is kept here so the after-test hook can finish those
	 * still alive.
	 */
	private final List<Activity> started = new ArrayList<>();

	/**
	 * StubServer.paid is static and would otherwise carry into later tests; open activities are
	 * finished for the same reason.
	 */
	@After
	public void unpaid() {
		StubServer.paid = false;
		for (Activity a : started) {
			if (!a.isDestroyed()) {
				a.finish();
			}
		}
	}

	@Test
	public void sendingTwoCardsReachesServerAndEndsUnpaid() throws Exception {
		// Each card gets its own picture file, pictures[0] for the first card and pictures[1] for
		// the second, which pictureOf relies on. Only the first recipient of the first card has a
		// box ("3").
		String[] pictures = {addCard("Bons baisers", "Jean", "Dupont", "BE", "3", "Anne", "Martin", "LU", ""),
				addCard("Salut", "Marie", "Leroy", "FR", "", "Paul", "Weber", "DE", "")};

		UploadActivity upload = sendAll();
		PaymentFragment payment = waitForStep(upload, PaymentFragment.class);

		// Two photos (one per picture file), then one order of 2 cards x 2 recipients
		assertEquals(2, server.photos.size());
		assertEquals(1, server.orders.size());
		Order order = server.orders.values().iterator().next();
		assertEquals(SmartPostcardApplication.getCurrent().getPhoneId(), order.phoneId);
		assertEquals("Android", order.platform);
		assertEquals("1.1.3", order.version);
		// Two cards with two recipients each give 2 x 2 = 4 lines, and each line's PhotoId must
		// point at the bytes of its own card's picture file.
		assertEquals(4, order.lines.size());
		List<String> names = new ArrayList<>();
		for (Map<String, String> l : order.lines) {
			names.add(l.get("FirstName") + " " + l.get("LastName"));
			int photo = Integer.parseInt(l.get("PhotoId"));
			File picture = pictureOf(pictures, l.get("FirstName"));
			assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), server.photos.get(photo).bytes));
		}
		assertEquals(new HashSet<>(Arrays.asList("Jean Dupont", "Anne Martin", "Marie Leroy", "Paul Weber")), new HashSet<>(names));
		Map<String, String> jean = line(order, "Jean");
		// Only this recipient has a box, so the box label and number follow street and number; the
		// second card's first recipient, with an empty box, keeps the bare street.
		assertEquals("Rue Neuve 12 " + upload.getString(R.string.mp_recipient_form_box) + " 3", jean.get("StreetAndNumber"));
		assertEquals("BE", jean.get("CountryCodeIso"));
		assertEquals("BELGIUM", jean.get("CountryNameEn"));
		assertEquals("Bons baisers", jean.get("Message"));
		assertEquals("Rue Neuve 12", line(order, "Marie").get("StreetAndNumber"));
		assertEquals("GERMANY", line(order, "Paul").get("CountryNameEn"));
		// Both recipients of one card share one uploaded photo, while different cards get
		// different photo ids.
		assertEquals(line(order, "Jean").get("PhotoId"), line(order, "Anne").get("PhotoId"));
		assertNotEquals(line(order, "Jean").get("PhotoId"), line(order, "Paul").get("PhotoId"));

		// Back on the payment page asks first; "no" stays
		upload.onBackPressed();
		// The latest alert is the confirmation that back raised.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(upload.getString(R.string.mp_upload_cancel_message), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the click's handling run before isFinishing is read.
		ShadowLooper.idleMainLooper();
		assertFalse(upload.isFinishing());

		// The billing stand-in ends Canceled: nothing paid, the cards stay in the basket
		browse(payment);
		PaidFragment paid = waitForStep(upload, PaidFragment.class);
		assertEquals("Canceled", order.state);
		TextView state = paid.getView().findViewById(R.id.mp_fragment_paid_sended_card);
		assertEquals(upload.getString(R.string.mp_paid_card_canceled), state.getText().toString());
		// Nothing was sent, so the basket query still returns both cards.
		assertEquals(2, basketCount());
		paid.getView().findViewById(R.id.mp_fragment_paid_new_card).performClick();
		assertTrue(upload.isFinishing());
		// Leaving a canceled result finishes the screen without RESULT_OK, unlike the paid case.
		assertNotEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

		// Sent again: a picture uploaded within the week keeps its id, an older one is uploaded again
		ContentValues weekAgo = new ContentValues();
		// 8 x 24 x 3600 x 1000 ms places the sent date eight days back, past the week. The update
		// matches only the second card's row by its picture file name.
		weekAgo.put("sended_date", System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		RuntimeEnvironment.getApplication().getContentResolver().update(SmartPostcardContentProvider.getCardUri(), weekAgo,
				"saved_picture_path = ?", new String[] {new File(pictures[1]).getName()});
		waitForStep(sendAll(), PaymentFragment.class);
		// Only the older picture is uploaded again, so the two earlier photos become 2 + 1 = 3.
		assertEquals(3, server.photos.size());
		Order again = new ArrayList<>(server.orders.values()).get(1);
		// The first card's picture, sent within the week, reuses the photo id from the first
		// order; the second card's picture gets a new id whose stored bytes match its file.
		assertEquals(line(order, "Jean").get("PhotoId"), line(again, "Anne").get("PhotoId"));
		assertNotEquals(line(order, "Marie").get("PhotoId"), line(again, "Paul").get("PhotoId"));
		assertTrue(Arrays.equals(Files.readAllBytes(new File(pictures[1]).toPath()),
				server.photos.get(Integer.parseInt(line(again, "Paul").get("PhotoId"))).bytes));
	}

	@Test
	public void paidOrderLeavesBasketAndShares() throws Exception {
		// With paid set, the payment ends Paid and the basket empties. The 4.5 credit the server
		// holds for this phone id is shown before the remaining-credits label.
		StubServer.paid = true;
		addCard("Coucou", "Jean", "Dupont", "BE", "", "Anne", "Martin", "LU", "");
		server.phoneCredits.put(SmartPostcardApplication.getCurrent().getPhoneId(), 4.5f);

		UploadActivity upload = sendAll();
		browse(waitForStep(upload, PaymentFragment.class));
		PaidFragment paid = waitForStep(upload, PaidFragment.class);

		Order order = server.orders.values().iterator().next();
		assertEquals("Paid", order.state);
		assertEquals(0, basketCount());
		TextView credits = paid.getView().findViewById(R.id.mp_fragment_paid_credits_remaining);
		assertEquals("4.5 " + upload.getString(R.string.mp_paid_credits_remaining), credits.getText().toString());
		TextView state = paid.getView().findViewById(R.id.mp_fragment_paid_sended_card);
		assertEquals(upload.getString(R.string.mp_paid_card_paid), state.getText().toString());

		// The share posts the order id, phone id and password the payment named
		paid.getView().findViewById(R.id.mp_fragment_paid_share_facebook).performClick();
		// The share goes over the network, so the test polls until the server records a share and
		// then until the shared toast appears.
		waitFor(() -> !order.shares.isEmpty(), 20);
		waitFor(() -> upload.getString(R.string.mp_paid_shared).equals(ShadowToast.getTextOfLatestToast()), 10);

		upload.onBackPressed();
		// Back from the result of a paid order finishes with RESULT_OK.
		assertTrue(upload.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
	}

	/** The screen goes to the background while the photo is uploading (the server holds it): back, the upload goes on. */
	@Test
	public void uploadStoppedInBackgroundStartsAgain() throws Exception {
		addCard("Coucou", "Jean", "Dupont", "BE", "", "Anne", "Martin", "LU", "");
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		UploadActivity upload;
		// Holding the lock on server.photos while the activity starts, pauses and stops keeps the
		// photo upload held. Once the lock is released and the activity resumes, the flow must
		// still reach payment with exactly one order.
		synchronized (server.photos) {
			upload = sendAll();
			host.callActivityOnPause(upload);
			host.callActivityOnStop(upload);
		}
		host.callActivityOnRestart(upload);
		host.callActivityOnStart(upload);
		host.callActivityOnResume(upload);
		waitForStep(upload, PaymentFragment.class);
		assertEquals(1, server.orders.size());
	}

	/** A share that cannot reach the server is not reported as shared. */
	@Test
	public void failedShareIsNotShownAsShared() throws Exception {
		StubServer.paid = true;
		addCard("Coucou", "Jean", "Dupont", "BE", "", "Anne", "Martin", "LU", "");
		UploadActivity upload = sendAll();
		browse(waitForStep(upload, PaymentFragment.class));
		PaidFragment paid = waitForStep(upload, PaidFragment.class);
		// Stopping the server after the paid screen makes the share fail. Toasts are reset first,
		// so the awaited toast can only come from the share.
		server.stop();
		ShadowToast.reset();

		paid.getView().findViewById(R.id.mp_fragment_paid_share_facebook).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null, 20);
		assertEquals(upload.getString(R.string.mp_generals_network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadFailureShowsIncidentElseOwnError() throws Exception {
		String picture = addCard("Coucou", "Jean", "Dupont", "BE", "", "Anne", "Martin", "LU", "");
		// The picture file is gone: the photo upload fails
		assertTrue(new File(picture).delete());

		UploadActivity upload = sendAll();
		// With no incident set, the failure shows the app's own network error, and its positive
		// button closes the upload screen.
		AlertDialog error = waitForError(upload);
		assertEquals(upload.getString(R.string.mp_upload_network_error), shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(upload.isFinishing());

		// Once the server reports an incident, its title and message replace the generic error, no
		// order is recorded and the card stays in the basket.
		server.setIncident("Smart Postcard", "Maintenance en cours, réessayez ce soir.");
		upload = sendAll();
		AlertDialog incident = waitForError(upload);
		assertEquals("Maintenance en cours, réessayez ce soir.", shadowOf(incident).getMessage().toString());
		assertEquals("Smart Postcard", shadowOf(incident).getTitle().toString());
		assertTrue(server.orders.isEmpty());
		assertEquals(1, basketCount());
	}

	// ------------------------------------------------------------------ helpers

	/** A basket card as the editor leaves it: its saved picture (JPEG) and two recipients; returns the picture path. */
	private String addCard(String message, String first1, String last1, String country1, String box1,
			String first2, String last2, String country2, String box2) throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		File file = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().createSavedPictureFile();
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		// One pixel placed at (first-name length, last-name length) of the first recipient makes
		// each card's JPEG differ, so uploaded photos can be told apart by bytes.
		image.setRGB(first1.length(), last1.length(), 0xff8800);
		ImageIO.write(image, "jpg", file);

		Card card = new Card();
		card.message = message;
		card.saved_picture_path = file.getName();
		// The card is inserted first to obtain its id, then updated as saved with the current
		// time, which makes it a saved, unsent basket card.
		card._id = SmartPostcardContentProvider.QueryCard.addCard(cr, card);
		card.saved = 1;
		card.saved_date = System.currentTimeMillis();
		SmartPostcardContentProvider.QueryCard.updateCard(cr, card);
		List<Recipient> recipients = Arrays.asList(recipient(first1, last1, country1, box1), recipient(first2, last2, country2, box2));
		for (Recipient r : recipients) {
			// Each recipient is stored to get its id before both are linked to the card.
			r._id = SmartPostcardContentProvider.QueryRecipient.addRecipient(cr, r);
		}
		SmartPostcardContentProvider.QueryRelCardDest.addRelRecipientToCard(cr, card, recipients);
		return file.getPath();
	}

	private static Recipient recipient(String first, String last, String country, String box) {
		Recipient r = new Recipient();
		r.first_name = first;
		r.last_name = last;
		r.society = "";
		r.street = "Rue Neuve";
		r.number = "12";
		r.box = box;
		r.zip = "1000";
		r.city = "Bruxelles";
		r.country = country;
		r.state = "";
		r.last_used_date = System.currentTimeMillis();
		return r;
	}

	/**
	 * Maps a line's first name back to its card's picture: the first card's two recipients map to
	 * pictures[0], and any other name maps to pictures[1].
	 */
	private static File pictureOf(String[] pictures, String firstName) {
		return new File(firstName.equals("Jean") || firstName.equals("Anne") ? pictures[0] : pictures[1]);
	}

	/**
	 * Throws instead of returning null, so a missing line fails with the name that was asked for.
	 */
	private static Map<String, String> line(Order order, String firstName) {
		for (Map<String, String> l : order.lines) {
			if (firstName.equals(l.get("FirstName"))) {
				return l;
			}
		}
		throw new AssertionError("no line for " + firstName);
	}

	/**
	 * Counts the saved, unsent cards and closes the cursor.
	 */
	private static int basketCount() {
		Cursor c = SmartPostcardContentProvider.QueryCard.getAllCardSavedAndNotSended(RuntimeEnvironment.getApplication().getContentResolver());
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Opens the main screen, the basket from the action bar, clicks "send all" and returns the upload screen. */
	private UploadActivity sendAll() throws Exception {
		// setup() takes the main activity through create, start and resume, so its options menu
		// exists.
		SmartPostcardNavigationDrawerActivity main = Robolectric.buildActivity(SmartPostcardNavigationDrawerActivity.class).setup().get();
		started.add(main);
		MenuItem basket = shadowOf(main).getOptionsMenu().findItem(R.id.mp_action_basket);
		main.onOptionsItemSelected(basket);
		Button send = main.findViewById(R.id.mp_fragment_basket_button_send);
		// The send button is polled until enabled before the click.
		waitFor(send::isEnabled, 10);
		send.performClick();
		UploadActivity upload = next(main, UploadActivity.class);
		started.add(upload);
		return upload;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T waitForStep(UploadActivity upload, Class<T> step) throws Exception {
		// Waits for a fragment of the asked class whose view exists, so callers can look up views
		// at once. The unchecked cast is guarded by isInstance.
		waitFor(() -> step.isInstance(upload.getSupportFragmentManager().findFragmentById(R.id.mp_activity_upload_framelayout))
				&& upload.getSupportFragmentManager().findFragmentById(R.id.mp_activity_upload_framelayout).getView() != null, 30);
		return (T) upload.getSupportFragmentManager().findFragmentById(R.id.mp_activity_upload_framelayout);
	}

	/** The error dialog UploadActivity shows. */
	private static AlertDialog waitForError(UploadActivity upload) throws Exception {
		// Waits for the dialog fragment tagged alert_error_dialog and for its dialog to be
		// created, then returns that dialog.
		waitFor(() -> upload.getSupportFragmentManager().findFragmentByTag("alert_error_dialog") != null
				&& ((DialogFragment) upload.getSupportFragmentManager().findFragmentByTag("alert_error_dialog")).getDialog() != null, 60);
		return (AlertDialog) ((DialogFragment) upload.getSupportFragmentManager().findFragmentByTag("alert_error_dialog")).getDialog();
	}
}
