/*
 * Holds the white pages search form and its results list, and manages the list's adapter and a
 * loading spinner shown as a list footer. setResult either installs a new
 * RecipientFinderItemAdapter or appends listings to the existing one, so later pages extend the
 * rows of the first. setLoading adds or removes the footer spinner, which it creates once and then
 * reuses. The nested adapter builds or reuses a RecipientFinderItemView for each Listing.
 */
package lu.belviria.smartpostcard.features.recipients.whitepages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;

import be.melnenix.djmlibraries.ui.ViewHolder;
import be.melnenix.djmlibraries.ui.widget.ScrollListView;

import java.util.ArrayList;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.whitepages.Listing;
import lu.belviria.smartpostcard.models.whitepages.Results;

public class RecipientFinderView extends ViewHolder {

	protected EditText mWho;

	protected EditText mWhere;

	protected ScrollListView mListView;

	/**
	 * Created on first use and kept, so the same instance is added and removed as the footer.
	 */
	protected ProgressBar mProgressBar;

	protected Button mSearch;

	public RecipientFinderView(View view) {
		super(view);
		initView();
	}

	public RecipientFinderView(Context context) {
		super(context, R.layout.mp_fragment_whitepages_finder);

		initView();
	}

	public RecipientFinderView(Context context, ViewGroup parent) {
		super(context, R.layout.mp_fragment_whitepages_finder, parent);

		initView();
	}

	private void initView() {
		mWho = ((EditText) findViewById(R.id.mp_fragment_whitepages_finder_who));
		mWhere = ((EditText) findViewById(R.id.mp_fragment_whitepages_finder_where));
		mListView = (ScrollListView) findViewById(R.id.mp_fragment_whitepages_finder_listview);
		mSearch = (Button) findViewById(R.id.mp_fragment_whitepages_finder_search);
	}

	public RecipientFinderItemAdapter getListviewAdapter() {
		// Adding a footer makes ListView wrap its adapter in a HeaderViewListAdapter, so the inner
		// adapter is unpacked here. Returns null while no adapter is set.
		if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
			return (RecipientFinderItemAdapter) ((HeaderViewListAdapter) mListView.getAdapter())
					.getWrappedAdapter();
		}

		return (RecipientFinderItemAdapter) mListView.getAdapter();
	}

	public String getWhere() {
		return mWhere.getText().toString();
	}

	public String getWho() {
		return mWho.getText().toString();
	}

	public void setLoading(boolean loading) {
		if (loading) {
			if (mProgressBar == null) {
				mProgressBar = new ProgressBar(getContext());
				mProgressBar.setIndeterminate(true);
				mProgressBar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The footer is added only once an adapter exists, which the fragment ensures through
			// setResult before showing the spinner.
			if (mListView.getAdapter() != null) {
				mListView.addFooterView(mProgressBar);
			}
		} else {
			try {
				mListView.removeFooterView(mProgressBar);
			} catch (final ClassCastException e) {

			}
		}
	}

	public void setOnBottomListViewReached(ScrollListView.OnBottomReachedListener listener) {
		mListView.setOnBottomReachedListener(listener);
	}

	public void setOnListItemClick(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void setOnSearchButtonClick(View.OnClickListener listener) {
		mSearch.setOnClickListener(listener);
	}

	/**
	 * Null clears the list by installing a new empty adapter. Results with no listings return
	 * early and leave the current adapter and rows unchanged.
	 */
	public void setResult(Results results) {

		ArrayAdapter<Listing> adapter = null;
		if (results != null) {
			if (results.getListings() == null || results.getListings().getListing() == null
					|| results.getListings().getListing().size() == 0) {
				setEmptyMode(true);
				return;
			}

			setEmptyMode(false);

			// An existing adapter means a later page, so its listings are appended; for example 20
			// rows plus a page of 20 gives 40.
			if (getListviewAdapter() != null) {
				adapter = getListviewAdapter();

				for (Listing listing : results.getListings().getListing()) {
					adapter.add(listing);
				}
			} else {
				// The first page's list goes to a new adapter, which is then set on the list.
				adapter = new RecipientFinderItemAdapter(getContext(), results.getListings().getListing());
				mListView.setAdapter(adapter);
			}
		}
		// Reached with a null adapter only when results is null, since every non-null case either
		// returns or assigns an adapter.
		if (adapter == null) {
			adapter = new RecipientFinderItemAdapter(getContext(), new ArrayList<Listing>());
			mListView.setAdapter(adapter);
		}
	}

	private void setEmptyMode(boolean empty) {
	}

	public static class RecipientFinderItemAdapter extends ArrayAdapter<Listing> {

		public RecipientFinderItemAdapter(Context context, ArrayList<Listing> objects) {
			// getView below builds rows itself rather than from this layout resource.
			super(context, R.layout.mp_item_whitepages_finder, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecipientFinderItemView view = null;
			// A row is inflated only when the list has none to recycle; otherwise its holder is
			// recovered from the recycled view.
			if (convertView == null) {
				view = new RecipientFinderItemView(getContext(), parent);
			} else {
				view = (RecipientFinderItemView) ViewHolder.fromView(convertView);
			}

			view.setRecipient(getItem(position));

			return view.getView();
		}

	}

}
