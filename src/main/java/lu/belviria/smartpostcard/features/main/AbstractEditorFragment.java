package lu.belviria.smartpostcard.features.main;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import be.melnenix.djmappbase.fragment.DoBackFragment;

import lu.belviria.smartpostcard.R;

/**
 * Base of the card editor steps (picture, text, recipients). The host activity is kept in
 * mListener while attached. Each step shows an accept item in the action bar; a tap on it calls
 * onAcceptClick, where the step hands its result to the host. Back reaches doBack through the
 * host's FragmentBaseActionBarActivity.
 */
public abstract class AbstractEditorFragment<T> extends DoBackFragment {

	protected T mListener;

	/**
	 * Called when the user accepts the step.
	 */
	protected abstract void onAcceptClick();

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mListener = (T) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The accept item and the steps' own items live in the options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mp_editor_accept, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mp_action_accept) {
			onAcceptClick();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
