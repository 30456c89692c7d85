/*
 * Changes the logged-in user's email by POSTing the new address as a form field, with the stored
 * session cookie attached as a Cookie header.
 */
package lu.belviria.smartpostcard.request;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.account.MessageSuccessResponse;

import org.springframework.http.HttpMethod;

/**
 *
 * @Description : this is the request with User account ; he can change his mail.
 */
public class ChangeMailRequest extends
		AbstractRequest<MessageSuccessResponse> {

	public ChangeMailRequest(String newMail) {
		super(MessageSuccessResponse.class);

		// The cookie is read once, at construction, so the user must already be logged in when
		// this request is built; a later login does not update it.
		addHeaderParams("Cookie", SmartPostcardApplication.getCurrent()
				.getMobilePostcardUser().getUserCookie());
		addBodyParams("email", newMail);

	}

	// ////////////////////// RESTTEMPLATE METHODE

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public String getUrl() {

		return String
				.format("https://service.example/%s/MyAccountApi/ChangeEmail",
						SmartPostcardApplication.getCurrent()
								.getLanguageConfiguration().getConfiguredLanguage()
								.getCode());
	}
}
