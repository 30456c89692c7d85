/*
 * Logs in with email and password. AbstractLoginRequest supplies the POST method and copies the
 * Set-Cookie header into the response.
 */
package lu.belviria.smartpostcard.request;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.account.LoginSuccessResponse;

public class SimpleLoginRequest extends AbstractLoginRequest {

	public SimpleLoginRequest(String email, String password) {
		super(LoginSuccessResponse.class);

		// Sent as form fields to the Login path, which LogoutRequest also uses with DELETE.
		addBodyParams("email", email);
		addBodyParams("password", password);

	}

	@Override
	public String getUrl() {
		return String
				.format("https://service.example/%s/MyAccountApi/Login",
						SmartPostcardApplication.getCurrent()
								.getLanguageConfiguration().getConfiguredLanguage()
								.getCode());
	}

}
