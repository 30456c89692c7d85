/*
 * Wraps the tutorials screen layout, looking up a pager, a page indicator and one button once,
 * then letting the owning screen attach a page adapter and a click handler. Each constructor
 * inflates or wraps the layout through ViewHolder and then calls initView, so the fields are set
 * before any getter or setter runs. The single button acts as either a cancel or a skip button:
 * whichever setter is called last decides both its label and its action.
 */
package lu.belviria.smartpostcard.features.start;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import be.melnenix.djmlibraries.ui.ViewHolder;

import com.rd.PageIndicatorView;

import lu.belviria.smartpostcard.R;

public class TutorialsActivityView extends ViewHolder
{
    //----------------------------------//
    //            Attributs             //
    //----------------------------------//
    protected ViewPager        mViewPager;
    protected PageIndicatorView mPageIndicator;
    protected Button           mSkipButton;

    //----------------------------------//
    //             Private              //
    //----------------------------------//
    protected void initView()
    {
        mViewPager       = (ViewPager)findViewById(R.id.mp_activity_tutorials_viewpager);
        // Keeps up to three pages on each side of the current one alive, so swiping among nearby
        // tutorial pages does not rebuild them.
        mViewPager.setOffscreenPageLimit(3);

        mPageIndicator = findViewById(R.id.mp_activity_tutorials_page_indicator);
        mSkipButton    = findViewById(R.id.mp_activity_tutorials_skip_button);
    }

    //----------------------------------//
    //              Getters             //
    //----------------------------------//
    public ViewPager getViewPager()
    {
        return mViewPager;
    }

    //----------------------------------//
    //              Setters             //
    //----------------------------------//
    public void setOnCancelClickListener(View.OnClickListener pOnClickListener)
    {
        // Label and listener are replaced together, so a later call to setOnSkipClickListener
        // overrides both the cancel wording and the cancel action.
        mSkipButton.setText(R.string.mp_tutorials_cancel_button);
        mSkipButton.setOnClickListener(pOnClickListener);
    }

    public void setOnSkipClickListener(View.OnClickListener pOnClickListener)
    {
        mSkipButton.setText(R.string.mp_tutorials_skip_button);
        mSkipButton.setOnClickListener(pOnClickListener);
    }

    public void setTutorialsPagerAdapter(PagerAdapter pAdapter)
    {
        // The pager shows no pages until an adapter is set here.
        mViewPager.setAdapter(pAdapter);
    }


    //----------------------------------//
    //             Builder              //
    //----------------------------------//
    public TutorialsActivityView(Context pContext)
    {
        super(pContext, R.layout.mp_activity_tutorials);
        initView();
    }

    public TutorialsActivityView(Context pContext, ViewGroup pViewGroup)
    {
        super(pContext, R.layout.mp_activity_tutorials, pViewGroup);
        initView();
    }

    public TutorialsActivityView(View pView)
    {
        super(pView);
        initView();
    }
}
