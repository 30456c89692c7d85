/*
 * A tutorial block of up to three text lines and an icon, inflated from a layout. Each line gets
 * its text from XML attributes or from the setters. A null or empty text hides that line with
 * GONE, so the remaining lines close up. The bold overloads set the text first, then switch the
 * line's typeface between two font files in the app's assets.
 */
package lu.belviria.smartpostcard.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.melnenix.djmlibraries.ui.widget.swag.SwagTextView;

import lu.belviria.smartpostcard.R;

public class SimpleTutorialsView extends RelativeLayout {

    protected SwagTextView mLine1;
    protected SwagTextView mLine2;
    protected SwagTextView mLine3;
    protected ImageView mIcon;

    public SimpleTutorialsView(Context context) {
        super(context);
        initView();
    }

    /**
     * Only the XML constructors call initAttrs. The one-argument constructor leaves every line and
     * the icon as the layout defines them until a setter is called.
     */
    public SimpleTutorialsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initAttrs(attrs);
    }

    public SimpleTutorialsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        initAttrs(attrs);
    }

    /**
     * Gives callers the icon view directly, e.g. to load an image into it or change its scaling.
     */
    public ImageView getIconImageView() {
        return mIcon;
    }

    protected void initAttrs(AttributeSet attrs) {
        // A missing icon attribute passes resource id 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleTutorialsView);
        setIconDrawable(a.getResourceId(R.styleable.SimpleTutorialsView_icon, 0));
        setLine1(a.getString(R.styleable.SimpleTutorialsView_line1));
        setLine2(a.getString(R.styleable.SimpleTutorialsView_line2));
        setLine3(a.getString(R.styleable.SimpleTutorialsView_line3));
        a.recycle();
    }

    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mp_view_simple_tutorial, this, true);
        mLine1 = (SwagTextView) findViewById(R.id.mp_view_simple_tutorial_line1);
        mLine2 = (SwagTextView) findViewById(R.id.mp_view_simple_tutorial_line2);
        mLine3 = (SwagTextView) findViewById(R.id.mp_view_simple_tutorial_line3);
        mIcon = (ImageView) findViewById(R.id.mp_view_simple_tutorial_icon);
    }

    /**
     * Each call builds a new Typeface from an asset file. createFromAsset fails if that path is
     * missing from the assets.
     */
    public void setBold(TextView tv, boolean bold) {
        if (bold)
            tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Nunito-Bold.ttf"));
        else
            tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Nunito-Regular.ttf"));
    }

    public void setIconBitmap(Bitmap bitmap) {
        mIcon.setImageBitmap(bitmap);
    }

    public void setIconDrawable(int res) {
        mIcon.setImageResource(res);
    }

    public void setLine1(String text) {
        // Null and empty both count as empty. GONE, unlike INVISIBLE, also frees the line's space
        // in the layout.
        if (!TextUtils.isEmpty(text)) {
            mLine1.setVisibility(View.VISIBLE);
            mLine1.setText(text);
        }
        else
            mLine1.setVisibility(View.GONE);
    }

    /**
     * The typeface is applied even when the line was just hidden, so it stays in effect if text is
     * set later without a bold flag.
     */
    public void setLine1(String text, boolean bold) {
        setLine1(text);
        setBold(mLine1, bold);
    }

    public void setLine2(String text) {
        if (!TextUtils.isEmpty(text)) {
            mLine2.setVisibility(View.VISIBLE);
            mLine2.setText(text);
        }
        else
            mLine2.setVisibility(View.GONE);
    }

    /**
     * Same order as setLine1 with a flag: visibility and text first, then typeface.
     */
    public void setLine2(String text, boolean bold) {
        setLine2(text);
        setBold(mLine2, bold);
    }

    public void setLine3(String text) {
        if (!TextUtils.isEmpty(text)) {
            mLine3.setVisibility(View.VISIBLE);
            mLine3.setText(text);
        }
        else
            mLine3.setVisibility(View.GONE);
    }

    /**
     * Same order as the other bold overloads, applied to the third line.
     */
    public void setLine3(String text, boolean bold) {
        setLine3(text);
        setBold(mLine3, bold);
    }

}
