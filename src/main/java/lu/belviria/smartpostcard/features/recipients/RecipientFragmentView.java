/*
 * Binds the recipient list layout and exposes its ModalListView, which RecipientFragment reads
 * directly as mListview from the same package. It offers setters for the list's adapter and its
 * click and long-click listeners.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import be.melnenix.djmlibraries.ui.ViewHolder;
import be.melnenix.support.v4.widget.ModalListView;

import lu.belviria.smartpostcard.R;

public class RecipientFragmentView extends ViewHolder {
    /* Properties */
    protected ModalListView mListview;

    /* Constructors */
    public RecipientFragmentView(Context context) {
        super(context, R.layout.mp_fragment_recipient);
        initView();
    }

    /* Privates methods */

    private void initView(){
        // Called from every constructor after the superclass has set up the view, so mListview is
        // never null afterwards.
        mListview = (ModalListView) findViewById(R.id.mp_fragment_recipient_listview);
    }

    /* Constructors */

    public RecipientFragmentView(View view){
        super(view);
        initView();
    }

    public RecipientFragmentView(Context context, ViewGroup layout) {
        super(context, R.layout.mp_fragment_recipient, layout);
        initView();
    }

    /* Getters / Setters */

    public void setOnRecipientItemClickListener(AdapterView.OnItemClickListener listener){
        mListview.setOnItemClickListener(listener);
    }

    public void setOnRecipientItemLongClickListener(AdapterView.OnItemLongClickListener listener){
        mListview.setOnItemLongClickListener(listener);
    }

    /**
     * Replacing the adapter swaps the whole list's data source.
     */
    public void setRecipientListviewAdapter(ListAdapter listAdapter){
        mListview.setAdapter(listAdapter);
    }
}
