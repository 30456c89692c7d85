/*
 * Shows an alert built from the title and message stored by newInstance, with OK and Cancel
 * buttons. Each button looks up the host activity when it is tapped and calls doPositiveClick or
 * doNegativeClick, but only if that activity implements the callbacks interface. Otherwise the tap
 * just closes the dialog.
 */
package be.melnenix.djmlibraries.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Alert with a title (optional), a message and OK / Cancel buttons. The buttons are reported to
 * the host activity when it implements {@link AlertDiaglogFragmentCallbacks}.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String ARG_ALERT_TITLE = "alert_dialog_fragment_title";
    private static final String ARG_ALERT_MESSAGE = "alert_dialog_fragment_message";

    public interface AlertDiaglogFragmentCallbacks {
        void doPositiveClick();

        void doNegativeClick();
    }

    /**
     * The texts travel in the arguments bundle, which the fragment keeps when it is recreated, so
     * onCreateDialog can rebuild the same alert.
     */
    public static AlertDialogFragment newInstance(String title, String message) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_ALERT_TITLE, title);
        args.putString(ARG_ALERT_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    private AlertDiaglogFragmentCallbacks getCallbacks() {
        // A null activity fails instanceof, so this also yields null when the fragment is
        // detached.
        return (getActivity() instanceof AlertDiaglogFragmentCallbacks) ? (AlertDiaglogFragmentCallbacks) getActivity() : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Without arguments the alert has neither title nor message, only the two buttons.
        if (args != null) {
            final String title = args.getString(ARG_ALERT_TITLE);
            if (title != null) {
                builder.setTitle(title);
            }
            // The message is passed even when null, unlike the title, which is skipped when null.
            builder.setMessage(args.getString(ARG_ALERT_MESSAGE));
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callbacks are fetched at tap time rather than cached, so a host activity
                // recreated while the dialog was open still receives the result.
                final AlertDiaglogFragmentCallbacks callbacks = getCallbacks();
                if (callbacks != null) {
                    callbacks.doPositiveClick();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AlertDiaglogFragmentCallbacks callbacks = getCallbacks();
                if (callbacks != null) {
                    callbacks.doNegativeClick();
                }
            }
        });
        return builder.create();
    }
}
