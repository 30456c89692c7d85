/*
 * Shows card templates in a dialog and returns the chosen one to the fragment that opened it. On a
 * fresh start, onCreateDialog parses cardTemplates.json from assets with Gson and turns each
 * template's editor views into a LayoutModel made of rectangles. After recreation, the array saved
 * by onSaveInstanceState is restored instead. A tap passes the LayoutModel at the row's position
 * to the target fragment's onActivityResult under "layoutmodel" with RESULT_OK, then closes the
 * dialog.
 */
package lu.belviria.smartpostcard.features.image.templates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import be.seltetec.photoeditor.model.LayoutModel;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.cardtemplate.Card;
import lu.belviria.smartpostcard.models.cardtemplate.EditorViews;
import lu.belviria.smartpostcard.models.cardtemplate.Templates;

public class CardTemplatesFragment extends BottomSheetDialogFragment {

    /**
     * This array is shared by the build step, the tap handler and saving, and it must be filled
     * before the adapter reads it.
     */
    LayoutModel[] layoutModels;

    /**
     * Returns the bundle unchanged, so the caller can tell a restore (non-null) from a fresh start
     * (null).
     */
    private Bundle onRestoreInstanceState(Bundle savedInstanceState){
        if (savedInstanceState!=null){
            Parcelable[] parcelables = savedInstanceState.getParcelableArray(KEY_LAYOUT_MODELS);
            // getParcelableArray returns a Parcelable[], which cannot be cast to LayoutModel[].
            // copyOf with the target class builds a new array of that type and throws
            // ArrayStoreException if any element is not a LayoutModel.
            layoutModels = Arrays.copyOf(parcelables, parcelables.length, LayoutModel[].class);
        }
        return savedInstanceState;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Parsing happens only when nothing was saved, so a recreated dialog keeps the same
        // models.
        if (onRestoreInstanceState(savedInstanceState) == null) {
            InputStream jsonFile = null;
            Card card = null;
            try {
                jsonFile = getActivity().getAssets().open("cardTemplates.json");
                // Gson reads the asset stream through a JsonReader and maps the JSON onto Card and
                // its nested template classes.
                card = new Gson().fromJson(new JsonReader(new InputStreamReader(jsonFile)), Card.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            layoutModels = new LayoutModel[card.getCardTemplates().getTemplates().size()];

            for (int i = 0; i < card.getCardTemplates().getTemplates().size(); i++) {
                Templates template = card.getCardTemplates().getTemplates().get(i);
                List<LayoutModel.ItemLayoutModel> itemLayoutModels = new ArrayList<>();
                for (EditorViews editorView : template.getEditorViews()) {
                    // Each editor view's x, y, width and height become a RectF with right = x +
                    // width and bottom = y + height. For example, x 10, y 20, width 100 and height
                    // 50 give (10, 20, 110, 70).
                    LayoutModel.ItemLayoutModel itemLayoutModel = new LayoutModel.ItemLayoutModel(new RectF(editorView.get_x(), editorView.get_y(), editorView.get_x() + editorView.get_width(), editorView.get_y() + editorView.get_height()));
                    itemLayoutModels.add(itemLayoutModel);
                }
                LayoutModel layoutModel = new LayoutModel();
                layoutModel.setItemLayoutModels(itemLayoutModels);
                // The array keeps the JSON's template order, and that order becomes the list
                // order, because row positions index this array.
                layoutModels[i] = layoutModel;
            }
        }

        final RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.mp_bottomsheet_fragment_card_template, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CardTemplateAdapter(layoutModels, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position of the view the adapter passes on is used as the index into
                // layoutModels.
                int cursor = recyclerView.getChildAdapterPosition(v);
                LayoutModel layoutModel = layoutModels[cursor];

                Intent intent = new Intent();
                // The cast selects the Parcelable overload of putExtra, so LayoutModel must
                // implement Parcelable for this to run, just as the restore step requires.
                intent.putExtra("layoutmodel",(Parcelable) layoutModel);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,intent);
                dismiss();
            }
        }));

        return new AlertDialog.Builder(getActivity()).setView(recyclerView).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the models lets onRestoreInstanceState rebuild them without parsing the asset
        // again.
        outState.putParcelableArray(KEY_LAYOUT_MODELS,layoutModels);
    }

    public static final String KEY_LAYOUT_MODELS = "key_layout_models";

}
