/*
 * Tests the recent-recipients screen reached from the form's import popup. Recipients are stored
 * directly through the provider with chosen last_used_date values, and the form is started for a
 * result from a plain host fragment. The recent screen is then opened for a result from the form,
 * and its result is handed back to the form. The shared `requests` list holds the form's request
 * at index 0 and the recent screen's at index 1.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Recipient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RecipientRecentFragmentTest extends RecipientScreenTest {

	/** Import, then the recently used ones. */
	private static RecipientRecentActivity openRecent(RecipientEditActivity form, List<ShadowActivity.IntentForResult> requests) {
		tapActionBar(form, R.id.action_import);
		tapListItem(form, form.getString(R.string.mp_recipient_import_recently));
		RecipientRecentActivity recent = nextForResult(form, RecipientRecentActivity.class, requests);
		return recent;
	}

	@Test
	public void recentRecipientFillsTheForm() throws Exception {
		// Last-used values 1000, 3000 and 0: the list shows Marie (3000) before Jean (1000) and
		// leaves Paul (0) out.
		Recipient older = storeRecipient("Jean", "Dupont", "Bruxelles", "BE", 1000L);
		Recipient newer = storeRecipient("Marie", "Martin", "Namur", "BE", 3000L);
		storeRecipient("Paul", "Petit", "Liège", "BE", 0L);

		List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
		RecipientEditActivity form = startForm(requests);
		RecipientRecentActivity recent = openRecent(form, requests);
		assertEquals(form.getString(R.string.mp_recipient_recent_title), recent.getTitle().toString());

		// Used ones only, newest first.
		ListView list = (ListView) recent.findViewById(R.id.mp_fragment_recipient_listview);
		waitForRows(list, R.id.mp_item_recipient_name, Arrays.asList("Marie Martin", "Jean Dupont"));

		// Delete hides Marie from the list; the recipient stays. A long press checks the row, which
		// starts the action mode.
		list.setItemChecked(0, true);
		// The fragment is looked up only to reach its action mode.
		RecipientRecentFragment fragment = (RecipientRecentFragment) recent.getSupportFragmentManager()
				.findFragmentById(R.id.mp_activity_recipient_recent_fragment);
		fragment.mActionMode.getMenu().performIdentifierAction(R.id.mp_action_delete, 0);
		waitForRows(list, R.id.mp_item_recipient_name, Collections.singletonList("Jean Dupont"));
		// Delete sets Marie's last_used_date to 0, the same value that keeps Paul off the list.
		assertEquals(0L, recipient(newer._id).last_used_date);

		// A tap returns Jean to the form.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		// Index 1 is the recent screen's request, answered to the form.
		returnResult(form, requests.get(1), recent);
		assertEquals("Jean", text(form, R.id.mp_fragment_recipient_editor_firstname));
		assertEquals("Dupont", text(form, R.id.mp_fragment_recipient_editor_lastname));
		assertEquals("Bruxelles", text(form, R.id.mp_fragment_recipient_editor_city_edit));
		// The stored code "BE" shows as the country name.
		assertEquals("Belgium", text(form, R.id.mp_fragment_recipient_editor_country_edit));
		// Unchanged, it goes back as the stored recipient.
		tapActionBar(form, R.id.action_done);
		// The returned id is Jean's stored one, so no new recipient was made.
		assertEquals(older._id, ((Recipient) resultOf(form).getParcelableExtra(RecipientEditActivity.DATA_RECIPIENT))._id);
	}

	@Test
	public void recentRecipientWithoutSocietyIsTakenAgain() throws Exception {
		// Stored first, then updated to a null society, giving a recent recipient without one.
		Recipient stored = storeRecipient("Jean", "Dupont", "Bruxelles", "BE", 1000L);
		stored.society = null;
		SmartPostcardContentProvider.QueryRecipient.updateRecipient(resolver(), stored);

		List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
		RecipientEditActivity form = startForm(requests);
		RecipientRecentActivity recent = openRecent(form, requests);
		ListView list = (ListView) recent.findViewById(R.id.mp_fragment_recipient_listview);
		waitForRows(list, R.id.mp_item_recipient_name, Collections.singletonList("Jean Dupont"));
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		// The list still shows its rows until the screen is gone.
		assertEquals(Collections.singletonList("Jean Dupont"), rows(list, R.id.mp_item_recipient_name));
		returnResult(form, requests.get(1), recent);

		tapActionBar(form, R.id.action_done);
		// Done is accepted despite the null society, and the result carries the recipient.
		assertTrue(form.isFinishing());
		assertEquals("Dupont", ((Recipient) resultOf(form).getParcelableExtra(RecipientEditActivity.DATA_RECIPIENT)).last_name);
	}
}
