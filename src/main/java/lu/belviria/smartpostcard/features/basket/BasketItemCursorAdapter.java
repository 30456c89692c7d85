/*
 * Adapts a cursor of basket cards into list rows. newView builds a BasketItemView and returns its
 * root view. bindView gets that holder back from the row and shows the card's saved picture. It
 * then runs a separate recipient query for the card's id and hands the resulting cursor to the
 * holder, which closes it.
 */
package lu.belviria.smartpostcard.features.basket;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Card;

public class BasketItemCursorAdapter extends CursorAdapter
{
    public BasketItemCursorAdapter(Context context, Cursor c)
    {
        super(context, c);
    }

    public BasketItemCursorAdapter(Context context, Cursor c, boolean autoRequery)
    {
        super(context, c, autoRequery);
    }

    public BasketItemCursorAdapter(Context context, Cursor c, int flags)
    {
        super(context,c,flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        BasketItemView itemView = (BasketItemView) ViewHolder.fromView(view);
        itemView.setCursor(cursor);
        Card card = new Card(cursor);
        // One recipient query runs per bound row; a null or empty result shows the error line, and
        // several recipients show the first one plus a count of the others.
        itemView.setRecipients(SmartPostcardContentProvider.QueryCard.getRecipientsOfCard(context.getContentResolver(), card._id));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup)
    {
        BasketItemView itemView = new BasketItemView(context, viewGroup);
        return itemView.getView();
    }
}
