/*
 * Shows the overlay list in a dialog and sends the chosen overlay back to the fragment that opened
 * it, as a file path. The list holds five overlays. A tap turns the row into its one-based asset
 * index and makes sure a copy of that asset exists in the overlays folder. It then calls the
 * target fragment's onActivityResult with the target request code, RESULT_OK and the path under
 * "overlay", and closes the dialog. A target fragment has to be set before showing, because the
 * tap handler calls it directly.
 */
package lu.belviria.smartpostcard.features.image.overlays;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import be.melnenix.djmlibraries.utils.IOutils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;

public class CardOverlaysFragment extends BottomSheetDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is inflated with a null parent because the dialog hosts it. The layout's root
        // must be a RecyclerView for the cast to hold.
        final RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.mp_bottomsheet_fragment_card_template, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The count of five must not exceed the overlayN.png files in assets/overlays, because
        // both the adapter and the copy below build names from positions 1 to 5.
        recyclerView.setAdapter(new CardOverlayAdapter(5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter passes on the tapped row view itself, so its adapter position
                // identifies the overlay: position 2 leads to overlay3.png.
                int cursor = recyclerView.getChildAdapterPosition(v);
                File overlayFile = new File(SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getOverlaysPath(), String.format(Locale.US,"overlay%d.png",cursor+1));
                // An overlay is copied from assets into the overlays folder on its first pick, and
                // later picks reuse that file. If the copy throws, the partial file is deleted and
                // the dialog closes without a result.
                if(!overlayFile.exists()) {
                    try {
                        IOutils.copyFileFromAssets(getContext(), String.format(Locale.US, "overlays/overlay%d.png",cursor + 1), overlayFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        overlayFile.delete();
                        dismiss();
                        return;
                    }
                }

                Intent intent = new Intent();
                // An absolute path lets the receiver open the file without knowing where the
                // overlays folder is.
                intent.putExtra("overlay",overlayFile.getAbsolutePath());
                getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,intent);
                dismiss();
            }
        }));

        // The list makes up the whole content of an AlertDialog built on the host activity.
        return new AlertDialog.Builder(getActivity()).setView(recyclerView).create();
    }

}
