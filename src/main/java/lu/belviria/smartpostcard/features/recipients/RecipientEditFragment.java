/*
 * Edits one recipient's name, extra line and postal address, and hands it back to the hosting
 * activity as a result. onCreate picks the working recipient from saved state, from the argument
 * recipient being edited, or as a new one with id -1 and country LU, and builds a country
 * autocomplete adapter. onCreateView builds the form, wires the country field and installs a
 * custom action bar with done and import actions. Imports from contacts, recent recipients or
 * white pages arrive through onActivityResult, and street-only contact addresses go through a
 * PostalResolverTask whose callbacks fill the fields. doneAction validates, sets the id and a
 * modified flag, then finishes the activity.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.recipients.whitepages.RecipientFinderActivity;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Country;
import lu.belviria.smartpostcard.models.entity.Recipient;
import lu.belviria.smartpostcard.models.whitepages.Listing;
import lu.belviria.smartpostcard.utils.PostalAddress;
import lu.belviria.smartpostcard.utils.PostalResolverTask;

public class RecipientEditFragment extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PostalResolverTask.PostalTaskListener {
    /**
     * Argument and saved-state key for the recipient being edited; a non-null value puts the
     * screen in edit mode, which hides import and enables the modified flag.
     */
    public static final String KEY_EDIT_RECIPIENT = "key_edit_recipient";
    /**
     * Saved-state key for the working recipient shown in the form.
     */
    public static final String KEY_RECIPIENT = "key_recipient";
    public static final int PICK_CONTACT = 88;
    /**
     * Request code for READ_CONTACTS, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * Dismissed in onPause and shown again in onResume whenever it is set.
     */
    protected AlertDialog mAlertDialog;
    protected SimpleCursorAdapter mCountryAdapter;
    /**
     * Original recipient passed as argument, or null when creating; in onCreate it becomes the
     * same instance as mRecipient.
     */
    protected Recipient mEditRecipient;
    protected View mImportActionView;
    protected PopupMenu mPopupMenu;
    /**
     * Kept so onStop can cancel an address resolution that is still running.
     */
    PostalResolverTask mPostalResolveTask;
    /**
     * Working recipient: its _id and country drive the initial form and doneAction, and an _id of
     * -1 marks one not yet stored.
     */
    protected Recipient mRecipient;
    protected RecipientEditView mRecipientEditorView;
    /**
     * Listens on the country field and detaches itself while it changes the form, so its own edits
     * do not call it again.
     */
    protected TextWatcher mTextWatcher;

    private boolean isNetworkAvailable() {
        // Counts any active network as available, without checking that it is connected; only used
        // to decide whether to try address resolution.
        return ((ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    public static RecipientEditFragment newInstance() {
        return new RecipientEditFragment();
    }

    /**
     * Suggestion de reponse à partir des donnée de contact
     */
    private void pickContact(Uri contactData) {
        // Reads the picked contact in four queries: the contact row for its id and display name,
        // then the contact's structured name, organization and postal rows from the Data table,
        // each matched by that id and a MIME type.
        Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);
        // Fetch the row
        String contactId;
        String contactLastName;
        String contactFirstName;
        String contactOrganisation;
        String contactDisplayName;
        // If the picked URI yields no row, nothing is imported and the form is left as it is.
        if (cursor.moveToFirst()) {
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            contactDisplayName = cursor.getString(cursor
                    .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
        } else {
            return;
        }
        cursor.close();

        contactFirstName = null;
        contactLastName = null;
        cursor = getActivity().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID
                        + " = ? AND "
                        + ContactsContract.Data.MIMETYPE
                        + " = ?",
                new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        // When there are several name rows, the first one after sorting by given name is used.
        if (cursor.moveToFirst()) {
            contactFirstName = cursor
                    .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
            contactLastName = cursor
                    .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

        }
        cursor.close();

        cursor = getActivity().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID
                        + " = ? AND "
                        + ContactsContract.Data.MIMETYPE
                        + " = ?",
                new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},
                ContactsContract.CommonDataKinds.Organization.COMPANY);
        if (cursor.moveToFirst()) {
            contactOrganisation = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
        } else {
            // An empty organization is passed on when the contact has none.
            contactOrganisation = "";
        }
        cursor.close();


        cursor = getActivity().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.CONTACT_ID
                        + " = ? AND "
                        + ContactsContract.Data.MIMETYPE
                        + " = ?",
                new String[]{contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
                null);
        final List<PostalAddress> postalAddresses = new ArrayList<>();
        // Each postal row becomes one PostalAddress in query order, and the choice dialog lists
        // them in that order.
        while (cursor.moveToNext()) {
            postalAddresses.add(new PostalAddress(cursor));
        }

        cursor.close();

        // Fallback when there is no structured name: the first whitespace-separated word becomes
        // the first name and the rest, leading space included, the last name; "Anna Maria Weber"
        // gives "Anna" and " Maria Weber".
        if (contactFirstName == null && contactLastName == null && contactDisplayName != null && contactDisplayName.length() > 0) {
            String[] parts = contactDisplayName.split("\\s");

            contactFirstName = parts[0];
            contactLastName = contactDisplayName.substring(parts[0].length());
        }


        // The form is cleared first so fields from an earlier import do not mix with this contact;
        // with no postal row, the address fields stay empty.
        mRecipientEditorView.clearForm();
        mRecipientEditorView.setFirstname(contactFirstName);
        mRecipientEditorView.setLastname(contactLastName);
        mRecipientEditorView.setExtra(contactOrganisation);
        // Several addresses open a choice dialog and only the tapped one is applied; a single
        // address is applied directly.
        if (postalAddresses.size() > 1) {
            CharSequence[] items = new CharSequence[postalAddresses.size()];
            int idx = 0;
            for (PostalAddress address : postalAddresses) {
                items[idx] = address.toString();
                idx++;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.mp_recipient_popup_choose_address_title));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    setPostalAddress(postalAddresses.get(item));
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (postalAddresses.size() == 1) {
            setPostalAddress(postalAddresses.get(0));
        }
    }

    private void setCountry(Country country) {
        mRecipientEditorView.setCountry(country);
        // After a country is chosen, focus moves to the state field when the country has states
        // (state > 0) and no state is filled in yet, and to the street otherwise.
        if (country.state > 0 && mRecipientEditorView.getState().isEmpty()) {
            mRecipientEditorView.getStatetTextView().requestFocus();
        } else {
            mRecipientEditorView.getStreetTextView().requestFocus();
        }
    }


    private void setPostalAddress(PostalAddress address) {
        // A structured address fills the fields directly. One that reports only a street line goes
        // to PostalResolverTask, which answers through onResolvedAddress or
        // onAddressErrorResolved.
        if (!address.isOnlyStreetAddress()) {
            mRecipientEditorView.setStreetname(address.getStreet());
            mRecipientEditorView.setNumber(address.getNumber());
            mRecipientEditorView.setBox(address.getBox());
            mRecipientEditorView.setZipcode(address.getZipcode());
            mRecipientEditorView.setCity(address.getCity());
            mRecipientEditorView.setCountry(address.getCountry());
            mRecipientEditorView.setState(address.getState());

        } else {
            if (isNetworkAvailable()) {

                mPostalResolveTask = new PostalResolverTask(getActivity(), this);
                mPostalResolveTask.execute(address);
            } else {
                // Offline, the error path runs at once and puts the whole address text into the
                // street field.
                onAddressErrorResolved(address);
            }

        }
    }

    @Deprecated
    private void showToastErrorForEmptyField(int RId) {
        // Looks up the field label and shows the not-complete toast; only canDone uses it.
        showToastErrorForEmptyField(getString(RId));
    }

    private void startPickContact() {
        // Without READ_CONTACTS, the permission is requested and the picker is launched from
        // onRequestPermissionsResult once it is granted; a denial launches nothing.
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_CODE_PERMISSION);
        } else {
            pickContact();
        }
    }

    @Deprecated
    public boolean canDone(Recipient recipient) {
        // Checks six required fields in order and shows a toast for each empty one, so several
        // toasts can queue. Returns false if any field is empty; doneAction relies on
        // canGetCompleteRecipient instead.
        boolean isOk = true;
        if (TextUtils.isEmpty(recipient.first_name.trim())) {
            showToastErrorForEmptyField(R.string.mp_recipient_form_firstname);
            isOk = false;
        }
        if (TextUtils.isEmpty(recipient.last_name.trim())) {
            showToastErrorForEmptyField(R.string.mp_recipient_form_lastname);
            isOk = false;
        }
        if (TextUtils.isEmpty(recipient.street.trim())) {
            showToastErrorForEmptyField(R.string.mp_recipient_form_street);
            isOk = false;
        }
        if (TextUtils.isEmpty(recipient.number.trim())) {
            showToastErrorForEmptyField(R.string.mp_recipient_form_number);
            isOk = false;
        }
        if (TextUtils.isEmpty(recipient.zip.trim())) {
            showToastErrorForEmptyField(R.string.mp_recipient_form_zipcode);
            isOk = false;
        }
        if (TextUtils.isEmpty(recipient.city.trim())) {
            showToastErrorForEmptyField(R.string.mp_recipient_form_city);
            isOk = false;
        }
        return isOk;
    }

    public void doneAction() {
        // The form is read before validation; when canGetCompleteRecipient fails, the method
        // returns without a result and the screen stays open.
        Recipient recipient = mRecipientEditorView.getCompletedRecipient();
        if (!mRecipientEditorView.canGetCompleteRecipient()) {
            return;
        }

        //On vérifie si le pays existe belle et bien dans la base de donée
        if (!SmartPostcardContentProvider.QueryCountry.isCountryExist(getActivity().getContentResolver(), mRecipientEditorView.getCountry())) {
            mRecipientEditorView.setCountryError();
            return;
        } else {
            Country country = SmartPostcardContentProvider.QueryCountry.getFirstCountry(getActivity().getContentResolver(), mRecipientEditorView.getCountry());
            recipient.country = country.iso;
        }

        boolean modified = false;

        // Editing: the result keeps the original id and is flagged modified only when equals finds
        // it differs from the original.
        if (mEditRecipient != null) {
            mRecipient._id = mEditRecipient._id;
            recipient._id = mRecipient._id;
            if (!mEditRecipient.equals(recipient)) {
                modified = true;
            }
        }

        // New or imported: a recipient taken from the recent list keeps its stored id while
        // unchanged, but any edit resets the id to -1 so it counts as new. For example, id 7 with
        // a changed city returns id -1 and modified false.
        recipient._id = mRecipient._id;
        if (mEditRecipient == null && recipient._id != -1 && !recipient.equals(mRecipient)) {
            recipient._id = -1;
        }

        // The caller reads DATA_RECIPIENT and DATA_MODIFIED from this intent.
        Intent data = new Intent();
        data.putExtra(RecipientEditActivity.DATA_RECIPIENT, recipient);
        data.putExtra(RecipientEditActivity.DATA_MODIFIED, modified);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Recupère le recipient en question
     */
    public Recipient getArgRecipient() {
        // Returns null when the fragment was built with newInstance() and so has no arguments.
        Recipient argRecipient = null;
        if (getArguments() != null) {
            argRecipient = getArguments().getParcelable(KEY_EDIT_RECIPIENT);
        }
        return argRecipient;
    }

    public void importAction() {
        // Uses the popup menu when onCreateView built one, and otherwise falls back to the context
        // menu registered on the import button.
        if (mPopupMenu != null)
            mPopupMenu.show();
        else
            getActivity().openContextMenu(mImportActionView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and searches are ignored, so the form stays untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_CONTACT:
                    Uri contactData = data.getData();
                    pickContact(contactData);
                    break;

                // Résultat des pages blanches
                case RecipientFinderActivity.REQUEST_CODE_FIND:
                    // Both finder screens return their pick under the "result_recipient" extra: a
                    // Listing here and a Recipient below.
                    Listing listing = data.getParcelableExtra("result_recipient");
                    mRecipientEditorView.setRecipientWhitePage(listing);
                    break;

                // Résultat des destinataires récents
                case RecipientRecentActivity.REQUEST_CODE_RECENT:
                    Recipient recent = data.getParcelableExtra("result_recipient");
                    // setRecipient replaces the working recipient, so doneAction later keeps the
                    // recent recipient's id unless the form is changed.
                    setRecipient(recent);
                    break;
            }
        }
    }

    /**
     * Adresse par défaut quand la résolution échoue
     */
    @Override
    public void onAddressErrorResolved(PostalAddress address) {
        //On donne par défaut l'adresse reçu
        mRecipientEditorView.setStreetname(address.toString());
        //On toaste pour pouvoir prévenir
        Toast.makeText(getActivity(), R.string.mp_recipient_edit_import_error, Toast.LENGTH_SHORT).show();

    }

    public void onClick(View v) {
        // Both the done and import buttons of the custom action bar view route here.
        switch (v.getId()) {
            case R.id.action_done:
                doneAction();
                break;

            case R.id.action_import:
                importAction();
                break;
        }
    }

    /**
     * Gère les actions du menu associé à la sous-barre d'action
     */
    public boolean onContextItemSelected(MenuItem item) {
        // The context-menu fallback shares the popup's item handling; items that handler returns
        // false for go on to the default processing.
        if (!onMenuItemClick(item)) {
            return super.onContextItemSelected(item);
        } else {
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A non-null saved state has already restored both recipients, so the defaults are created
        // only on a fresh start.
        if (onRestoreInstanceState(savedInstanceState) == null) {
            mRecipient = new Recipient();
            mRecipient._id = -1;
            mRecipient.country = "LU";
            mEditRecipient = getArgRecipient();
            if (mEditRecipient != null) {
                // From here, mRecipient and mEditRecipient point to the same object.
                mRecipient = mEditRecipient;
            }
        }

        // The display column follows the configured language: code "FR" selects column "name_fr".
        // The filter queries countries by the typed text, and the converter writes the chosen
        // row's localized name into the field.
        mCountryAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_expandable_list_item_1,
                SmartPostcardContentProvider.QueryCountry.getAllCountry(getActivity().getContentResolver()),
                new String[]{"name_" + SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguageCode().toLowerCase()},
                new int[]{android.R.id.text1});

        mCountryAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return SmartPostcardContentProvider.QueryCountry.getCountry(getActivity().getContentResolver(), constraint.toString());
            }
        });

        mCountryAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndex("name_" + SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguageCode().toLowerCase()));
            }
        });
    }

    /**
     * Si l'import classique n'a pas fonctionné, on revien au menu objet
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.mp_import_popup, menu);
        menu.setHeaderTitle(R.string.mp_recipient_edit_import);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecipientEditorView = new RecipientEditView(getActivity(), container);
        mTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Removing the watcher first stops the text changes made by setCountry from
                // re-entering this handler; it is added back at the end.
                mRecipientEditorView.getCountryAutoCompleteTextView().removeTextChangedListener(mTextWatcher);

                mRecipientEditorView.clearAllError();
                // Clearing the country hides the state field. Otherwise, a single remaining match
                // whose French, Dutch or English name equals the text, ignoring case, is selected
                // as if it had been tapped.
                if (TextUtils.isEmpty(s.toString())) {
                    mRecipientEditorView.setStateGone();
                    mRecipientEditorView.getCountryAutoCompleteTextView().requestFocus();
                } else if (mCountryAdapter.getCount() == 1) {
                    Cursor cursor = ((Cursor) mCountryAdapter.getItem(0));
                    Country country = new Country(cursor);
                    if (country.name_fr.equalsIgnoreCase(s.toString()) || country.name_nl.equalsIgnoreCase(s.toString()) || country.name_en.equalsIgnoreCase(s.toString())) {
                        setCountry(country);
                    }
                }
                mRecipientEditorView.getCountryAutoCompleteTextView().addTextChangedListener(mTextWatcher);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        mRecipientEditorView.getCountryAutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped suggestion is applied with the watcher detached, so the converted name
                // written into the field does not trigger the auto-match again.
                Cursor cursor = ((Cursor) mCountryAdapter.getItem(position));
                if (cursor == null) {
                    return;
                }
                Country country = new Country(cursor);
                mRecipientEditorView.getCountryAutoCompleteTextView().removeTextChangedListener(mTextWatcher);
                setCountry(country);
                mRecipientEditorView.getCountryAutoCompleteTextView().addTextChangedListener(mTextWatcher);
            }
        });


        mRecipientEditorView.getCountryAutoCompleteTextView().addTextChangedListener(mTextWatcher);
        mRecipientEditorView.setCountryAdapter(mCountryAdapter);
        // Inflated against a throwaway LinearLayout only for layout parameters, since the view
        // goes into the action bar and not into this fragment's container.
        View actionBarView = inflater.inflate(R.layout.mp_actionbar_edit_recipient, new LinearLayout(getActivity()), false);
        mImportActionView = actionBarView.findViewById(R.id.action_import);

        // Import is hidden when an existing recipient is edited, and its click listener is set
        // only for new ones.
        if (mEditRecipient != null) {
            mImportActionView.setVisibility(View.INVISIBLE);
        } else {
            mImportActionView.setOnClickListener(this);

        }

        try {


            // If PopupMenu cannot be loaded at runtime, the NoClassDefFoundError is caught and the
            // import button gets a context menu with the same items instead.
            mPopupMenu = new PopupMenu(getActivity(), mImportActionView);
            mPopupMenu.getMenuInflater().inflate(R.menu.mp_import_popup, mPopupMenu.getMenu());

            // The recent-recipients entry is hidden when no recipients are stored.
            if (!SmartPostcardContentProvider.QueryRecipient.hasRecipient(getActivity().getContentResolver())) {
                mPopupMenu.getMenu().findItem(R.id.mp_import_popup_recently).setVisible(false);
            }

            mPopupMenu.setOnMenuItemClickListener(this);
        } catch (NoClassDefFoundError e) {
            registerForContextMenu(mImportActionView);
        }
        actionBarView.findViewById(R.id.action_done).setOnClickListener(this);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(actionBarView);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // A fresh start fills the form from the working recipient and its country. After
        // recreation, only the state field's visibility is set from the saved country code.
        if (savedInstanceState == null) {
            mRecipientEditorView.setRecipient(mRecipient);
            mRecipientEditorView.setCountry(SmartPostcardContentProvider.QueryCountry.getCountryByCode(getActivity().getContentResolver(), mRecipient.country));
        } else {
            Country country = SmartPostcardContentProvider.QueryCountry.getCountryByCode(getActivity().getContentResolver(), mRecipient.country);
            mRecipientEditorView.setStateVisible(country.state > 0);
        }
        return mRecipientEditorView.getView();
    }

    /**
     * Gestion des clics dans les menus contextuel
     */
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.mp_import_popup_address_book:
                startPickContact();
                break;
            case R.id.mp_import_popup_recently:
                SmartPostcardActivityStarter.startRecipientRecipientRecentActivityForResult(this);
                break;
        }
        // The false return makes onContextItemSelected also call the superclass handler for these
        // items.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, which matches the single permission requested in
        // startPickContact.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickContact();
        }
    }

    @Override
    public void onResolvedAddress(PostalAddress address) {
        // Resolver success: fills every address field from the resolved address, as for a
        // structured contact address.
        mRecipientEditorView.setStreetname(address.getStreet());
        mRecipientEditorView.setNumber(address.getNumber());
        mRecipientEditorView.setBox(address.getBox());
        mRecipientEditorView.setZipcode(address.getZipcode());
        mRecipientEditorView.setCity(address.getCity());
        mRecipientEditorView.setCountry(address.getCountry());
        mRecipientEditorView.setState(address.getState());
    }

    public Bundle onRestoreInstanceState(Bundle inState) {
        // Called from onCreate, not by the framework; returning the bundle lets onCreate tell a
        // fresh start (null) from a recreation.
        if (inState != null) {
            mRecipient = inState.getParcelable(KEY_RECIPIENT);
            mEditRecipient = inState.getParcelable(KEY_EDIT_RECIPIENT);
        }
        return inState;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both recipients are saved so that edit mode and the id handling in doneAction survive
        // recreation.
        outState.putParcelable(KEY_RECIPIENT, mRecipient);
        outState.putParcelable(KEY_EDIT_RECIPIENT, mEditRecipient);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any address resolution still running when the fragment stops.
        if (mPostalResolveTask != null) {
            mPostalResolveTask.cancel(true);
        }
    }

    public void setRecipient(Recipient recipient) {
        // The form is filled before the country default is applied. An empty country becomes LU on
        // the recipient itself and hides the state field; otherwise the country row is looked up
        // by code and shown.
        mRecipient = recipient;
        mRecipientEditorView.setRecipient(recipient);
        if (TextUtils.isEmpty(recipient.country)) {
            recipient.country = "LU";
            mRecipientEditorView.setStateVisible(false);
        } else {
            Country country = SmartPostcardContentProvider.QueryCountry.getCountryByCode(getActivity().getContentResolver(), mRecipient.country);
            mRecipientEditorView.setCountry(country);
        }
    }

    public static RecipientEditFragment newInstance(Recipient recipient) {
        RecipientEditFragment recipientEditFragment = new RecipientEditFragment();
        Bundle args = new Bundle();
        // Stored under KEY_EDIT_RECIPIENT, where getArgRecipient reads it in onCreate to enter
        // edit mode.
        args.putParcelable(KEY_EDIT_RECIPIENT, recipient);
        recipientEditFragment.setArguments(args);

        return recipientEditFragment;
    }

    @Deprecated
    private void showToastErrorForEmptyField(String field) {
        // Inserts the field label into the not-complete message format.
        Toast.makeText(getActivity(), String.format(getString(R.string.mp_recipient_form_notcomplete), field), Toast.LENGTH_SHORT).show();
    }

    private void pickContact() {
        // Launches the contact picker through the shared activity starter.
        SmartPostcardActivityStarter.startPickContact(this);
    }

}
