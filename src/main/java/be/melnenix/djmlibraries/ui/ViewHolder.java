package be.melnenix.djmlibraries.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import be.melnenix.djmlibraries.utils.MetricsConverter;

/**
 * Wraps a single view. The inflating constructors store this holder as the view's tag, which is
 * what fromView reads back.
 */
public abstract class ViewHolder {
    private final View mView;
    private final Context mContext;

    /**
     * Uses the context to inflate the layout
     *
     * @param context  Context
     * @param layoutId ID of the layout to inflate; the view tag will be set to this object
     */
    public ViewHolder(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    /**
     * Provide a view to initialize with.
     *
     * @param viewToInitWith View to wrap
     */
    public ViewHolder(View viewToInitWith) {
        // This constructor leaves the view's tag untouched, so fromView returns this holder only
        // if the caller set the tag.
        this.mContext = viewToInitWith.getContext();
        this.mView = viewToInitWith;
    }

    /**
     * Uses the context to inflate the layout
     *
     * @param context  Context
     * @param layoutId ID of the layout to inflate; the view tag will be set to this object
     * @param rootView Parent used for the layout parameters, not attached to
     */
    public ViewHolder(Context context, int layoutId, ViewGroup rootView) {
        this.mContext = context;
        // The parent is used only to resolve the root's layout params, and the view is not
        // attached. With a null parent, the XML root's layout params are dropped.
        this.mView = LayoutInflater.from(getContext()).inflate(layoutId, rootView, false);
        this.mView.setTag(this);
    }
    /**
     * Get the context
     *
     * @return The context
     */
    protected Context getContext() {
        return this.mContext;
    }

    public View getView() {
        return this.mView;
    }

    public ViewGroup getViewGroup()
    {
        // Throws ClassCastException if the wrapped view is not a ViewGroup.
        return ((ViewGroup)this.mView);
    }
    protected View createListViewFooter(int heightInDp) {
        View footer = new View(this.getContext());
        // The params must be the AbsListView type for the view to be used as a list footer. The
        // height is converted from dp to pixels.
        footer.setLayoutParams(new AbsListView.LayoutParams(
                0, dpToPx(heightInDp)));
        return footer;
    }

    /**
     * Retrieves a view without casting it
     *
     * @param id ID of the view
     * @return The view with provided ID
     */
    @SuppressWarnings("unchecked")
    public <TView extends View> TView findViewById(int id) {
        // The cast is unchecked, so a wrong TView fails at the caller's assignment, not here.
        // Returns null if no descendant has this id.
        return (TView) this.mView.findViewById(id);
    }

    /**
     * Retrieves a view without casting it
     *
     * @param tag Tag of the view
     * @return The view with provided tag
     */
    @SuppressWarnings("unchecked")
    public <TView extends View> TView findViewWithTag(Object tag) {
        return (TView) this.mView.findViewWithTag(tag);
    }

    /**
     * Uses retrieved context to get a string
     *
     * @param resId ID of the string
     * @return The loaded string
     */
    protected String getString(int resId) {
        return this.getContext().getString(resId);
    }

    /**
     * Uses retrieved context to get a color
     *
     * @param resId ID of the color
     * @return The loaded color
     */
    protected int getColor(int resId) {
        Resources res = getContext().getResources();
        return res.getColor(resId);
    }

    /**
     * Uses retrieved context to get a drawable
     *
     * @param resId ID of the drawable
     * @return The loaded drawable
     */
    protected Drawable getDrawable(int resId) {
        Resources res = getContext().getResources();
        return res.getDrawable(resId);
    }

    /**
     * Uses retrieved context to get a bool
     *
     * @param resId ID of the bool
     * @return The loaded bool
     */
    protected boolean getBool(int resId) {
        Resources res = getContext().getResources();
        return res.getBoolean(resId);
    }

    /**
     * Uses retrieved context to get the resources
     *
     * @return The loaded resources
     */
    protected Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Uses retrieved context to convert PX to DP
     *
     * @return The Converted PX
     */
    protected float pxToDp(int px) {
        return MetricsConverter.pxToDp(mContext, px);
    }

    /**
     * Uses retrieved context to convert DP to PX
     *
     * @return The Converted DP
     */
    protected int dpToPx(int dp) {
        return MetricsConverter.dpToPx(mContext, dp);
    }

    protected void hideKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText is used only for its window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sets visibility of a view based on provided resources. View will be set to visible if true
     * or gone if false
     *
     * @param view           View of which change visibility
     * @param boolResourceId ID of the boolean resource to get
     */
    protected void setVisibility(View view, int boolResourceId) {
        // Uses GONE rather than INVISIBLE, so a false resource also frees the view's layout space.
        view.setVisibility(this.getBool(boolResourceId) ? View.VISIBLE : View.GONE);
    }

    protected void setEnabledOnSubViews(View view, boolean state)
    {
        // The view is set before recursing into its children, so the whole subtree ends with the
        // same state.
        view.setEnabled(state);
        if(view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup)view;
            for(int i=0;i<viewGroup.getChildCount();i++)
            {
                setEnabledOnSubViews(viewGroup.getChildAt(i), state);
            }
        }
    }

    protected void setLabelUppercase(int labelId)
    {
        TextView labelView = (TextView) findViewById(labelId);
        // Fails if the id is missing or is not a TextView. toString drops any styling spans, and
        // upper-casing uses the default locale.
        String label = labelView.getText().toString();
        labelView.setText(label.toUpperCase());
    }

    public void show()
    {
        this.getView().setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        this.getView().setVisibility(View.GONE);
    }

    /**
     * Uses the view tag to get the view controller
     *
     * @param view   View of which get the controller
     * @param <TViewController> Type of the view controller to cast out
     * @return The view controller
     */
    @SuppressWarnings("unchecked")
    public static <TViewController extends ViewHolder> TViewController fromView(View view) {
        // Returns null for a null view. If the tag is not a holder of the requested type, the
        // failure surfaces at the caller's assignment.
        if (view != null)
            return (TViewController) view.getTag();

        return null;
    }
}
