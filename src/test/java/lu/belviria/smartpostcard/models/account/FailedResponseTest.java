package lu.belviria.smartpostcard.models.account;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A server rejection names a field: the forms' own fields are known errors, any other is unknown. */
public class FailedResponseTest {

	@Test
	public void onlyAFieldNoFormHoldsIsUnknown() {
		for (String field : new String[] {"email", "Password", "confirmpassword"}) {
			FailedResponse response = new FailedResponse();
			response.setField(field);
			assertFalse(field, response.isUnknowError());
		}
		FailedResponse other = new FailedResponse();
		other.setField("phoneId");
		assertTrue(other.isUnknowError());
	}
}
