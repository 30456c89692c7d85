/*
 * Logs in with a Google id and access token. The shared login base sends the POST and keeps the
 * session cookie from the reply.
 */
package lu.belviria.smartpostcard.request;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.account.LoginSuccessResponse;

import org.springframework.http.HttpEntity;

public class GooglePlusLoginRequest extends AbstractLoginRequest {

	public GooglePlusLoginRequest(String googleId, String accessToken) {
		super(LoginSuccessResponse.class);

		// Same field names as the Facebook login: the id as uniqueId and the token as token.
		addBodyParams("uniqueId", googleId);
		addBodyParams("token", accessToken);

	}

	@Override
	public String getUrl() {
		return String
				.format("https://service.example/%s/MyAccountApi/GoogleLogin",
						SmartPostcardApplication.getCurrent()
								.getLanguageConfiguration().getConfiguredLanguage()
								.getCode());
	}

	/**
	 * Only delegates, so the cookie is still copied into the response body.
	 */
	@Override
	public void handleResponse(HttpEntity<LoginSuccessResponse> entity) {
		super.handleResponse(entity);
	}
}
