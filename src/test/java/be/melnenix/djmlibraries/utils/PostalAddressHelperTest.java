/*
 * Checks how PostalAddressHelper splits a one-line address with no zip code or city: street,
 * number and box come out, the zip code is -1 and the city null.
 */
package be.melnenix.djmlibraries.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PostalAddressHelperTest {

	@Test
	public void streetNumberAndBoxWithoutZipcodeAndCity() {
		PostalAddressHelper address = new PostalAddressHelper("Rue Test 12 bte 3");
		assertEquals("Rue Test", address.getStreet());
		assertEquals(12, address.getNumber());
		assertEquals("3", address.getBox());
		assertEquals(-1, address.getZipcode());
		assertNull(address.getCity());
	}
}
