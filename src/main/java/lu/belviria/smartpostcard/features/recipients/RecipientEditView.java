/*
 * Wraps the recipient editor layout and moves data between its ten input fields and a Recipient
 * object. setRecipient clears the form and then fills every field, getCompletedRecipient reads
 * them back into a new Recipient, and setRecipientWhitePage fills the form from a directory
 * listing, splitting its street address with a regular expression. canGetCompleteRecipient clears
 * all error markers and then marks each required field that is empty. The state field starts
 * hidden. Its visibility decides whether it is required and whether getState returns its text, and
 * setCountry(Country) shows or hides it.
 */
package lu.belviria.smartpostcard.features.recipients;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;

import be.melnenix.djmlibraries.ui.ViewHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.entity.Country;
import lu.belviria.smartpostcard.models.entity.Recipient;
import lu.belviria.smartpostcard.models.whitepages.Listing;
import lu.belviria.smartpostcard.utils.widget.FieldFormView;

public class RecipientEditView extends ViewHolder {

    protected FieldFormView mLastname;
    protected FieldFormView mFirstname;
    protected FieldFormView mExtra;
    protected FieldFormView mStreet;
    protected FieldFormView mNumber;
    protected FieldFormView mBox;
    /**
     * Hidden from construction onwards; it is only validated and read while visible.
     */
    protected FieldFormView mState;
    /**
     * Unlike the other fields this is a plain AutoCompleteTextView, so error marking for it goes
     * through the setError(EditText) overload.
     */
    protected AutoCompleteTextView mCountry;
    protected FieldFormView mZipcode;
    protected FieldFormView mCity;

    /* Constructors */

    public RecipientEditView(Context context) {
        super(context, R.layout.mp_fragment_recipient_editor);
        // initView looks the fields up in the holder's view, so it must run after the superclass
        // constructor has set that view up.
        initView();
    }

    public RecipientEditView(View view) {
        super(view);
        initView();
    }
    public RecipientEditView(Context context, ViewGroup layout) {
        super(context, R.layout.mp_fragment_recipient_editor, layout);
        initView();
    }

    /* Methods */

    public boolean canGetCompleteRecipient(){
        // Every check runs even after one fails, so all empty required fields are marked in a
        // single pass, not just the first. Trimming means a field holding only spaces counts as
        // empty.
        boolean isComplete = true;

        // Clearing first removes markers left on fields the user has filled since the last check.
        clearAllError();

        if(TextUtils.isEmpty(mFirstname.getText().toString().trim())){
            setError(mFirstname);
            isComplete = false;
        }

        if(TextUtils.isEmpty(mLastname.getText().toString().trim())){
            setError(mLastname);
            isComplete = false;
        }

        if(TextUtils.isEmpty(mStreet.getText().toString().trim())){
            setError(mStreet);
            isComplete = false;
        }

        if(TextUtils.isEmpty(mNumber.getText().toString().trim())){
            setError(mNumber);
            isComplete = false;
        }

        if(TextUtils.isEmpty(mZipcode.getText().toString().trim())){
            setError(mZipcode);
            isComplete = false;
        }

        if(TextUtils.isEmpty(mCity.getText().toString().trim())){
            setError(mCity);
            isComplete = false;
        }

        // mCountry is not a FieldFormView, so this call resolves to the setError(EditText)
        // overload.
        if(TextUtils.isEmpty(mCountry.getText().toString().trim())){
            setError(mCountry);
            isComplete = false;
        }

        // The state is required only while visible, so a hidden state field never makes the form
        // incomplete.
        if(mState.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mState.getText().toString().trim())){
            setError(mState);
            isComplete = false;
        }

        return isComplete;
    }

    /**
     * Extra and box are never validated, so they have no marker to clear.
     */
    public void clearAllError(){
        mFirstname.setError(null);
        mLastname.setError(null);
        mStreet.setError(null);
        mNumber.setError(null);
        mZipcode.setError(null);
        mCity.setError(null);
        mCountry.setError(null);
        mState.setError(null);
    }

    public void clearForm(){
        mFirstname.setText("");
        mLastname.setText("");
        mExtra.setText("");
        mStreet.setText("");
        mNumber.setText("");
        mBox.setText("");
        mZipcode.setText("");
        mCity.setText("");
        mState.setText("");
        // The country is reset to a string resource rather than to empty, so a cleared form starts
        // with that default country.
        mCountry.setText(R.string.mp_recipient_form_belgique);
    }

    public String getBox(){
        return mBox.getText().toString();
    }

    public String getCity(){
        return mCity.getText().toString();
    }

    public Recipient getCompletedRecipient(){

        Recipient result = new Recipient();

        result.first_name = getFirstname();
        result.last_name = getLastname();
        result.society = getExtra();
        result.street = getStreet();
        result.number = getNumber();
        result.box = getBox();
        // The zip is stored as raw text, so codes with letters or leading zeros survive, unlike
        // with getZipCode.
        result.zip = getZipCodeAsString();
        result.city = getCity();
        result.country = getCountry();
        // getState gives an empty string while the state field is hidden.
        result.state = getState();

        return result;
    }

    public String getCountry(){
        return mCountry.getText().toString();
    }

    /**
     * Returns the same view as getCountryView.
     */
    public AutoCompleteTextView getCountryAutoCompleteTextView(){
        return mCountry;
    }

    public AutoCompleteTextView getCountryView(){
        return mCountry;
    }

    public String getExtra(){
        return mExtra.getText().toString();
    }

    public String getFirstname(){
        return mFirstname.getText().toString();
    }

    public String getLastname(){
        return mLastname.getText().toString();
    }

    public String getNumber(){
        return mNumber.getText().toString();
    }

    public String getState(){
        // A hidden field yields "" even if it still holds text, for example text typed before the
        // country changed.
        return mState.getVisibility() == View.VISIBLE ? mState.getText().toString(): "";
    }

    public FieldFormView getStatetTextView(){
        return mState;
    }

    public String getStreet(){
        return mStreet.getText().toString();
    }

    public FieldFormView getStreetTextView(){
        return mStreet;
    }

    public int getZipCode(){
        // Empty text gives 0. Text that is not a plain integer, such as "L-1234", makes
        // Integer.parseInt throw NumberFormatException, and getZipCodeAsString avoids that.
        if(!TextUtils.isEmpty(mZipcode.getText())) {
            return Integer.parseInt(mZipcode.getText().toString());
        } else {
            return 0;
        }
    }

    public String getZipCodeAsString(){
        return mZipcode.getText().toString();
    }

    protected void initView(){
        mFirstname = (FieldFormView) findViewById(R.id.mp_fragment_recipient_editor_firstname);
        mLastname = (FieldFormView) findViewById(R.id.mp_fragment_recipient_editor_lastname);
        mExtra = (FieldFormView) findViewById(R.id.mp_fragment_recipient_editor_extra);
        mStreet = (FieldFormView) findViewById(R.id.mp_fragment_recipient_editor_street);
        mNumber = (FieldFormView) findViewById(R.id.mp_fragment_recipient_editor_number);
        mBox = (FieldFormView) findViewById(R.id.mp_fragment_recipient_editor_box);
        mState = (FieldFormView) findViewById(R.id.mp_fragment_recipient_editor_state);
        mCountry = (AutoCompleteTextView) findViewById(R.id.mp_fragment_recipient_editor_country_edit);
        mZipcode = (FieldFormView) findViewById(R.id.mp_fragment_recipient_editor_code_edit);
        mCity = (FieldFormView) findViewById(R.id.mp_fragment_recipient_editor_city_edit);

        // Hide the state
        setStateGone();
    }

    public void setBox(String box){
        mBox.setText(box);
    }

    public void setCity(String city){
        mCity.setText(city);
    }

    public void setCountry(String text){
        mCountry.setText(text);
    }

    public <T extends ListAdapter & Filterable> void setCountryAdapter(T adapter){
        mCountry.setAdapter(adapter);
    }

    public void setCountryError(){
        // Uses the country-specific message instead of the generic "not complete" text that
        // setError uses.
        mCountry.setError(getString(R.string.mp_recipient_form_invalide_country));
    }

    public void setCountryOnItemClickListener(AdapterView.OnItemClickListener listener){
        mCountry.setOnItemClickListener(listener);
    }

    public void setError(FieldFormView field){
        field.setError(getContext().getString(R.string.mp_recipient_form_field_notcomplete));
    }

    public void setExtra(String text){
        mExtra.setText(text);
    }

    public void setFirstname(String text){
        mFirstname.setText(text);
    }

    public void setLastname(String text){
        mLastname.setText(text);
    }

    public void setNumber(String text){
        mNumber.setText(text);
    }

    public void setRecipient(Recipient recipient){
        // State visibility is left unchanged, so a stored state value stays hidden unless
        // setCountry(Country) or setStateVisible is called.
        clearForm();

        setFirstname(recipient.first_name);
        setLastname(recipient.last_name);
        setExtra(recipient.society);
        setStreetname(recipient.street);
        setNumber(recipient.number);
        setBox(recipient.box);
        setZipcode(recipient.zip);
        setCity(recipient.city);
        setCountry(recipient.country);
        setState(recipient.state);
    }

    /**
     * Only the names, city, zip and street parts are set. Extra, country and state keep their
     * current values.
     */
    public void setRecipientWhitePage(Listing entry){
        setFirstname(entry.getFirstName());
        setLastname(entry.getLastName());

        setCity(entry.getCity());
        setZipcode(entry.getPostalCode());


        // Lazy group 1 takes the street name up to the first run of digits, group 2 takes the
        // number, and an optional "bte", "box" or "bus" with an optional dot is skipped before
        // group 3 takes the rest as the box. For "Rue de la Loi 16 bte 3" the groups are "Rue de
        // la Loi", "16" and "3". For "Avenue X 5" the box is "".
        String pattern = "^(.+?)[\\s,]*(\\d+)\\s*(?:(?:bte)|(?:box)|(?:bus))?\\.?\\s*(.*)$";
        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(entry.getStreetAddress());

        // An address with no digits does not match, and street, number and box then keep their
        // previous values.
        if (m.find()) {
            setStreetname(m.group(1));        // Street
            setNumber(m.group(2));            // Number
            setBox(m.group(3));               // Box
        }
    }

    public void setState(String text){
        mState.setText(text);
    }

    public void setStateGone(){
        mState.setVisibility(View.GONE);
    }

    public void setStateVisible(){
        mState.setVisibility(View.VISIBLE);
    }

    public void setStreetname(String text){
        mStreet.setText(text);
    }

    public void setZipcode(String text){
        mZipcode.setText(text);
    }

    public void setCountry(Country country){
        mCountry.setText(country.getCountry(getContext()));
        // A positive state value on the country shows the state field. Any other value hides it,
        // which also drops the field from validation and from getState.
        setStateVisible(country.state > 0);
    }

    public void setError(EditText field){
        field.setError(getContext().getString(R.string.mp_recipient_form_field_notcomplete));
    }

    public void setNumber(int text){
        // -1 means no number and leaves the field empty.
        if(text == -1) {
            mNumber.setText("");
        } else {
            mNumber.setText(String.valueOf(text));
        }
    }

    public void setStateVisible(boolean visible){
        if(visible){
            setStateVisible();
        } else {
            setStateGone();
        }
    }

    public void setZipcode(int text){
        // As with setNumber(int), -1 means no zip. Any other value is written as its decimal text.
        if(text == -1) {
            mZipcode.setText("");
        } else {
            mZipcode.setText("" + text);
        }
    }

}
