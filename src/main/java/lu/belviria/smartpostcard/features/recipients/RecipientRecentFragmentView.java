/*
 * Wraps the recent-recipients layout and exposes its single ListView. Through it, the fragment
 * sets the adapter, click listeners and choice mode. Each constructor builds or wraps the view and
 * then looks up the list.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;

public class RecipientRecentFragmentView extends ViewHolder {

	/**
	 * Protected so that RecipientRecentFragment, in the same package, can set the choice mode and
	 * read checked positions directly.
	 */
	protected ListView mListview;

	/**
	 * Constructors
	 */
	public RecipientRecentFragmentView(View view) {
		super(view);
		initView();
	}

	public RecipientRecentFragmentView(Context context) {
		super(context, R.layout.mp_fragment_recipient_recent);

		initView();
	}

	public RecipientRecentFragmentView(Context context, ViewGroup parent) {
		super(context, R.layout.mp_fragment_recipient_recent, parent);

		initView();
	}

	/**
	 * Private methods
	 */
	private void initView() {
		mListview = (ListView) findViewById(R.id.mp_fragment_recipient_listview);
	}

	/**
	 * Public methods
	 */
	public void setOnRecipientItemClickListener(AdapterView.OnItemClickListener listener) {
		mListview.setOnItemClickListener(listener);
	}

	public void setOnRecipientItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mListview.setOnItemLongClickListener(listener);
	}

	/**
	 * The adapter is set as given. The fragment passes a cursor adapter that has no cursor yet and
	 * is filled later by the loader.
	 */
	public void setRecipientListviewAdapter(ListAdapter adapter) {
		mListview.setAdapter(adapter);
	}

}
