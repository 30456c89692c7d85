/*
 * Lets the user edit a card's text. An optional starting text arrives through the arguments bundle
 * and is shown in a WriteTextFragmentView; on the accept action the field's current text goes to
 * the listener inherited from AbstractEditorFragment. Build it with newInstance so the bundle
 * exists, and let onCreateView run before onAcceptClick, because saving reads the view built
 * there.
 */
package lu.belviria.smartpostcard.features.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lu.belviria.smartpostcard.features.main.AbstractEditorFragment;
import lu.belviria.smartpostcard.features.main.SmartPostcardMainActivity;

public class WriteTextFragment extends AbstractEditorFragment<SmartPostcardMainActivity>
{
    public static final String ARGS_TEXT = "args_text";
    //----------------------------------//
    //            Attributs             //
    //----------------------------------//
    protected String               mText;
    protected WriteTextFragmentView mWriteTextFragmentView;

    //----------------------------------//
    //              Getter              //
    //----------------------------------//
    private String getArgsText()
    {
        String leText;
        try
        {
            // getArguments() is null when the fragment was built without newInstance; the catch
            // turns that into a null text instead of a crash.
            leText = getArguments().getString(ARGS_TEXT);
        }catch (NullPointerException e){
            leText = null;
        }
        return leText;
    }

    //----------------------------------//
    //          Public methods          //
    //----------------------------------//
    public static WriteTextFragment newInstance(String pText)
    {
        WriteTextFragment fragment = new WriteTextFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TEXT, pText);
        fragment.setArguments(args);
        return fragment;
    }

    //----------------------------------//
    //             Private              //
    //----------------------------------//
    private void saveText()
    {
        // Sends the text as it reads in the field at the moment of acceptance, not the starting
        // text kept in mText.
        mListener.onTextConfigured(mWriteTextFragmentView.getText());
    }

    //----------------------------------//
    //           OnLisnener             //
    //----------------------------------//
    @Override
    protected void onAcceptClick()
    {
        saveText();
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
    {
        mWriteTextFragmentView = new WriteTextFragmentView(getActivity(), pContainer);

        mText = getArgsText();
        // A null text leaves the field with whatever the layout provides.
        if (mText != null)
            mWriteTextFragmentView.setText(mText);

        return mWriteTextFragmentView.getView();
    }
}
