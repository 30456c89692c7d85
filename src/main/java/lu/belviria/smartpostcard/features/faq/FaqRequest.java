/*
 * Volley GET request that turns the response body into FAQ HTML through FaqParser and hands it to
 * the supplied listener.
 */
package lu.belviria.smartpostcard.features.faq;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

class FaqRequest extends Request<String>
{
    private final Response.Listener<String> mListener;

    public FaqRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        super(Method.GET, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        // Bytes are decoded with the platform default charset, on Volley's network thread.
        String html = new FaqParser().parse(new String(response.data));

        // Cache headers from the response let Volley's own cache store and expire the parsed
        // result.
        return Response.success(html,HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String html)
    {
        mListener.onResponse(html);
    }
}
