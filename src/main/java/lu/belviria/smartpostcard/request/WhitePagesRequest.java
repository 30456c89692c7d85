/*
 * Fetches a white-pages result list and parses it into Results. The URL is built once in the
 * constructor by ConfigUrl from the context and token, with an optional reference or a next-page
 * variant.
 */
package lu.belviria.smartpostcard.request;

import android.content.Context;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import lu.belviria.smartpostcard.ConfigUrl;
import lu.belviria.smartpostcard.models.whitepages.Results;

public class WhitePagesRequest extends SpringAndroidSpiceRequest<Results> {

	private String mBaseUrl;

	public WhitePagesRequest(Context context, String token) {
		// Delegates with a null reference.
		this(context, token, null);
	}

	public WhitePagesRequest(Context context, String token, String reference) {
		super(Results.class);
		mBaseUrl = ConfigUrl.getWhitepage(context, token, reference);
	}

	/**
	 * The URL comes from ConfigUrl.getWhitepagesNext(context, token); the boolean value is not
	 * read.
	 */
	public WhitePagesRequest(Context context, String token, boolean isScrolling) {
		super(Results.class);
		mBaseUrl = ConfigUrl.getWhitepagesNext(context, token);
	}

	@Override
	public Results loadDataFromNetwork() throws Exception {
		// A plain GET on the precomputed URL, without AbstractRequest's timeouts or incident
		// reporting.
		return getRestTemplate().getForObject(mBaseUrl, Results.class);
	}
}
