/*
 * Drives the recipient step of card creation through the real screens under Robolectric. The main
 * activity is built from the intent the app's starter launches, then the picture and text steps
 * are accepted through the options menu. Recipients are added through the edit form, which main
 * starts for a result. Each such start is recorded in `requests` by nextForm, and done hands the
 * form's result back through the last one, so each form must be finished before the next is taken.
 * Checks read the card's links and the stored recipients straight from the content provider.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;
import lu.belviria.smartpostcard.features.preview.PreviewCardFragment;
import lu.belviria.smartpostcard.features.text.WriteTextFragment;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Recipient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipientFragmentTest extends RecipientScreenTest {

	/**
	 * Set by openRecipientStep, which each test calls before any helper that reads it.
	 */
	private SmartPostcardNavigationDrawerActivity main;
	/**
	 * Grows by one per form started from main, in start order; done answers the last entry, while
	 * the back test answers entry 0, the only one then.
	 */
	private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();

	/**
	 * The fragment in the main container, that is, the current step of the card.
	 */
	private Fragment step() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	/**
	 * The menu is invalidated and the looper idled so it is rebuilt for the current step before
	 * the lookup; a missing or hidden action fails here instead of being selected anyway.
	 */
	private void tapMenu(int id) {
		main.invalidateOptionsMenu();
		idle();
		MenuItem item = shadowOf(main).getOptionsMenu().findItem(id);
		assertNotNull(item);
		assertTrue(item.isVisible());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	/** The main screen as the app opens it, the picture and the text accepted: the recipient step. */
	private RecipientFragment openRecipientStep() throws Exception {
		// A plain activity only serves as the caller whose shadow records the intent the starter
		// sends.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		SmartPostcardActivityStarter.startCardFirstActivity(from);
		// Main is built from that recorded intent, so it gets the extras the starter put in.
		main = Robolectric.buildActivity(SmartPostcardNavigationDrawerActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		idle();
		// The first accept leaves the picture step; the text step may come later, hence the wait.
		tapMenu(R.id.mp_action_accept);
		waitFor(() -> step() instanceof WriteTextFragment, 20);
		type(main, R.id.mp_fragment_write_text_edit_text, "Bons baisers");
		// With text typed, this accept reaches the recipient step, and because the card has no
		// recipient yet the form is already started for a result when this returns.
		tapMenu(R.id.mp_action_accept);
		// The cast throws if the accept did not land on the recipient step.
		return (RecipientFragment) step();
	}

	private RecipientEditActivity nextForm() {
		return nextForResult(main, RecipientEditActivity.class, requests);
	}

	/**
	 * The form must finish on Done, which means its fields were accepted, before its result goes
	 * to main.
	 */
	private void done(RecipientEditActivity form) {
		tapActionBar(form, R.id.action_done);
		assertTrue(form.isFinishing());
		returnResult(main, requests.get(requests.size() - 1), form);
	}

	/**
	 * Takes the form that is already started; street, number and zip are fixed, so only names and
	 * city tell rows apart.
	 */
	private void addThroughForm(String first, String last, String city) {
		RecipientEditActivity form = nextForm();
		fill(form, first, last, "Rue Neuve", "12", "1000", city);
		type(form, R.id.mp_fragment_recipient_editor_country_edit, "Belgique");
		done(form);
	}

	/** Jean, then Marie through Add: the step lists both. */
	private ListView addJeanAndMarie(RecipientFragment step) throws Exception {
		addThroughForm("Jean", "Dupont", "Bruxelles");
		tapMenu(R.id.mp_action_add_recipient);
		addThroughForm("Marie", "Martin", "Namur");
		ListView list = list(step);
		// The list loads in the background; Jean is expected first, then Marie.
		waitForRows(list, R.id.mp_item_recipient_name, Arrays.asList("Jean Dupont", "Marie Martin"));
		return list;
	}

	private static ListView list(RecipientFragment step) {
		return step.mRecipientFragmentView.mListview;
	}

	/**
	 * The listener is called directly with no row view, then the looper idles so the action mode
	 * can start.
	 */
	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
		idle();
	}

	/**
	 * Counts the card-recipient link rows of main's current card.
	 */
	private int links() {
		return count(SmartPostcardContentProvider.getRelCardDestUri(), "relcarddest.id_card = ?", String.valueOf(main.getCard()._id));
	}

	@Test
	public void recipientsOfTheCard() throws Exception {
		RecipientFragment step = openRecipientStep();

		// The card has none: the form opens by itself.
		ListView list = addJeanAndMarie(step);
		assertEquals(2, links());
		int jean = new Recipient((Cursor) list.getItemAtPosition(0))._id;
		// The typed "Belgique" is stored as the code "BE".
		assertEquals("BE", recipient(jean).country);

		// Edit: one row checked; the form comes filled, the change is stored as a new row.
		longPress(list, 0);
		Menu actions = step.mActionMode.getMenu();
		assertTrue(actions.findItem(R.id.mp_action_edit).isVisible());
		actions.performIdentifierAction(R.id.mp_action_edit, 0);
		RecipientEditActivity form = nextForm();
		assertEquals("Jean", text(form, R.id.mp_fragment_recipient_editor_firstname));
		type(form, R.id.mp_fragment_recipient_editor_city_edit, "Ixelles");
		done(form);
		step.mActionMode.finish();
		idle();
		waitForRows(list, R.id.mp_item_recipient_line3, Arrays.asList("1000 Namur", "1000 Ixelles"));
		assertEquals("Bruxelles", recipient(jean).city);

		// Two rows checked: no edit; delete unlinks both, the recipients stay.
		longPress(list, 0);
		// With the action mode on, a tap checks a second row.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		actions = step.mActionMode.getMenu();
		assertFalse(actions.findItem(R.id.mp_action_edit).isVisible());
		actions.performIdentifierAction(R.id.mp_action_delete, 0);
		waitForRows(list, R.id.mp_item_recipient_name, Collections.<String>emptyList());
		assertEquals(0, links());
		// Three recipients: Jean, Marie and the edited copy of Jean; delete removed only the two
		// links.
		assertEquals(3, count(SmartPostcardContentProvider.getRecipientUri(), null));

		// Accept goes on to the preview.
		tapMenu(R.id.mp_action_add_recipient);
		addThroughForm("Paul", "Petit", "Liège");
		// With Paul linked, accept moves on to the preview step.
		tapMenu(R.id.mp_action_accept);
		assertTrue(step() instanceof PreviewCardFragment);
	}

	@Test
	public void editOpensTheRowThatStaysChecked() throws Exception {
		RecipientFragment step = openRecipientStep();
		ListView list = addJeanAndMarie(step);

		// Jean checked, Marie checked, Jean unchecked: Marie is the one to edit.
		longPress(list, 0);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		// Only Marie's row is still checked, so edit is offered.
		step.mActionMode.getMenu().performIdentifierAction(R.id.mp_action_edit, 0);
		assertEquals("Marie", text(nextForm(), R.id.mp_fragment_recipient_editor_firstname));
	}

	@Test
	public void recipientAddedAgainIsNotLinkedTwice() throws Exception {
		RecipientFragment step = openRecipientStep();
		addThroughForm("Jean", "Dupont", "Bruxelles");

		// The same recipient again, from the recent ones, unchanged.
		tapMenu(R.id.mp_action_add_recipient);
		RecipientEditActivity form = nextForm();
		// Import opens a popup whose "recently" entry starts the recent screen for a result from
		// the form, not from main.
		tapActionBar(form, R.id.action_import);
		tapListItem(form, form.getString(R.string.mp_recipient_import_recently));
		// A list of its own, since this request belongs to the form.
		List<ShadowActivity.IntentForResult> recentRequest = new ArrayList<>();
		RecipientRecentActivity recent = nextForResult(form, RecipientRecentActivity.class, recentRequest);
		ListView recentList = (ListView) recent.findViewById(R.id.mp_fragment_recipient_listview);
		// Jean is listed after his first add, so that add marked him as used.
		waitForRows(recentList, R.id.mp_item_recipient_name, Collections.singletonList("Jean Dupont"));
		recentList.performItemClick(null, 0, recentList.getItemIdAtPosition(0));
		returnResult(form, recentRequest.get(0), recent);
		assertEquals("Dupont", text(form, R.id.mp_fragment_recipient_editor_lastname));
		done(form);

		// Done on the unchanged recipient shows the already-added toast, keeps one link and one
		// row.
		assertEquals(form.getString(R.string.mp_recipient_error_already_added), ShadowToast.getTextOfLatestToast());
		assertEquals(1, links());
		waitForRows(list(step), R.id.mp_item_recipient_name, Collections.singletonList("Jean Dupont"));
	}

	@Test
	public void leavingTheFirstFormOfAnEmptyCardGoesBackToTheText() throws Exception {
		// Leaves the form that opened by itself on the empty card.
		openRecipientStep();
		RecipientEditActivity form = nextForm();
		// Back without Done; the result goes to main through request 0, and main steps back to the
		// text.
		form.onBackPressed();
		returnResult(main, requests.get(0), form);
		assertTrue(step() instanceof WriteTextFragment);
	}
}
