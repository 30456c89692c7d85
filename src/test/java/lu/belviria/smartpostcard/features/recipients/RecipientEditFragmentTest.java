/*
 * Tests the recipient form: a country typed by name and stored by code, a state that becomes
 * required when the country has states, the required-field checks, and importing a contact's
 * address from the address book. A ContentProvider registered under the contacts authority serves
 * the contacts each test adds. A Robolectric shadow of Geocoder, set for the whole class, answers
 * address lookups from a static list. Each test starts a fresh form and clears that list; the
 * import helper grants the contacts permission when the form asks for it, then returns the picked
 * contact to the form.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.entity.Recipient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = RecipientEditFragmentTest.HostGeocoder.class)
public class RecipientEditFragmentTest extends RecipientScreenTest {

	private static final int FIRST = R.id.mp_fragment_recipient_editor_firstname;
	private static final int LAST = R.id.mp_fragment_recipient_editor_lastname;
	private static final int EXTRA = R.id.mp_fragment_recipient_editor_extra;
	private static final int STREET = R.id.mp_fragment_recipient_editor_street;
	private static final int NUMBER = R.id.mp_fragment_recipient_editor_number;
	private static final int BOX = R.id.mp_fragment_recipient_editor_box;
	private static final int ZIP = R.id.mp_fragment_recipient_editor_code_edit;
	private static final int CITY = R.id.mp_fragment_recipient_editor_city_edit;
	private static final int COUNTRY = R.id.mp_fragment_recipient_editor_country_edit;
	private static final int STATE = R.id.mp_fragment_recipient_editor_state;

	private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
	private RecipientEditActivity form;

	@Before
	public void openForm() {
		form = startForm(requests);
		// The geocoder's places are static and would outlive a test, so each test starts with
		// none.
		HostGeocoder.places.clear();
	}

	/**
	 * Taps done and expects the form to close with RESULT_OK; the recipient comes back as a
	 * parcelable extra of the result.
	 */
	private Recipient done() {
		tapActionBar(form, R.id.action_done);
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		return resultOf(form).getParcelableExtra(RecipientEditActivity.DATA_RECIPIENT);
	}

	private CharSequence error(int id) {
		return field(form, id).getError();
	}

	@Test
	public void countryChosenByNameIsStoredByCodeWithItsState() throws Exception {
		// A new recipient starts in Luxembourg, which has no states.
		assertEquals("Luxembourg", text(form, COUNTRY));
		assertEquals(View.GONE, form.findViewById(STATE).getVisibility());

		fill(form, "John", "Smith", "Main Street", "5", "94103", "San Francisco");
		AutoCompleteTextView country = (AutoCompleteTextView) form.findViewById(COUNTRY);
		type(form, COUNTRY, "Unit");
		// Suggestions are filtered asynchronously, so the test polls until "Unit" leaves two
		// countries.
		waitFor(() -> country.getAdapter().getCount() == 2, 5);
		// Typing opens this list on a device; Robolectric keeps the window visibility GONE, which
		// stops the text view from opening it after filtering.
		country.showDropDown();
		idle();
		tapListItem(form, "United States");
		assertEquals("United States", text(form, COUNTRY));
		// Choosing the United States shows the state field.
		assertEquals(View.VISIBLE, form.findViewById(STATE).getVisibility());

		// The state is required once shown.
		tapActionBar(form, R.id.action_done);
		assertFalse(form.isFinishing());
		assertEquals(form.getString(R.string.mp_recipient_form_field_notcomplete), error(STATE));

		type(form, STATE, "California");
		Recipient recipient = done();
		// The country is stored by its two-letter code rather than the shown name, and a new
		// recipient keeps id -1.
		assertEquals("US", recipient.country);
		assertEquals("California", recipient.state);
		assertEquals("Smith", recipient.last_name);
		assertEquals(-1, recipient._id);
	}

	@Test
	public void countrySuggestionsKeepTheirRowsWhileTheUserChooses() throws Exception {
		AutoCompleteTextView country = (AutoCompleteTextView) form.findViewById(COUNTRY);
		// An array, so that the anonymous observer can set the flag.
		boolean[] invalidated = {false};
		country.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				invalidated[0] = true;
			}
		});
		// One suggestion left, one more letter typed, then the suggestion tapped.
		type(form, COUNTRY, "United S");
		// "United S" leaves one suggestion, and the next letter still leaves that one; through the
		// tap, the adapter must keep its rows without being invalidated.
		waitFor(() -> country.getAdapter().getCount() == 1, 5);
		type(form, COUNTRY, "United St");
		waitFor(() -> country.getAdapter().getCount() == 1, 5);
		country.showDropDown();
		idle();
		tapListItem(form, "United States");
		assertEquals("United States", text(form, COUNTRY));
		assertFalse(invalidated[0]);
	}

	@Test
	public void requiredFieldsAndTheCountryAreChecked() {
		// A street of spaces counts as empty, and the other required fields are still empty.
		type(form, STREET, "   ");
		tapActionBar(form, R.id.action_done);
		assertFalse(form.isFinishing());
		String missing = form.getString(R.string.mp_recipient_form_field_notcomplete);
		// The six required fields each show the same error, while the extra line and the box are
		// optional.
		for (int id : new int[]{FIRST, LAST, STREET, NUMBER, ZIP, CITY}) {
			assertEquals(missing, error(id));
		}
		assertNull(error(EXTRA));
		assertNull(error(BOX));

		fill(form, "Jean", "Dupont", "Rue Neuve", "12", "1000", "Bruxelles");
		// A partial name that matches no country is refused, and only the country field shows an
		// error.
		type(form, COUNTRY, "Belg");
		tapActionBar(form, R.id.action_done);
		assertFalse(form.isFinishing());
		assertEquals(form.getString(R.string.mp_recipient_form_invalide_country), error(COUNTRY));
		assertNull(error(STREET));

		// The Dutch name in lower case is accepted and stored as BE.
		type(form, COUNTRY, "belgië");
		assertEquals("BE", done().country);
	}

	// ------------------------------------------------------------------ address book

	private void importFromAddressBook(Uri contact) {
		// Read before the tap, because without the permission the form asks for it before picking.
		boolean granted = form.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
		tapActionBar(form, R.id.action_import);
		tapListItem(form, form.getString(R.string.mp_recipient_import_address_book));
		if (!granted) {
			// Asked first; the user allows it.
			ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
			assertEquals(Collections.singletonList(Manifest.permission.READ_CONTACTS), Arrays.asList(asked.requestedPermissions));
			// Granted on the application first, so the form's own check passes after the result
			// comes in.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
			form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
					new int[]{PackageManager.PERMISSION_GRANTED});
		}
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// Returns the contact's URI as the picker's result, as the address book would.
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
		// Lets the form query the contact and show its addresses.
		idle();
	}

	@Test
	public void contactFromTheAddressBookFillsTheForm() throws Exception {
		HostContacts contacts = Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		// Contact 7 has a name, a company and two addresses, the second with a street only.
		Uri contact = contacts.add(7, "Marie Dupont", "Marie", "Dupont", "Belviria");
		contacts.addAddress(7, "Rue de la Loi 16", "1000", "Bruxelles", "Belgique");
		contacts.addAddress(7, "Avenue Louise 100", null, null, null);
		Address louise = new Address(Locale.FRANCE);
		louise.setThoroughfare("Avenue Louise");
		louise.setSubThoroughfare("100");
		louise.setPostalCode("1050");
		louise.setLocality("Ixelles");
		louise.setCountryName("Belgique");
		// The geocoder knows this street and number, so it can complete the second address.
		HostGeocoder.places.add(louise);

		// Two addresses: the user picks the full one.
		importFromAddressBook(contact);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.mp_recipient_popup_choose_address_title), shadowOf(choice).getTitle().toString());
		// One entry per address.
		assertEquals(2, choice.getListView().getCount());
		shadowOf(choice).clickOnItem(0);
		idle();
		assertEquals("Marie", text(form, FIRST));
		assertEquals("Dupont", text(form, LAST));
		assertEquals("Belviria", text(form, EXTRA));
		// The trailing number is split off the street, so "Rue de la Loi 16" gives street "Rue de
		// la Loi" and number 16; the company fills the extra line.
		assertEquals("Rue de la Loi", text(form, STREET));
		assertEquals("16", text(form, NUMBER));
		assertEquals("Bruxelles", text(form, CITY));

		// Again, the street-only one: the geocoder completes it.
		importFromAddressBook(contact);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The geocoder answers asynchronously, and the city it supplies marks the end of the
		// import.
		waitFor(() -> "Ixelles".equals(text(form, CITY)), 10);
		// The query begins with the street as stored.
		assertTrue(HostGeocoder.queries.get(HostGeocoder.queries.size() - 1).startsWith("Avenue Louise 100"));
		assertEquals("Avenue Louise", text(form, STREET));
		assertEquals("100", text(form, NUMBER));
		assertEquals("1050", text(form, ZIP));
		// Belgique from the geocoder is stored as BE.
		assertEquals("BE", done().country);
	}

	@Test
	public void contactAddressesAreListedWholeAndSplitWithTheirBox() throws Exception {
		HostContacts contacts = Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		Uri contact = contacts.add(9, "Jean Dupont", "Jean", "Dupont", null);
		contacts.addAddress(9, "Rue Neuve 12 bte 3", "1000", "Bruxelles", "Belgique");
		contacts.addAddress(9, "Veldstraat 5", "9000", "Gent", "België");

		importFromAddressBook(contact);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		String item = choice.getListView().getAdapter().getItem(0).toString();
		// A list entry shows the whole address, city and country included.
		assertTrue(item, item.contains("Bruxelles Belgique"));
		shadowOf(choice).clickOnItem(0);
		idle();
		assertEquals("Rue Neuve", text(form, STREET));
		assertEquals("12", text(form, NUMBER));
		// "Rue Neuve 12 bte 3" splits into the street, number 12 and box 3.
		assertEquals("3", text(form, BOX));
	}

	@Test
	public void streetTheGeocoderDoesNotKnowStaysWhole() throws Exception {
		HostContacts contacts = Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		Uri contact = contacts.add(8, "Paul Petit", "Paul", "Petit", null);
		contacts.addAddress(8, "Nowhere Lane 1", null, null, null);

		// A single address is used without a choice dialog.
		importFromAddressBook(contact);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10);
		// No place matches, so a toast reports the import error; the street stays unsplit and the
		// city stays empty.
		assertEquals(form.getString(R.string.mp_recipient_edit_import_error), ShadowToast.getTextOfLatestToast());
		assertTrue(text(form, STREET).startsWith("Nowhere Lane 1"));
		assertEquals("", text(form, CITY));
	}

	// ------------------------------------------------------------------ host stand-ins

	/** The platform's contacts provider, holding the contacts a test adds. */
	public static class HostContacts extends ContentProvider {
		/**
		 * Columns of the contacts data table. For an address, data4 is the street, data7 the city,
		 * data9 the postcode and data10 the country; for a name, data1, data2 and data3 are the
		 * display, given and family names.
		 */
		private static final String[] DATA = {"contact_id", "mimetype", "data1", "data2", "data3", "data4", "data5",
				"data6", "data7", "data8", "data9", "data10"};
		/**
		 * One row per contact, holding its id and display name.
		 */
		private final MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name"});
		private final List<Object[]> data = new ArrayList<>();

		/**
		 * Adds a name row and, when a company is given, an organization row; returns the contact's
		 * URI in the form the address book picker gives it.
		 */
		Uri add(long id, String display, String given, String family, String company) {
			contacts.addRow(new Object[]{id, display});
			data.add(new Object[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, display, given, family,
					null, null, null, null, null, null, null});
			if (company != null) {
				data.add(new Object[]{id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, company, null, null,
						null, null, null, null, null, null, null});
			}
			return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
		}

		void addAddress(long id, String street, String postcode, String city, String country) {
			// Address rows fill only the street, city, postcode and country.
			data.add(new Object[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, null, null, null,
					street, null, null, city, null, postcode, country});
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor result;
			// A contact URI ends in its id; the rows with that id are copied, and the shared
			// cursor is moved back to its first row each time.
			if (uri.getPath().startsWith("/contacts/")) {
				result = new MatrixCursor(contacts.getColumnNames());
				long id = Long.parseLong(uri.getLastPathSegment());
				for (contacts.moveToFirst(); !contacts.isAfterLast(); contacts.moveToNext()) {
					if (contacts.getLong(0) == id) result.addRow(new Object[]{id, contacts.getString(1)});
				}
			} else {
				// "contact_id = ? AND mimetype = ?"
				result = new MatrixCursor(DATA);
				// The selection string and projection are ignored: args must hold the contact id
				// and then the mimetype, and every column is returned.
				for (Object[] row : data) {
					// The stored id is a long, so it is compared as text with the argument.
					if (String.valueOf(row[0]).equals(args[0]) && row[1].equals(args[1])) result.addRow(row);
				}
			}
			return result;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The platform's geocoder: knows the places a test adds, by their street. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Static, because Robolectric creates a shadow per Geocoder instance; the lists are
		 * synchronized, and iteration locks the list by hand as Collections requires.
		 */
		static final List<Address> places = Collections.synchronizedList(new ArrayList<Address>());
		static final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			// Every query is recorded so that a test can check what was asked.
			queries.add(locationName);
			List<Address> found = new ArrayList<>();
			synchronized (places) {
				for (Address place : places) {
					// A place matches when the query starts with its street and number, as "Avenue
					// Louise 100" matches a query beginning "Avenue Louise 100"; at most
					// maxResults places are returned.
					if (found.size() < maxResults && locationName.startsWith(place.getThoroughfare() + " " + place.getSubThoroughfare())) {
						found.add(place);
					}
				}
			}
			return found;
		}
	}
}
