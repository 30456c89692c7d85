/*
 * Shows the FAQ page in a WebPageView. onCreate puts the view in a loading state and asks
 * FaqService for a page whose URL is built from the configured language code, so code fr gives
 * faq-fr.html. The service first hands over a stored or bundled copy through onGotDataFromCache,
 * then the downloaded one through onGotData. Each is put into the asset HTML template, replacing
 * {{BODY}} and {{TITLE}}, before display.
 */
package lu.belviria.smartpostcard.features.faq;

import android.os.Bundle;

import be.melnenix.djmlibraries.utils.IOHelper;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActionBarActivity;
import lu.belviria.smartpostcard.SmartPostcardApplication;

public class FaqActivity extends SmartPostcardActionBarActivity implements FaqService.OnFaqServiceListener
{
    private static final String TEMPLATE_NAME = "faq/faq_template.html";
    private FaqService mFaqService;
    private WebPageView mView;
    private String mCurrentHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The path is tracked only on first creation, not when the activity is rebuilt from saved
        // state.
        if(savedInstanceState == null)
        {
            SmartPostcardApplication.getCurrent().getMobilePostcardTracker().sendPath("faq");
        }

        // Empty means no cached page has been shown yet; onGotDataFromCache displays only while
        // this is still empty.
        mCurrentHtml = "";
        mView = new WebPageView(this);
        mView.setAsLoading();
        mView.disabledZoom();
        mView.setOpenUrlInBrowser(true);
        setContentView(mView.getView());

        setTitle(R.string.mp_faq_title);

        mFaqService = new FaqService(this,"https://content.example/"+String.format("faq-%s.html", SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguage().getCode()));
        mFaqService.getLatestHtml(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Drops the listener and stops the queue so no late callback reaches this destroyed
        // activity.
        mFaqService.cancel();
    }

    @Override
    public void onGotData(String html)
    {
        // A downloaded page equal to the cached one already displayed is not loaded again.
        if(mCurrentHtml.equals(html))
        {
            return;
        }

        String template = IOHelper.readFileFromAssetOrCrash(this, TEMPLATE_NAME);
        String newHtml = template.replace("{{BODY}}",html).replace("{{TITLE}}",getString(R.string.mp_faq_title));
        mView.setDataWithAssetAsBase(newHtml);
    }

    @Override
    public void onGotDataFromCache(String html)
    {
        if(!mCurrentHtml.equalsIgnoreCase(""))
            return;

        mCurrentHtml = html;
        String template = IOHelper.readFileFromAssetOrCrash(this, TEMPLATE_NAME);
        String newHtml = template.replace("{{BODY}}",html).replace("{{TITLE}}",getString(R.string.mp_faq_title));
        mView.setDataWithAssetAsBase(newHtml);
    }

    @Override
    public void onGotError(Exception e)
    {
    }
}
