/*
 * Asks the server to start password recovery for an email by POSTing it as a form field. No cookie
 * is sent, so it works without a session.
 */
package lu.belviria.smartpostcard.request;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.account.MessageSuccessResponse;

import org.springframework.http.HttpMethod;

public class PasswordRecoverySendRequest extends
		AbstractRequest<MessageSuccessResponse> {

	public PasswordRecoverySendRequest(String email) {
		super(MessageSuccessResponse.class);

		// The only parameter; the reply is a plain MessageSuccessResponse.
		addBodyParams("email", email);

	}

	// ////////////////////// RESTTEMPLATE METHODE

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public String getUrl() {
		return String
				.format("https://service.example/%s/MyAccountApi/PasswordRecoverySend",
						SmartPostcardApplication.getCurrent()
								.getLanguageConfiguration().getConfiguredLanguage()
								.getCode());
	}
}
