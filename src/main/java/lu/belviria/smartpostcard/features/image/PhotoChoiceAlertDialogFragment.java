package lu.belviria.smartpostcard.features.image;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import lu.belviria.smartpostcard.R;

/**
 * Alert Dialog Fragment with list of choice for the user to get a picture
 *
 */
public class PhotoChoiceAlertDialogFragment extends DialogFragment {

    private IPhotoChooseMenuListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is set only when the target fragment implements IPhotoChooseMenuListener.
        // Otherwise it stays null and item clicks do nothing.
        if (getTargetFragment() instanceof PhotoChoiceAlertDialogFragment.IPhotoChooseMenuListener) {
            mListener = (PhotoChoiceAlertDialogFragment.IPhotoChooseMenuListener) getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The order of these items is the order the click switch relies on: index 0 is the picture
        // chooser and index 1 is the Facebook gallery.
        String[] menuItems = {getString(R.string.mp_image_editor_choose_picture), getString(R.string.mp_image_facebook_gallery_title)} ;


        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.mp_image_editor_choose_picture)
                .setItems(menuItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // This returns when no target listener was found in onCreate, so the
                        // dialog just closes.
                        if (mListener == null) return;
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {

                            // This must match menuItems[0].
                            case 0:
                                mListener.onMenuChooseClick();
                                break;

                            // This must match menuItems[1].
                            case 1:
                                mListener.onMenuFacebookClick();
                                break;
                        }
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The target fragment implements this to receive the menu choice.
     */
    public interface IPhotoChooseMenuListener {
        public void onMenuChooseClick();
        public void onMenuFacebookClick();
    }
}
