/*
 * Searches a white pages directory by name and place, shows the hits and returns the tapped
 * Listing to the host activity. A click on the search button cancels any running requests, clears
 * the list and sends a new WhitePagesRequest through a RoboSpice SpiceManager that runs between
 * onStart and onStop. Each success replaces the pagination state, sets or appends the listings and
 * re-arms the bottom-of-list listener. Reaching the bottom disarms that listener and fetches the
 * next page's URL. mWhitePagesNextPageRequest is non-null only while a next-page request is
 * pending, so only one runs at a time and failures can be told apart.
 */
package lu.belviria.smartpostcard.features.recipients.whitepages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import be.melnenix.djmlibraries.ui.widget.ScrollListView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.XmlSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import lu.belviria.smartpostcard.models.whitepages.Listing;
import lu.belviria.smartpostcard.models.whitepages.Page;
import lu.belviria.smartpostcard.models.whitepages.Pagination;
import lu.belviria.smartpostcard.models.whitepages.Results;
import lu.belviria.smartpostcard.request.WhitePagesRequest;

public class RecipientFinderFragment extends Fragment implements RequestListener<Results>,
		AdapterView.OnItemClickListener, ScrollListView.OnBottomReachedListener {

	protected RecipientFinderView mRecipientFinderView;

	/**
	 * Started in onStart and told to stop in onStop; requests are executed only between the two.
	 */
	private SpiceManager mSpiceManager = new SpiceManager(XmlSpringAndroidSpiceService.class);

	private WhitePagesRequest mWhitePagesRequest;

	private WhitePagesRequest mWhitePagesNextPageRequest;

	private Pagination mPagination;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRecipientFinderView = new RecipientFinderView(getActivity(), container);
		mRecipientFinderView.setOnSearchButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchAction();
			}
		});

		mRecipientFinderView.setOnListItemClick(this);

		return mRecipientFinderView.getView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getListviewAdapter unwraps any footer wrapper, so the position maps directly onto the
		// adapter's listings.
		Listing listing = mRecipientFinderView.getListviewAdapter().getItem(position);

		Intent data = new Intent();
		data.putExtra(RecipientFinderActivity.RESULT_RECIPIENT, listing);
		getActivity().setResult(Activity.RESULT_OK, data);

		getActivity().finish();
	}

	@Override
	public void onRequestFailure(SpiceException exception) {
		// A failed search replaces the list by an empty adapter; a failed next page keeps the rows
		// already loaded. The spinner is removed either way.
		if (mWhitePagesNextPageRequest == null) {
			mRecipientFinderView.setResult(null);
		}
		mRecipientFinderView.setLoading(false);
	}

	@Override
	public void onRequestSuccess(Results results) {
		// Cleared first so that the next bottom-reached event may start another page request.
		mWhitePagesNextPageRequest = null;

		// Replaced on every loaded page, so the current page number advances with each page.
		mPagination = results.getPagination();

		mRecipientFinderView.setResult(results);
		mRecipientFinderView.setLoading(false);

		// Re-armed only after results arrive, so scrolling during a load cannot request the same
		// page twice.
		mRecipientFinderView.setOnBottomListViewReached(this);
	}

	@Override
	public void onBottomReached() {
		onNextPageRequest();
	}

	@Override
	public void onStart() {
		super.onStart();

		mSpiceManager.start(getActivity());
	}

	@Override
	public void onStop() {
		// Pairs with start in onStart and runs before super.onStop.
		mSpiceManager.shouldStop();

		super.onStop();
	}

	private void onNextPageRequest() {
		try {
			if (mPagination != null && mWhitePagesNextPageRequest == null) {
				// getCurrentPage counts from 1. With current page 2, index 1 is the current page
				// and index 2 is the next one, whose URL is fetched below.
				Page current = mPagination.getPages().getPages().get(mPagination.getCurrentPage() - 1);

				if (!current.isLastPage()) {
					// Disarmed before the request is sent, so repeated bottom events cannot queue
					// duplicates.
					mRecipientFinderView.setOnBottomListViewReached(null);

					Page next = mPagination.getPages().getPages().get(mPagination.getCurrentPage());

					mWhitePagesNextPageRequest = new WhitePagesRequest(getActivity(), next.getUrl(), false);

					mRecipientFinderView.setLoading(true);

					mSpiceManager.execute(mWhitePagesNextPageRequest, this);
				}
			}
		} catch (NullPointerException ex) {

		}
	}

	private void searchAction() {
		// Stops page loading for the old results before anything else changes.
		mRecipientFinderView.setOnBottomListViewReached(null);

		if (mWhitePagesNextPageRequest != null) {
			mWhitePagesNextPageRequest.cancel();
			mWhitePagesNextPageRequest = null;
		}
		if (mWhitePagesRequest != null) {
			mWhitePagesRequest.cancel();
			mWhitePagesRequest = null;
		}
		// Forgets the old pagination, so a bottom event before the new results arrive does
		// nothing.
		mPagination = null;

		mWhitePagesRequest = new WhitePagesRequest(getActivity(), mRecipientFinderView.getWho(),
				mRecipientFinderView.getWhere());

		// Clearing installs an empty adapter first. setLoading can then add the spinner footer,
		// because it requires an adapter to be set.
		mRecipientFinderView.setResult(null);
		mRecipientFinderView.setLoading(true);

		mSpiceManager.execute(mWhitePagesRequest, this);
	}

}
