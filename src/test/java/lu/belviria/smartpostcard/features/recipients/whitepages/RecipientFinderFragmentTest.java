/*
 * Tests the white pages finder, opened from the recipient form through its starter, against the
 * listings of the stub server. A search for "Dupont" shows a first page of 10, and the next page
 * is requested only once the end of the list comes into view. A chosen listing is returned to the
 * form, which splits its address into fields. The shared `requests` list holds the form's request
 * at 0 and the finder's at 1.
 */
package lu.belviria.smartpostcard.features.recipients.whitepages;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;
import lu.belviria.smartpostcard.features.recipients.RecipientEditActivity;
import lu.belviria.smartpostcard.features.recipients.RecipientScreenTest;
import lu.belviria.smartpostcard.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;

public class RecipientFinderFragmentTest extends RecipientScreenTest {

	/**
	 * Counts listings only: once the list has a header or footer its adapter is a
	 * HeaderViewListAdapter, so the wrapped adapter is counted; with no adapter yet the count is
	 * 0.
	 */
	private static int listings(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	/** With the two Duponts the server starts with: 22 entries, pages of 10. */
	private void addDuponts() {
		// Adds Luc0 to Luc19, Luc i living at number i + 1; with the server's two Duponts that
		// gives 22 listings, pages of 10, 10 and 2.
		for (int i = 0; i < 20; i++) {
			server.whitePages.add(new StubServer.Listing("Luc" + i, "Dupont", "Rue du Midi " + (i + 1), "1000", "Bruxelles"));
		}
	}

	/** Nothing in the app opens the finder: its starter does, from the form. */
	private static RecipientFinderActivity openFinder(RecipientEditActivity edit, List<ShadowActivity.IntentForResult> requests) {
		// The starter takes the form's fragment; the result comes back to the edit activity.
		SmartPostcardActivityStarter.startRecipientWhitepagesFinderActivityForResult(form(edit));
		return nextForResult(edit, RecipientFinderActivity.class, requests);
	}

	/** Searches "Dupont": the list shows the first page. */
	private static ListView searchDupont(RecipientFinderActivity finder) throws Exception {
		((EditText) finder.findViewById(R.id.mp_fragment_whitepages_finder_who)).setText("Dupont");
		// The search runs in the background; the wait ends when the first 10 listings are in.
		finder.findViewById(R.id.mp_fragment_whitepages_finder_search).performClick();
		ListView list = (ListView) finder.findViewById(R.id.mp_fragment_whitepages_finder_listview);
		waitFor(() -> listings(list) == 10, 10);
		return list;
	}

	@Test
	public void listingFoundInTheWhitePagesFillsTheForm() throws Exception {
		addDuponts();
		List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
		RecipientEditActivity edit = startForm(requests);
		RecipientFinderActivity finder = openFinder(edit, requests);

		ListView list = searchDupont(finder);
		assertEquals("Jean Dupont", rows(list, R.id.mp_item_whitepages_recipient_name).get(0));
		// The end is not in view yet: no second page.
		Thread.sleep(300);
		idle();
		assertEquals(10, listings(list));

		// Scrolling to the end loads the next page.
		list.setSelection(9);
		waitFor(() -> listings(list) == 20, 10);
		// With the server's two Duponts at positions 0 and 1, position 15 is Luc 15 - 2 = 13,
		// whose address is "Rue du Midi 14".
		assertEquals("Luc13 Dupont", rows(list, R.id.mp_item_whitepages_recipient_name).get(15));

		list.performItemClick(null, 15, list.getItemIdAtPosition(15));
		returnResult(edit, requests.get(1), finder);
		assertEquals("Luc13", text(edit, R.id.mp_fragment_recipient_editor_firstname));
		assertEquals("Dupont", text(edit, R.id.mp_fragment_recipient_editor_lastname));
		assertEquals("Rue du Midi", text(edit, R.id.mp_fragment_recipient_editor_street));
		// "Rue du Midi 14" is split into street "Rue du Midi" and number "14".
		assertEquals("14", text(edit, R.id.mp_fragment_recipient_editor_number));
		assertEquals("1000", text(edit, R.id.mp_fragment_recipient_editor_code_edit));
		assertEquals("Bruxelles", text(edit, R.id.mp_fragment_recipient_editor_city_edit));
	}

	@Test
	public void nextPageThatFailsKeepsTheListingsShown() throws Exception {
		addDuponts();
		List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
		ListView list = searchDupont(openFinder(startForm(requests), requests));

		// The network goes away while the next page loads.
		server.stop();
		list.setSelection(9);
		idle();
		// Waits until no footer view is left on the list, then checks that the 10 listings of the
		// first page are still shown.
		waitFor(() -> list.getFooterViewsCount() == 0, 30);
		assertEquals(10, listings(list));
	}
}
