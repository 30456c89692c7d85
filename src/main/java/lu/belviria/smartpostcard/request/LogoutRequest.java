/*
 * Ends the session with a DELETE on the same Login path that SimpleLoginRequest POSTs to, sending
 * the stored cookie so the server knows which session to close.
 */
package lu.belviria.smartpostcard.request;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.account.MessageSuccessResponse;

import org.springframework.http.HttpMethod;

public class LogoutRequest extends
		AbstractRequest<MessageSuccessResponse> {

	public LogoutRequest() {
		super(MessageSuccessResponse.class);

		addHeaderParams("Cookie", SmartPostcardApplication.getCurrent()
				.getMobilePostcardUser().getUserCookie());

	}

	// ////////////////////// RESTTEMPLATE METHODE

	@Override
	public HttpMethod getHttpMethod() {
		// The HTTP method alone tells logout from login here, because both requests use the same
		// path.
		return HttpMethod.DELETE;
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
