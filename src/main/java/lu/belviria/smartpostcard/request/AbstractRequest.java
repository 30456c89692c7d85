package lu.belviria.smartpostcard.request;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.account.AbstractSuccessResponse;
import lu.belviria.smartpostcard.utils.incident.IncidentServerFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * @param <Response>
 * @Description : Abstract request with restTemplate and useful functions.
 */
public abstract class AbstractRequest<Response extends AbstractSuccessResponse>
		extends SpringAndroidSpiceRequest<Response> {

	/**
	 * Passed to exchange() so the template knows which type to build from the response.
	 */
	private Class<Response> mClazz;

	/**
	 * Both maps stay null until the first add. LinkedMultiValueMap keeps insertion order and keeps
	 * repeated keys as separate values.
	 */
	private MultiValueMap<String, String> mBody;
	private MultiValueMap<String, String> mHeader;

	private int mRetryCount = 0;
	private long mDelayBeforeRetry = 0;
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	public final static int TIME_OUT = 20000; // 20 SEC

	public AbstractRequest(Class<Response> clazz) {
		super(clazz);

		mClazz = clazz;
		// Installed at construction so zero retries and zero delay apply even when no setter is
		// called.
		refreshRetryPolicy();
	}

	// ////////////////////// PUBLIC API METHODE //////////////////////

	/**
	 * Adds a parameter to body method
	 * 
	 * @param key
	 *            The name of the parameter
	 * @param value
	 *            the value of the parameter
	 */
	public void addBodyParams(String key, String value) {
		if (mBody == null) {
			mBody = new LinkedMultiValueMap<String, String>();
		}
		mBody.add(key, value);

	}

	/**
	 * Adds a parameter to header method
	 * 
	 * @param key
	 *            The name of the parameter
	 * @param value
	 *            the value of the parameter
	 */
	public void addHeaderParams(String key, String value) {
		if (mHeader == null) {
			mHeader = new LinkedMultiValueMap<String, String>();
		}
		mHeader.add(key, value);

	}

	public long getDelayBeforeRetry() {
		return mDelayBeforeRetry;
	}

	/**
	 * 
	 * @return the HttpMethod of the request, like GET, POST etc
	 */
	public abstract HttpMethod getHttpMethod();

	public int getRetryCount() {
		return mRetryCount;
	}

	/**
	 * 
	 * @return The URL
	 */
	public abstract String getUrl();

	/**
	 * Do something with the entity. Can be used to register new cookies.
	 * 
	 * @param entity
	 *            as the HttpEntity to handle
	 */
	public void handleResponse(HttpEntity<Response> entity) {

	}

	public void onloadDataFromNetwork() {
	}

	public void onloadedDataFromNetwork() {
	}

	/**
	 * Sets the delay between each retry in ms
	 * 
	 * @param delayBeforeRetry
	 */
	public void setDelayBeforeRetry(long delayBeforeRetry) {
		this.mDelayBeforeRetry = delayBeforeRetry;
		refreshRetryPolicy();
	}

	/**
	 * Sets the number of retries before failing
	 * 
	 * @param retryCount
	 */
	public void setRetryCount(int retryCount) {
		this.mRetryCount = retryCount;
		refreshRetryPolicy();
	}

	// ////////////////////// PRIVATE INTERNAL METHODE //////////////////////

	/**
	 * avoid duplication of policy code
	 */
	private void refreshRetryPolicy() {
		// The policy reads the fields on every call, so later setter values are seen; retry() uses
		// up one retry and does nothing with the exception.
		setRetryPolicy(new RetryPolicy() {

			@Override
			public long getDelayBeforeRetry() {
				return mDelayBeforeRetry;
			}

			@Override
			public int getRetryCount() {
				return mRetryCount;
			}

			@Override
			public void retry(SpiceException e) {
				mRetryCount--;
			}
		});
	}

	@Override
	public Response loadDataFromNetwork() throws Exception {
		// call onloadDataFromNetwork() hook
		onloadDataFromNetwork();
		// timeout
		HttpComponentsClientHttpRequestFactory requestFactory;
		// Timeouts are only set for the two known factory types; any other factory keeps its own
		// defaults.
		ClientHttpRequestFactory baseFactory = getRestTemplate()
				.getRequestFactory();

		// The instanceof check needs the factory class loaded and throws NoClassDefFoundError when
		// that HTTP library is absent; catching it lets the second check still run.
		try {

			// Timeout HttpClient
			if (baseFactory instanceof HttpComponentsClientHttpRequestFactory) {
				requestFactory = (HttpComponentsClientHttpRequestFactory) baseFactory;
				requestFactory.setConnectTimeout(TIME_OUT);
				requestFactory.setReadTimeout(TIME_OUT);
			}
		} catch (NoClassDefFoundError e) {
			// factory class not available
		}
		try {

			// Timeout HttpURLConnection
			if (baseFactory instanceof SimpleClientHttpRequestFactory) {
				SimpleClientHttpRequestFactory simpleFactory = (SimpleClientHttpRequestFactory) baseFactory;
				simpleFactory.setConnectTimeout(TIME_OUT);
				simpleFactory.setReadTimeout(TIME_OUT);
			}

		} catch (NoClassDefFoundError e) {
			// factory class not available
		}

		// set the header and body
		HttpEntity<?> requestEntity = new HttpEntity<Object>(mBody, mHeader);

		// Add params converter
		getRestTemplate().getMessageConverters().add(0,
				new FormHttpMessageConverter());
		getRestTemplate().getMessageConverters().add(
				new GsonHttpMessageConverter());

		HttpEntity<Response> response = null;
		try {
			response = getRestTemplate().exchange(getUrl(), getHttpMethod(),
					requestEntity, mClazz);

			// cookie
			handleResponse(response);
		} catch (Exception ex) {
			// Any failure in exchange or handleResponse is first reported as an incident tagged
			// with the configured language code, then rethrown unchanged.
			IncidentServerFactory.throwIncidentServerException(
					"Smart Postcard", SmartPostcardApplication.getCurrent()
							.getLanguageConfiguration()
							.getConfiguredLanguageCode());
			throw ex;
		}

		// Skipped when the exchange fails, because the exception leaves the method.
		onloadedDataFromNetwork();

		// Returns null when the response has no body.
		return response.getBody();
	}

}
