/*
 * CursorAdapter whose rows are RecipientItemView holders. newView builds a holder and gives it the
 * stored edit-button listener. bindView recovers that holder from the recycled view and hands it
 * the cursor, already positioned on the row.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import be.melnenix.djmlibraries.ui.ViewHolder;

public class RecipientItemCursorAdapter extends CursorAdapter {

    /* Properties */
    private View.OnClickListener mEditButtonClickListener = null;

    /* Constructors */
    public RecipientItemCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    public RecipientItemCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public RecipientItemCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    /* Methods */

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Relies on the view having been created by newView, which ties it to a RecipientItemView.
        RecipientItemView recipientItemView = (RecipientItemView) ViewHolder.fromView(view);
        recipientItemView.setCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        RecipientItemView recipientItemView = new RecipientItemView(context, parent);
        recipientItemView.setOnEditButtonClickListener(mEditButtonClickListener);
        return recipientItemView.getView();
    }

    public void setEditButtonClickListener(View.OnClickListener listener){
        mEditButtonClickListener = listener;
    }

}
