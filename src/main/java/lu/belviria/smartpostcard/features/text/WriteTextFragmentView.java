/*
 * Holds the text editor layout and ties a LimitedEditText to two labels that count down the
 * characters left out of 400. initView, run by every constructor, looks up the views, fills the
 * counter once from the field's current count, and registers a watcher so each edit refreshes it.
 * Because of that watcher, setText also updates the counter. getText and setText give the owning
 * fragment plain string access to the field.
 */
package lu.belviria.smartpostcard.features.text;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.melnenix.djmlibraries.ui.ViewHolder;
import be.melnenix.djmlibraries.ui.widget.LimitedEditText;

import lu.belviria.smartpostcard.R;

public class WriteTextFragmentView extends ViewHolder
{
    //----------------------------------//
    //            Attributs             //
    //----------------------------------//
    protected LimitedEditText mEditText;
    protected TextView        mRemainingsCharactersNumber;
    protected TextView        mRemainingsCharactersText;

    //----------------------------------//
    //             Private              //
    //----------------------------------//
    protected void initView()
    {
        mEditText = findViewById(R.id.mp_fragment_write_text_edit_text);
        mRemainingsCharactersNumber = findViewById(R.id.mp_fragment_write_text_charactere_remainings_number);
        mRemainingsCharactersText = findViewById(R.id.mp_fragment_write_text_charactere_remainings_text);
        // Needed because the watcher fires only on later changes, so without it the counter would
        // stay as in the layout until the first edit.
        setRemainingsCharacters(mEditText.getTotalWritedCharacters());
        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence pCharSequence, int pStart, int pCount, int pAfter)
            {

            }

            @Override
            public void onTextChanged(CharSequence pCharSequence, int pStart, int pBefore, int pCount)
            {

            }

            @Override
            public void afterTextChanged(Editable pEditable)
            {
                // Recounts after the edit is applied, using the count LimitedEditText reports
                // rather than the Editable's length.
                setRemainingsCharacters(mEditText.getTotalWritedCharacters());
            }
        });
    }

    //----------------------------------//
    //              Getters             //
    //----------------------------------//
    public String getText()
    {
        return mEditText.getText().toString();
    }

    //----------------------------------//
    //              Setters             //
    //----------------------------------//
    public void setRemainingsCharacters(int pWritedCharacteres)
    {
        // 400 is the maximum text length of a card
        mRemainingsCharactersText.setText((400 - pWritedCharacteres) > 1
                ?R.string.mp_write_text_characters_remainings
                :R.string.mp_write_text_character_remaining);

        // With 150 characters written this shows 250 next to the plural wording; with 399 written
        // the remaining 1 is not greater than 1, so the singular wording is used, as it also is
        // for 0 or a negative result.
        mRemainingsCharactersNumber.setText((400 - pWritedCharacteres) + "");
    }

    public void setText(String pText)
    {
        // Goes through the watcher, so the remaining count follows without a separate call.
        mEditText.setText(pText);
    }

    //----------------------------------//
    //             Builder              //
    //----------------------------------//
    public WriteTextFragmentView(Context pContext)
    {
        super(pContext, R.layout.mp_fragment_write_text);
        initView();
    }

    public WriteTextFragmentView(Context pContext, ViewGroup pViewGroup)
    {
        super(pContext, R.layout.mp_fragment_write_text, pViewGroup);
        initView();
    }

    public WriteTextFragmentView(View pView)
    {
        super(pView);
        initView();
    }
}
