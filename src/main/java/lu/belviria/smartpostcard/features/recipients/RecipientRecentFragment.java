/*
 * Lists recipients that have been used before, newest first, and lets the user either pick one or
 * clear several from the recent list. A CursorLoader started in onStart queries the provider for
 * rows whose last_used_date is not zero. onLoadFinished then swaps that cursor into the adapter
 * built in onCreateView. A single tap turns the row into a Recipient, returns it to the host
 * activity with RESULT_OK and finishes the activity. Long-press selection enters a contextual
 * action mode, whose delete action resets last_used_date to zero for each checked row rather than
 * deleting the recipient.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Recipient;

public class RecipientRecentFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener, AbsListView.MultiChoiceModeListener {

	protected RecipientItemCursorAdapter mRecipientItemCursorAdapter;

	protected RecipientRecentFragmentView mRecipientFragmentView;

	/**
	 * Holds the running contextual mode, set on creation and cleared on destruction, so
	 * finishActionMode does nothing outside selection.
	 */
	protected ActionMode mActionMode;

	public static RecipientRecentFragment newInstance() {
		return new RecipientRecentFragment();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mp_action_delete:
			onActionDeleteClick();
			return true;
		case R.id.mp_action_edit:
		default:
			return false;
		}
	}

	protected void finishActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mActionMode = mode;
		getActivity().getMenuInflater().inflate(R.menu.mp_recipient_action_mode, menu);

		// The shared menu also holds an edit action, which this list takes out so that only delete
		// is offered.
		menu.removeItem(R.id.mp_action_edit);

		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = SmartPostcardContentProvider.getRecipientUri();
		// A last_used_date of 0 marks a recipient as not in the recent list, so only nonzero dates
		// are loaded, most recent first.
		return new CursorLoader(getActivity(), uri, null, "Recipient.last_used_date != ?",
				new String[] { String.valueOf(0) }, "Recipient.last_used_date DESC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRecipientFragmentView = new RecipientRecentFragmentView(getActivity(), container);
		mRecipientFragmentView.mListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mRecipientFragmentView.mListview.setMultiChoiceModeListener(this);

		mRecipientItemCursorAdapter = new RecipientItemCursorAdapter(getActivity(), null,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mRecipientFragmentView.setRecipientListviewAdapter(mRecipientItemCursorAdapter);
		mRecipientFragmentView.mListview.setOnItemClickListener(this);

		return mRecipientFragmentView.getView();
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionMode = null;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// CursorAdapter.getItem returns its cursor moved to the tapped position, so the Recipient
		// is built from that row.
		Cursor cursor = (Cursor) mRecipientItemCursorAdapter.getItem(position);

		Recipient recipient = new Recipient(cursor);

		Intent data = new Intent();
		data.putExtra(RecipientRecentActivity.RESULT_RECIPIENT, recipient);
		getActivity().setResult(Activity.RESULT_OK, data);

		getActivity().finish();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the old cursor, so the list never
		// reads a closed cursor.
		mRecipientItemCursorAdapter.swapCursor(null);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Loader id 0 is the only loader here. initLoader reconnects to an existing loader rather
		// than starting a second query.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	private void onActionDeleteClick() {
		// The array keeps every position that was ever toggled, with false for those unchecked
		// again, so each entry's value is tested before use.
		SparseBooleanArray checked = mRecipientFragmentView.mListview.getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.get(checked.keyAt(i))) {
				Recipient recipient = new Recipient((Cursor) mRecipientFragmentView.mListview
						.getItemAtPosition(checked.keyAt(i)));
				// Zero takes the recipient out of this loader's selection while the record itself
				// is only updated, not removed.
				recipient.last_used_date = 0L;
				SmartPostcardContentProvider.QueryRecipient.updateRecipient(getActivity().getContentResolver(),
						recipient);
			}
		}
		// Ends selection after all checked rows have been processed.
		finishActionMode();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mRecipientItemCursorAdapter.swapCursor(data);
	}

}
