/*
 * Base for the login requests: it sends a POST and, once the response arrives, stores the session
 * cookie from the response headers in the parsed body.
 */
package lu.belviria.smartpostcard.request;

import lu.belviria.smartpostcard.models.account.LoginSuccessResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 *
 * @Description : Abstract request for all login to get login success and cookie.
 */
public abstract class AbstractLoginRequest extends
		AbstractRequest<LoginSuccessResponse> {

	public AbstractLoginRequest(Class<LoginSuccessResponse> clazz) {
		super(clazz);
	}

	// ////////////////////// RESTTEMPLATE METHODE

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public void handleResponse(HttpEntity<LoginSuccessResponse> entity) {
		super.handleResponse(entity);
		// AbstractRequest.loadDataFromNetwork calls this right after the exchange. Only the first
		// Set-Cookie header value is kept, and it is null when the server sends none.
		entity.getBody().setCookie(entity.getHeaders().getFirst("Set-Cookie"));
	}
}
