/*
 * Fetches FAQ HTML and keeps a private-file copy of it. getLatestHtml queues a network FaqRequest,
 * then at once reads the stored copy, or the bundled asset under faq/ when no stored copy can be
 * read, and passes it parsed to onGotDataFromCache. When the download succeeds, mRequestListener
 * writes it to the private file before calling onGotData; failures go to onGotError. cancel clears
 * the listener and stops the queue, so callbacks after it are dropped.
 */
package lu.belviria.smartpostcard.features.faq;

import android.content.Context;

import be.melnenix.djmlibraries.utils.IOHelper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FaqService
{
    public interface OnFaqServiceListener
    {
        public void onGotData(String html);
        public void onGotError(Exception e);
        public void onGotDataFromCache(String html);
    }

    private final String mFaqUrl;
    private OnFaqServiceListener mOnFaqServiceListener;
    private final RequestQueue mRequestQueue;
    private final Context mContext;
    /**
     * The page is stored before the listener sees it, so the next getLatestHtml reads the newest
     * copy.
     */
    private Response.Listener<String> mRequestListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String html) {
            cacheFile(html);

            if(mOnFaqServiceListener != null)
            {
                mOnFaqServiceListener.onGotData(html);
            }
        }
    };
    private com.android.volley.Response.ErrorListener mErrorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(mOnFaqServiceListener != null)
            {
                mOnFaqServiceListener.onGotError(error);
            }
        }
    };

    public FaqService(Context context, String faqUrl)
    {
        mFaqUrl = faqUrl;
        // Each service owns its own request queue, started here and stopped by cancel.
        mRequestQueue = Volley.newRequestQueue(context);
        mContext = context;
    }

    private String getCacheFileName()
    {
        // The URL without its host prefix; for example, ".../faq-fr.html" gives "faq-fr.html".
        return mFaqUrl.replace("https://content.example/","");
    }

    private void cacheFile(String html)
    {
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try
        {
            // An empty page leaves the stored copy as it is.
            if(html.equalsIgnoreCase(""))
            {
                return;
            }
            fos = mContext.openFileOutput(getCacheFileName(), Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fos);
            writer.write(html);
            writer.flush();
            fos.flush();
        }
        catch (Exception e)
        {
            // A failed write leaves no partial copy to be read later.
            if(fos != null)
            {
                mContext.deleteFile(getCacheFileName());
            }
        }
        finally
        {
            try
            {
                writer.close();
            }
            catch (Exception e)
            {
            }

            try
            {
                fos.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    public void cancel()
    {
        // Clearing the listener first means responses already on their way find null and are
        // ignored.
        mOnFaqServiceListener = null;
        mRequestQueue.stop();
    }

    public void getLatestHtml(OnFaqServiceListener listener)
    {
        // The listener must be set before the cache read below, which calls it directly.
        mOnFaqServiceListener = listener;
        mRequestQueue.add(new FaqRequest(mFaqUrl,mRequestListener,mErrorListener));

        String filename = getCacheFileName();
        String data = null;
        try
        {
            data = IOHelper.readPrivateFileAsString(mContext, filename);
        }
        catch (IOException e)
        {
            // With no readable private file, as on a first launch, the copy shipped in assets is
            // used; for faq-fr.html that is faq/faq-fr.html.
            data = IOHelper.readFileFromAssetOrCrash(mContext,"faq/"+filename);
        }

        if(data != null)
        {
            // This is called synchronously inside getLatestHtml, while the network result arrives
            // later through the queue.
            mOnFaqServiceListener.onGotDataFromCache(new FaqParser().parse(data));
        }
    }
}
