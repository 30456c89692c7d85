/*
 * Loads the current user's account information with a GET to the language-prefixed Infos2
 * endpoint, authenticated only by the stored session cookie.
 */
package lu.belviria.smartpostcard.request;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.account.InfoSuccessResponse;

import org.springframework.http.HttpMethod;

public class InfoRequest extends
		AbstractRequest<InfoSuccessResponse> {

	public InfoRequest() {
		super(InfoSuccessResponse.class);

		// No body parameters are added, so mBody stays null and the request entity carries headers
		// only; the cookie is fixed at construction.
		addHeaderParams("Cookie", SmartPostcardApplication.getCurrent()
				.getMobilePostcardUser().getUserCookie());

	}

	// ////////////////////// RESTTEMPLATE METHODE

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.GET;
	}

	@Override
	public String getUrl() {
		return String
				.format("https://service.example/%s/MyAccountApi/Infos2",
						SmartPostcardApplication.getCurrent()
								.getLanguageConfiguration().getConfiguredLanguage()
								.getCode());
	}
}
