/*
 * Reports the phone id, the app version and a fixed platform value to the Hit endpoint with a
 * POST, and parses the reply as a PhoneIdSuccessResponse. It sends no session cookie and stores
 * none.
 */
package lu.belviria.smartpostcard.request;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.account.PhoneIdSuccessResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 *
 * @Description : used to check phoneId account and return phoneId.
 */
public class HitServerRequest extends
		AbstractRequest<PhoneIdSuccessResponse> {

	public HitServerRequest(String phoneId, String version) {
		super(PhoneIdSuccessResponse.class);

		addBodyParams("phoneId", phoneId);
		addBodyParams("version", version);
		// The platform is always the literal "Android", whatever the caller passes.
		addBodyParams("platform", "Android");

	}

	// ////////////////////// RESTTEMPLATE METHODE

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public String getUrl() {

		return String
				.format("https://service.example/%s/MyAccountApi/Hit",
						SmartPostcardApplication.getCurrent()
								.getLanguageConfiguration().getConfiguredLanguage()
								.getCode());
	}

	/**
	 * Delegates to AbstractRequest's empty hook, so unlike the login requests no Set-Cookie header
	 * is read.
	 */
	@Override
	public void handleResponse(HttpEntity<PhoneIdSuccessResponse> entity) {
		super.handleResponse(entity);
	}
}
