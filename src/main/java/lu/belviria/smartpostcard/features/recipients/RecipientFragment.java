/*
 * Lists the recipients linked to the current card in a multi-choice list fed by a CursorLoader,
 * and runs adding and editing through the recipient editor activity. onActivityResult handles what
 * the editor sends back: it inserts or updates the recipient through the content provider and
 * links it to the card. Checking items starts an action mode. Its edit action shows only while
 * exactly one item is checked, and its delete action removes the card links of the checked rows.
 * On first creation a card with no recipient opens the editor at once, and cancelling that editor
 * while the card is still empty leaves the screen.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import be.melnenix.support.v4.widget.ModalListView;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;
import lu.belviria.smartpostcard.features.main.AbstractEditorFragment;
import lu.belviria.smartpostcard.features.main.SmartPostcardMainActivity;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Recipient;

public class RecipientFragment extends AbstractEditorFragment<SmartPostcardMainActivity> implements LoaderManager.LoaderCallbacks<Cursor>, ModalListView.MultiChoiceModeListener {

    /* Properties */
    protected ActionMode mActionMode;
    // View
    protected RecipientFragmentView mRecipientFragmentView;
    // Adapters
    protected RecipientItemCursorAdapter mRecipientItemCursorAdapter;

    /* Constructors */

    public static RecipientFragment newInstance(){
        return new RecipientFragment();
    }

    private void onAddRecipientClick() {
        SmartPostcardActivityStarter.startRecipientEditActivityForResult(this);
    }

    private void showErrorContactAlreadyExist() {
        Toast.makeText(getActivity(), getString(R.string.mp_recipient_error_already_added), Toast.LENGTH_SHORT).show();
    }

    private void startEditRecipientActivity(Recipient recipient) {
        SmartPostcardActivityStarter.startRecipientEditActivityForResult(this, recipient);
    }

    /* Methods */

    protected void finishActionMode() {
        if(mActionMode != null){
            mActionMode.finish();
        }
    }

    @Override
    protected void onAcceptClick() {
        // Only notifies the listener; recipient links are already stored as each editor result
        // arrives.
        mListener.onRecipientsAdded();
    }

    public void onActionDeleteClick(){
        SparseBooleanArray checkedItemPositions = mRecipientFragmentView.mListview.getCheckedItemPositions();
        // The array can hold false entries for positions that were unchecked, so each value is
        // tested before its key is used.
        for(int i = 0; i < checkedItemPositions.size(); i++){
            // Each checked row's cursor is turned into a Recipient, and only its relation to the
            // card is deleted here, not the recipient row.
            if(checkedItemPositions.get(checkedItemPositions.keyAt(i))){

                // Delete the relation
                SmartPostcardContentProvider.QueryRelCardDest.deleteRelRecipientCard(getActivity().getContentResolver(), new Recipient((Cursor) mRecipientFragmentView.mListview.getItemAtPosition(checkedItemPositions.keyAt(i))), mListener.getCard());
            }
        }

        // Ending the action mode after deleting also hides the contextual menu.
        finishActionMode();
    }

    public void onActionEditClick(){
        SparseBooleanArray checkedItemPositions = mRecipientFragmentView.mListview.getCheckedItemPositions();

        // The array can also hold unchecked positions, with value false, so the checked one is
        // looked up.
        int checked = checkedItemPositions.indexOfValue(true);
        // Only the first checked item is edited. onPrepareActionMode hides this action unless
        // exactly one item is checked.
        if(checked >= 0 ){
            startEditRecipientActivity(new Recipient((Cursor) mRecipientFragmentView.mListview.getItemAtPosition(checkedItemPositions.keyAt(checked))));
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()){
            case R.id.mp_action_edit:
                onActionEditClick();
                return true;
            case R.id.mp_action_delete:
                onActionDeleteClick();
                return true;
        }

        // Unknown items return false so other handlers can take them.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // savedInstanceState is null only on a fresh creation, so recreating the fragment, for
        // example on rotation, does not reopen the editor.
        if(savedInstanceState == null && !SmartPostcardContentProvider.QueryRelCardDest.cardHasRecipient(getActivity().getContentResolver(), mListener.getCard()._id)){
            onAddRecipientClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RecipientEditActivity.REQUEST_RECIPIENT:
                    // The "data_recipient" and "data_modified" keys must match what the editor
                    // activity puts in its result.
                    Recipient newRecipient = (Recipient) data.getParcelableExtra("data_recipient");

                    newRecipient.last_used_date = System.currentTimeMillis();

                    // An _id of -1 marks a recipient not yet stored. The id returned by
                    // addRecipient is written back so the relation check and link below use the
                    // real row.
                    if(newRecipient._id == -1){
                        newRecipient._id = SmartPostcardContentProvider.QueryRecipient.addRecipient(getActivity().getContentResolver(), newRecipient);
                    } else {
                        SmartPostcardContentProvider.QueryRecipient.updateRecipient(getActivity().getContentResolver(), newRecipient);
                    }

                    // Linking the same recipient twice is refused with a toast.
                    if(SmartPostcardContentProvider.QueryRelCardDest.isRelAlreadyExist(getActivity().getContentResolver(), mListener.getCard()._id, newRecipient._id)){
                        showErrorContactAlreadyExist();
                    } else {
                        SmartPostcardContentProvider.QueryRelCardDest.addRelRecipientToCard(getActivity().getContentResolver(), mListener.getCard(), newRecipient);
                    }
                    break;
                case RecipientEditActivity.REQUEST_EDIT_RECIPIENT:
                    Recipient recipient = (Recipient) data.getParcelableExtra("data_recipient");

                    recipient.last_used_date = System.currentTimeMillis();

                    // Only the recipient row is updated; its card links are not touched.
                    SmartPostcardContentProvider.QueryRecipient.updateRecipient(getActivity().getContentResolver(), recipient);
                    break;
                case RecipientEditActivity.REQUEST_EDIT_FOR_NEW_RECIPIENT:
                    Recipient copyOfRecipient = (Recipient) data.getParcelableExtra("data_recipient");
                    boolean isAlreadyModified = data.getBooleanExtra("data_modified", false);

                    // When the editor reports no change (the default is false), nothing is
                    // written.
                    if(isAlreadyModified){

                        // Order matters: unlink the original, reset _id to -1 so it is inserted as
                        // a new row, then link that copy. The card then points at the edited copy,
                        // and the original row is not deleted here.
                        SmartPostcardContentProvider.QueryRelCardDest.deleteRelRecipientCard(getActivity().getContentResolver(), copyOfRecipient, mListener.getCard());

                        copyOfRecipient._id = -1;
                        copyOfRecipient.last_used_date = System.currentTimeMillis();

                        copyOfRecipient._id = SmartPostcardContentProvider.QueryRecipient.addRecipient(getActivity().getContentResolver(), copyOfRecipient);

                        SmartPostcardContentProvider.QueryRelCardDest.addRelRecipientToCard(getActivity().getContentResolver(), mListener.getCard(), copyOfRecipient);

                    }
                    break;
            }
        } else if(resultCode == Activity.RESULT_CANCELED){

            if(requestCode == RecipientEditActivity.REQUEST_RECIPIENT){

                // Cancelling the first add on a card that still has no recipient leaves the screen
                // instead of showing an empty list.
                if(!SmartPostcardContentProvider.QueryRelCardDest.cardHasRecipient(getActivity().getContentResolver(), mListener.getCard()._id)) {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Kept so finishActionMode and onDestroy can end the mode later.
        mActionMode = actionMode;

        // Inflate our menu from a resource file
        getActivity().getMenuInflater().inflate(R.menu.mp_recipient_action_mode, menu);

        // Return true so that the action mode is shown
        return true;
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(final int id, final Bundle data) {
        // The URI is scoped to the card's id, and the "Recipient.*" projection gives rows that the
        // Recipient(Cursor) constructor reads in the edit and delete actions.
        Uri uri = SmartPostcardContentProvider.getRecipientOfCardUri(mListener.getCard()._id);
        return new android.support.v4.content.CursorLoader(getActivity(), uri, new String[]{"Recipient.*"}, null, null, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mp_add_recipient, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Init the view
        mRecipientFragmentView = new RecipientFragmentView(getActivity(), container);

        // Multiple choice with this fragment as listener drives the action mode callbacks below.
        mRecipientFragmentView.mListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mRecipientFragmentView.mListview.setMultiChoiceModeListener(this);

        // Init the adapter
        mRecipientItemCursorAdapter = new RecipientItemCursorAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // Set the listview adapter
        mRecipientFragmentView.setRecipientListviewAdapter(mRecipientItemCursorAdapter);

        return mRecipientFragmentView.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends a still-open action mode so it does not outlive the fragment.
        if(mActionMode != null){
            mActionMode.finish();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        mActionMode = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {

        // Edit visibility only changes when the count crosses 1, so invalidation is skipped above
        // 2. Going from 1 to 2 or from 2 to 1 refreshes the menu, while going from 3 to 4 does not
        // need to.
        if(mRecipientFragmentView.mListview.getCheckedItemCount() <= 2){
            actionMode.invalidate();
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        mRecipientItemCursorAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.mp_action_add_recipient){
            onAddRecipientClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

        if(mRecipientFragmentView.mListview.getCheckedItemCount() == 1) {
            menu.findItem(R.id.mp_action_edit).setVisible(true);
        } else {
            menu.findItem(R.id.mp_action_edit).setVisible(false);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loader id 0. initLoader reuses an existing loader with this id, so calling it on each
        // start does not restart the query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor, which the loader owns.
        mRecipientItemCursorAdapter.swapCursor(data);
    }

}
