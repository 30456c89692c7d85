/*
 * Checks provider rules through the Robolectric application's resolver: a card's recipients read
 * through the link table, no transaction left open after a failed write, and country lookup by
 * name or code. Each test writes its own rows with the provider helpers and reads them back.
 */
package lu.belviria.smartpostcard.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.models.entity.Card;
import lu.belviria.smartpostcard.models.entity.Recipient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The provider rules the recipient step rests on: a card's recipients and the country table.
 */
public class SmartPostcardContentProviderRecipientTest extends AppTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Stores a recipient with a fixed first name and country, and keeps the id the provider
	 * returns.
	 */
	private Recipient recipient(String lastName) {
		Recipient recipient = new Recipient();
		recipient.first_name = "Jean";
		recipient.last_name = lastName;
		recipient.country = "BE";
		recipient._id = SmartPostcardContentProvider.QueryRecipient.addRecipient(resolver, recipient);
		return recipient;
	}

	@Test
	public void recipientsOfACardKeepTheirOwnId() {
		// A second card is made first, and only the second recipient is linked to the tested card.
		// A lookup returning the link row's id instead of the recipient's would then not match
		// second._id.
		Card other = new Card();
		other._id = SmartPostcardContentProvider.QueryCard.addCard(resolver, other);
		Card card = new Card();
		card._id = SmartPostcardContentProvider.QueryCard.addCard(resolver, card);
		Recipient first = recipient("Dupont");
		Recipient second = recipient("Martin");
		// Link ids and recipient ids differ.
		SmartPostcardContentProvider.QueryRelCardDest.addRelRecipientToCard(resolver, card, second);
		SmartPostcardContentProvider.QueryRelCardDest.addRelRecipientToCard(resolver, other, first);

		Recipient found = SmartPostcardContentProvider.QueryCard.getFirstRecipient(resolver, card);
		assertEquals("Martin", found.last_name);
		assertEquals(second._id, found._id);
		Cursor cursor = SmartPostcardContentProvider.QueryCard.getRecipientsOfCard(resolver, card._id);
		assertTrue(cursor.moveToFirst());
		assertEquals(second._id, new Recipient(cursor)._id);
		// Exactly one row comes back, so the other card's link is not mixed in.
		assertFalse(cursor.moveToNext());
		cursor.close();
	}

	@Test
	public void failedWriteLeavesNoTransactionOpen() {
		try {
			// The zipcode uri accepts no insert and throws IllegalArgumentException; the check
			// after the catch proves the writable database is not left in a transaction.
			resolver.insert(SmartPostcardContentProvider.getZipcodeUri(), new ContentValues());
			fail("no table for this uri");
		} catch (IllegalArgumentException expected) {
		}
		assertFalse(SmartPostcardDb.getHelperInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().inTransaction());
	}

	@Test
	public void countriesAreFoundByWholeNameInAnyLanguageAndByCode() {
		// Whole names match regardless of case and language, while a prefix such as "Belg" or an
		// unknown name does not.
		assertTrue(SmartPostcardContentProvider.QueryCountry.isCountryExist(resolver, "belgique"));
		assertTrue(SmartPostcardContentProvider.QueryCountry.isCountryExist(resolver, "België"));
		assertFalse(SmartPostcardContentProvider.QueryCountry.isCountryExist(resolver, "Belg"));
		assertFalse(SmartPostcardContentProvider.QueryCountry.isCountryExist(resolver, "Atlantis"));

		assertEquals("BE", SmartPostcardContentProvider.QueryCountry.getFirstCountry(resolver, "Belsch").iso);
		assertEquals("US", SmartPostcardContentProvider.QueryCountry.getFirstCountry(resolver, "Vereinigte Staaten").iso);

		// Code lookup ignores case ("be" finds the same row as "BE") and returns null for a code
		// with no row.
		assertEquals("Belgique", SmartPostcardContentProvider.QueryCountry.getCountryByCode(resolver, "be").name_fr);
		assertEquals(1, SmartPostcardContentProvider.QueryCountry.getCountryByCode(resolver, "US").state);
		assertNull(SmartPostcardContentProvider.QueryCountry.getCountryByCode(resolver, "XX"));
	}
}
