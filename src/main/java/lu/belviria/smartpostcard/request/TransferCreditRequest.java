/*
 * Transfers credit to another account, named by email, with a POST that carries the stored session
 * cookie.
 */
package lu.belviria.smartpostcard.request;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.account.MessageSuccessResponse;

import org.springframework.http.HttpMethod;

public class TransferCreditRequest extends
		AbstractRequest<MessageSuccessResponse> {

	public TransferCreditRequest(String email) {
		super(MessageSuccessResponse.class);

		// The cookie comes from the current user when the request is built, so it must be built
		// after login.
		addHeaderParams("Cookie", SmartPostcardApplication.getCurrent()
				.getMobilePostcardUser().getUserCookie());
		addBodyParams("email", email);

	}

	// ////////////////////// RESTTEMPLATE METHODE

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public String getUrl() {
		// The language code is read on each call to build the TransferCredit path.
		return String
				.format("https://service.example/%s/MyAccountApi/TransferCredit",
						SmartPostcardApplication.getCurrent()
								.getLanguageConfiguration().getConfiguredLanguage()
								.getCode());
	}

}
