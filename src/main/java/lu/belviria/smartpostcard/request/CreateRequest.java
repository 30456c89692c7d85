/*
 * Creates an account by POSTing email, password and confirmation as form fields to the
 * language-prefixed Create endpoint. Unlike the account requests that need a session, it sends no
 * Cookie header.
 */
package lu.belviria.smartpostcard.request;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.account.MessageSuccessResponse;

import org.springframework.http.HttpMethod;

public class CreateRequest extends
		AbstractRequest<MessageSuccessResponse> {

	public CreateRequest(String email, String password, String confirmPassword) {
		super(MessageSuccessResponse.class);

		// The fields go in mBody in insertion order, and the FormHttpMessageConverter that
		// AbstractRequest adds at the front of the list encodes them.
		addBodyParams("email", email);
		addBodyParams("password", password);
		addBodyParams("confirmPassword", confirmPassword);

	}

	// ////////////////////// RESTTEMPLATE METHODE

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public String getUrl() {
		return String
				.format("https://service.example/%s/MyAccountApi/Create",
						SmartPostcardApplication.getCurrent()
								.getLanguageConfiguration().getConfiguredLanguage()
								.getCode());
	}
}
