/*
 * A list view that is its own scroll listener and calls an optional OnBottomReachedListener
 * whenever a scroll callback finds the last item visible. A listener set later through
 * setOnScrollListener replaces this one, and bottom detection then stops.
 */
package be.melnenix.djmlibraries.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ScrollListView extends ListView implements AbsListView.OnScrollListener{

    private OnBottomReachedListener onBottomReachedListener;

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScrollListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setOnScrollListener(this);
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return onBottomReachedListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ScrollListView resultsList = (ScrollListView) view;
        // Example: first 10, 5 visible, 15 total means the last item shows. This fires on every
        // such callback, not once, and never for an empty list.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0){

            if (resultsList.onBottomReachedListener != null) {
                resultsList.onBottomReachedListener.onBottomReached();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public interface OnBottomReachedListener
    {

        /**
         * Called from onScroll each time the end is visible, so it can run many times in a row.
         */
        void onBottomReached();

    }
}
