/*
 * Shows the cards that are saved but not yet paid, loaded from the content provider through a
 * CursorLoader. It also shows the remaining credit, fetched from the server with an InfoRequest on
 * every resume. The loader callbacks install a new BasketItemCursorAdapter and enable or disable
 * sending by card count, while the request callbacks show or hide the credit number. Selecting
 * list rows opens an action mode whose menu offers edit and duplicate for exactly one card and
 * delete for any number. Sending, credit management, new cards, edits and duplicates are handed to
 * the activity through BasketCallbacks.
 */
package lu.belviria.smartpostcard.features.basket;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import be.melnenix.support.v4.widget.ModalListView;

import com.octo.android.robospice.persistence.exception.SpiceException;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.features.main.AbstractRequestFragment;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.account.InfoSuccessResponse;
import lu.belviria.smartpostcard.models.entity.Card;
import lu.belviria.smartpostcard.request.InfoRequest;

public class BasketFragment extends AbstractRequestFragment<InfoRequest, InfoSuccessResponse> implements LoaderManager.LoaderCallbacks<Cursor>, ModalListView.MultiChoiceModeListener {

	// ===========================================================
	// Fields
	// ===========================================================

	protected BasketFragmentView	mBasketFragmentView;
	/**
	 * Held between onCreateActionMode and onDestroyActionMode so the action handlers can close the
	 * mode; null while no mode is active.
	 */
	protected ActionMode			mActionMode;
	protected BasketCallbacks		mCallbacks;

	// ===========================================================
	// Methods from/for super Class
	// ===========================================================

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (BasketCallbacks) activity;
		} catch (ClassCastException cce) {
			// Rethrown with a message because every click and action handler calls mCallbacks
			// without checking for null.
			throw new ClassCastException("Activity must implement BasketCallbacks.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the cards from the database
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBasketFragmentView = new BasketFragmentView(getActivity(), container);
		// The fragment is the list's multi-choice listener, so row selection drives the action
		// mode callbacks below.
		mBasketFragmentView.mBasketListView.setMultiChoiceModeListener(this);
		mBasketFragmentView.setOnBasketSendClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onSendAllCardsClick();
			}
		});
		mBasketFragmentView.setOnManageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onCreditManagementClick();
			}
		});
		mBasketFragmentView.setOnEmptyClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty-list button starts a new card, the same path a subclass can change
				// through onNewCardClick.
				onNewCardClick();
			}
		});

		return mBasketFragmentView.getView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onResume() {
		// The credit request runs on each resume, so a credit change made on another screen is
		// shown when the user returns.
		super.onResume();

		// Request
		executeRequest();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// ===========================================================
	// Methods from/for super Interface
	// ===========================================================

	@Override
	protected InfoRequest getRequest() {
		return new InfoRequest();
	}

	@Override
	protected void onNoNetworkException() {

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each cursor the loader delivers gets a new adapter that replaces the previous one in the
		// list.
		mBasketFragmentView.setBasketListAdapter(new BasketItemCursorAdapter(getActivity(), data));

		// Enable sending only when there are cards
		onNumberOfCardChange(data.getCount());
	}

	@Override
	public void onRequestSuccess(InfoSuccessResponse result) {
		super.onRequestSuccess(result);
		// Set remaining number
		mBasketFragmentView.setCreditRemainingNumber(Float.valueOf(result.getNbCredits()));
	}

	/**
	 * Called when the loader is reset: the list gets an adapter without a
	 * cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mBasketFragmentView.setBasketListAdapter(new BasketItemCursorAdapter(getActivity(), null));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Saved cards that are not paid yet, most recent first
		Uri uri = SmartPostcardContentProvider.getCardUri();
		// A null projection asks for every column and the selection has no placeholders, so no
		// selection arguments are passed.
		return new CursorLoader(getActivity(), uri, null, "Card.saved> 0 AND Card.paid = 0", null, "Card.saved_date DESC");
	}

	// ===========================================================
	// Methods
	// ===========================================================

	protected void finishActionMode() {
		// Finish Action Mode
		if (mActionMode != null) {
			// Finishing the mode triggers onDestroyActionMode, which sets mActionMode back to
			// null.
			mActionMode.finish();
		}
	}

	protected ModalListView getModalListView() {
		return mBasketFragmentView.mBasketListView;
	}

	public void onActionDeleteClick() {
		// The array maps positions to checked flags and can keep entries set to false after a row
		// is unchecked, hence the test on each value.
		SparseBooleanArray checked = mBasketFragmentView.mBasketListView.getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(checked.keyAt(i))) {
				// Each Card is built from the row cursor at its position and deleted through the
				// content resolver, one row at a time.
				Card card = new Card((Cursor) mBasketFragmentView.mBasketListView.getItemAtPosition(checked.keyAt(i)));
				SmartPostcardContentProvider.QueryCard.deleteCard(getActivity().getContentResolver(), card);
			}
		}
		// The activity is told once, after all checked cards are deleted.
		mCallbacks.onCardDeleted();
		finishActionMode();
	}

	public void onActionDuplicateClick() {

		// The flag stops the loop at the first checked card, so only one duplicate is requested
		// even if several are checked.
		boolean first = true;
		SparseBooleanArray checked = mBasketFragmentView.mBasketListView.getCheckedItemPositions();
		for (int i = 0; i < checked.size() && first; i++) {
			if (checked.get(checked.keyAt(i))) {
				Card card = new Card((Cursor) mBasketFragmentView.mBasketListView.getItemAtPosition(checked.keyAt(i)));
				mCallbacks.onCreateDuplicateCardClick(card);
				first = false;
			}
		}

		// Finish Action Mode
		onActionDuplicatedTreated();
	}

	/**
	 * Protected so a subclass can change what follows a duplicate; here it only ends the action
	 * mode.
	 */
	protected void onActionDuplicatedTreated() {
		finishActionMode();
	}

	public void onActionEditClick() {
		// Same single-card walk as duplicate: the first checked card is handed to the activity for
		// editing.
		boolean first = true;
		SparseBooleanArray checked = mBasketFragmentView.mBasketListView.getCheckedItemPositions();
		for (int i = 0; i < checked.size() && first; i++) {
			if (checked.get(checked.keyAt(i))) {
				Card card = new Card((Cursor) mBasketFragmentView.mBasketListView.getItemAtPosition(checked.keyAt(i)));
				mCallbacks.onCardItemSelected(card);
				first = false;
			}
		}

		// Finish Action Mode
		onActionEditedTreated();
	}

	protected void onActionEditedTreated() {
		finishActionMode();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Returning true marks the item as handled; unknown ids return false.
		switch (item.getItemId()) {
			case R.id.mp_action_edit:
				onActionEditClick();
				return true;

			case R.id.mp_action_duplicate:
				onActionDuplicateClick();
				return true;

			case R.id.mp_action_delete:
				onActionDeleteClick();
				return true;

			default:
				return false;
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Store ActionMode to finish it when clicking on button
		mActionMode = mode;
		// Storing the mode before inflating lets the handlers finish it later.
		getActivity().getMenuInflater().inflate(R.menu.mp_basket_action_mode, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Edit and duplicate only apply to a single selected card
		if (mBasketFragmentView.mBasketListView.getCheckedItemCount() == 1) {
			menu.findItem(R.id.mp_action_duplicate).setVisible(true);
			menu.findItem(R.id.mp_action_edit).setVisible(true);
		} else {
			menu.findItem(R.id.mp_action_edit).setVisible(false);
			menu.findItem(R.id.mp_action_duplicate).setVisible(false);
		}
		return true;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

		// Menu visibility changes only when the count crosses 1. Going 0→1, 1→2 or 2→1 leaves at
		// most 2 checked, so the menu is rebuilt. At 3 or more, edit and duplicate are already
		// hidden, so no rebuild is needed.
		if (mBasketFragmentView.mBasketListView.getCheckedItemCount() <= 2) {
			// Update Items
			mode.invalidate();
		}

	}

	protected void onNewCardClick() {
		mCallbacks.onCreateNewCardClick();
	}

	protected void onNumberOfCardChange(int numberOfCard) {
		mBasketFragmentView.setNumberOfCard(numberOfCard);
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		super.onRequestFailure(spiceException);
		// -1 makes the view hide both the credit number and its label instead of showing a stale
		// value.
		mBasketFragmentView.setCreditRemainingNumber(Float.valueOf(-1F));
	}

	public void setUp(int contentFrameId, View drawerView) {
	}

}
