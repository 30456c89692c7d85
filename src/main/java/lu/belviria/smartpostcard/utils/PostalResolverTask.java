/*
 * Geocodes a PostalAddress on a background thread. Its toString text is looked up with Geocoder
 * and the first match is turned back into a PostalAddress. onPostExecute then reports the result
 * to the listener on the UI thread.
 */
package lu.belviria.smartpostcard.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

public class PostalResolverTask extends AsyncTask<PostalAddress, Void, PostalAddress> {
	public interface PostalTaskListener {
		void onResolvedAddress(PostalAddress address);

		void onAddressErrorResolved(PostalAddress address);
	}

	PostalTaskListener mListener;
	PostalAddress mPostalAddress;

	public PostalResolverTask(Context context, PostalTaskListener listener) {
		mContext = context;
		mListener = listener;
	}

	Context mContext;

	@Override
	protected PostalAddress doInBackground(PostalAddress... params) {
		Geocoder coder = new Geocoder(mContext);
		List<Address> results = null;
		if (params == null) {
			return null;
		}
		// Only the first parameter is used; it is kept in a field so the error callback can hand
		// it back.
		mPostalAddress = params[0];
		if (mPostalAddress == null) {
			return null;
		}

		if (!Geocoder.isPresent()) {
			// no geocoder backend available on this device
			return null;
		}
		String place = mPostalAddress.toString();
		try {
			results = coder.getFromLocationName(place, 1);
		} catch (IOException e) {
			// A network or service failure leaves results null, so it is reported the same way as
			// no match.
			e.printStackTrace();

		}
		if (results == null || results.size() <= 0) {
			return null;
		}
		return new PostalAddress(results.get(0));
	}

	@Override
	protected void onPostExecute(PostalAddress result) {
		super.onPostExecute(result);
		if (isCancelled() || mListener == null) {
			return;
		}
		if (result == null) {
			mListener.onAddressErrorResolved(mPostalAddress);
		} else {
			mListener.onResolvedAddress(result);
		}
	}

}
