/*
 * Builds a spinning progress dialog from the optional title and message stored by newInstance. The
 * constructor makes the fragment non-cancelable, and onCreateDialog also blocks touches outside
 * the dialog. The dialog must therefore be dismissed by code.
 */
package be.melnenix.djmlibraries.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress dialog that the user cannot cancel. Title and message are optional.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String ARG_PROGRESS_TITLE = "progress_dialog_fragment_title";
    private static final String ARG_PROGRESS_MESSAGE = "progress_dialog_fragment_message";

    public ProgressDialogFragment() {
        // Set in the no-argument constructor, which is also used when the fragment is recreated,
        // so a restored dialog stays non-cancelable too.
        setCancelable(false);
    }

    public static ProgressDialogFragment newInstance(String title, String message) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PROGRESS_TITLE, title);
        args.putString(ARG_PROGRESS_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Blocks dismissal by a tap outside the dialog, which the fragment's cancelable flag does
        // not cover here.
        dialog.setCanceledOnTouchOutside(false);
        if (args != null) {
            final String title = args.getString(ARG_PROGRESS_TITLE);
            final String message = args.getString(ARG_PROGRESS_MESSAGE);
            // Title and message are each applied only when present, so a null leaves that part
            // blank.
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
        }
        return dialog;
    }
}
