package lu.belviria.smartpostcard.features.recipients;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Recipient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the recipient tests share: the recipient form opened by the app's starter, typing in its
 * fields, its action bar buttons and popup, results handed back to the screen that asked.
 */
public abstract class RecipientScreenTest extends AppTest {

	protected static void idle() {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	protected static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** A plain fragment on a plain activity, for the starters that take a fragment. */
	protected static Fragment hostFragment() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment fragment = new Fragment();
		host.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
		return fragment;
	}

	/** The activity the given one started for a result last, created and resumed, with its request. */
	protected static <T extends Activity> T nextForResult(Activity from, Class<T> type, List<ShadowActivity.IntentForResult> request) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no activity started for a result", started);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		request.add(started);
		// Resumed on top, its window has the focus, as on a device.
		T activity = Robolectric.buildActivity(type, started.intent).setup().windowFocusChanged(true).get();
		idle();
		return activity;
	}

	/** The recipient form, started for a result from a plain fragment. */
	protected static RecipientEditActivity startForm(List<ShadowActivity.IntentForResult> requests) {
		Fragment host = hostFragment();
		SmartPostcardActivityStarter.startRecipientEditActivityForResult(host);
		return nextForResult(host.getActivity(), RecipientEditActivity.class, requests);
	}

	/** Hands the result the started activity set back to the activity that started it. */
	protected static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity started) {
		ShadowActivity shadow = shadowOf(started);
		shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	// ------------------------------------------------------------------ the form

	protected static RecipientEditFragment form(RecipientEditActivity activity) {
		return (RecipientEditFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.mp_activity_edit_recipient_edit_fragment);
	}

	/** The text field of a FieldFormView, or the country field itself. */
	protected static EditText field(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view instanceof EditText ? (EditText) view : (EditText) view.findViewById(R.id.mp_view_field_form_field);
	}

	protected static String text(Activity activity, int id) {
		return field(activity, id).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		EditText field = field(activity, id);
		field.requestFocus();
		field.setText(text);
		idle();
	}

	protected static void fill(Activity activity, String first, String last, String street, String number, String zip, String city) {
		type(activity, R.id.mp_fragment_recipient_editor_firstname, first);
		type(activity, R.id.mp_fragment_recipient_editor_lastname, last);
		type(activity, R.id.mp_fragment_recipient_editor_street, street);
		type(activity, R.id.mp_fragment_recipient_editor_number, number);
		type(activity, R.id.mp_fragment_recipient_editor_code_edit, zip);
		type(activity, R.id.mp_fragment_recipient_editor_city_edit, city);
	}

	/** Taps a button of the form's action bar (R.id.action_done, R.id.action_import). */
	protected static void tapActionBar(RecipientEditActivity activity, int id) {
		View button = activity.getSupportActionBar().getCustomView().findViewById(id);
		// Light text on the dark action bar
		assertTrue(Color.luminance(((TextView) button).getCurrentTextColor()) > 0.5f);
		button.performClick();
		idle();
	}

	/** Taps the item of the open popup menu or dialog list that shows this text. */
	protected static void tapListItem(Activity activity, CharSequence title) {
		ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
		List<String> seen = new ArrayList<>();
		for (View root : windowManager.getViews()) {
			for (ListView list : findAll(root, ListView.class)) {
				for (int position = 0; position < list.getCount(); position++) {
					Object item = list.getItemAtPosition(position);
					CharSequence shown = item instanceof MenuItem ? ((MenuItem) item).getTitle()
							: findAll(list.getAdapter().getView(position, null, list), TextView.class).get(0).getText();
					seen.add(String.valueOf(shown));
					if (title.toString().contentEquals(shown)) {
						list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
								list.getItemIdAtPosition(position));
						idle();
						return;
					}
				}
			}
		}
		throw new AssertionError("no list item " + title + " in " + seen);
	}

	/** The texts of one view id over the rows of a list, as they show. */
	protected static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int position = 0; position < list.getAdapter().getCount(); position++) {
			View row = list.getAdapter().getView(position, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Waits for the rows a list loads in the background. */
	protected static void waitForRows(ListView list, int id, List<String> expected) throws Exception {
		try {
			waitFor(() -> list.getAdapter() != null && expected.equals(rows(list, id)), 10);
		} catch (AssertionError e) {
			assertEquals(expected, rows(list, id));
			throw e;
		}
	}

	// ------------------------------------------------------------------ the database

	/** A recipient stored as the recipient step stores one. */
	public static Recipient storeRecipient(String first, String last, String city, String country, long lastUsed) {
		Recipient recipient = new Recipient();
		recipient.first_name = first;
		recipient.last_name = last;
		recipient.society = "";
		recipient.street = "Rue Neuve";
		recipient.number = "12";
		recipient.box = "";
		recipient.zip = "1000";
		recipient.city = city;
		recipient.country = country;
		recipient.state = "";
		recipient.last_used_date = lastUsed;
		recipient._id = SmartPostcardContentProvider.QueryRecipient.addRecipient(resolver(), recipient);
		return recipient;
	}

	protected static Recipient recipient(int id) {
		Cursor cursor = SmartPostcardContentProvider.QueryRecipient.getRecipient(resolver(), id);
		Recipient recipient = cursor.moveToFirst() ? new Recipient(cursor) : null;
		cursor.close();
		return recipient;
	}

	protected static int count(android.net.Uri uri, String selection, String... args) {
		Cursor cursor = resolver().query(uri, null, selection, args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	protected static Intent resultOf(Activity activity) {
		return shadowOf(activity).getResultIntent();
	}
}
