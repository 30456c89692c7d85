/*
 * Lists card layout templates in a RecyclerView as small editor previews. Each row holds a
 * PhotoEditorView inside nested frame layouts, and binding replaces that view's layout transform
 * with one built from the LayoutModel at the row's position. Each created row also gets a
 * placeholder plugin that draws a white tile with a plus icon. Taps on the row root or its inner
 * frame reach the constructor's listener as the grandparent of the tapped view.
 */
package lu.belviria.smartpostcard.features.image.templates;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.model.LayoutModel;
import be.seltetec.photoeditor.plugin.PlaceHolderPlugin;
import be.seltetec.photoeditor.transform.viewable.LayoutTransform;

import lu.belviria.smartpostcard.R;

public class CardTemplateAdapter extends RecyclerView.Adapter<CardTemplateAdapter.ViewHolder> implements View.OnClickListener {
    
    public static class ViewHolder extends RecyclerView.ViewHolder {
        PhotoEditorView photoEditorView;
        FrameLayout frameLayout;
        /**
         * The outer frame is looked up on the item view; the inner frame and the editor view are
         * then looked up inside it.
         */
        FrameLayout parentFrameLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            parentFrameLayout = (FrameLayout) itemView.findViewById(R.id.mp_item_card_template_parentframelayout);
            frameLayout = (FrameLayout) parentFrameLayout.findViewById(R.id.mp_item_card_template_framelayout);
            photoEditorView = (PhotoEditorView) parentFrameLayout.findViewById(R.id.mp_item_card_template_photoeditorview);
        }
    }

    /**
     * Position i shows dataSet[i], and the array length is the item count, so the array must not
     * be null.
     */
    private LayoutModel[] dataSet;
    private View.OnClickListener onClickListener;

    public CardTemplateAdapter(LayoutModel[] dataSet, View.OnClickListener listener) {
        this.dataSet = dataSet;
        onClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataSet.length;
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            // The listener receives the tapped view's grandparent rather than the view itself, so
            // it has to expect a view two levels above the tapped one.
            onClickListener.onClick((View) v.getParent().getParent());
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        LayoutTransform layoutTransform = new LayoutTransform(dataSet[position]);
        // The old transform is popped before the new one is pushed, so a recycled row does not
        // keep the layout of the position it showed before.
        viewHolder.photoEditorView.popTransform();
        viewHolder.photoEditorView.pushTransform(layoutTransform);

    }

    @Override public ViewHolder onCreateViewHolder(final ViewGroup parent,int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_item_card_template,parent,false);

        // Both the row root and the inner frame use the adapter as their click listener.
        v.setOnClickListener(this);

        final CardTemplateAdapter.ViewHolder viewHolder = new CardTemplateAdapter.ViewHolder(v);
        viewHolder.frameLayout.setOnClickListener(this);

        viewHolder.photoEditorView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.mp_grey));
        // The plugin is added once per created row rather than on every bind, so a recycled row
        // keeps a single plugin.
        viewHolder.photoEditorView.addPlugin(new PlaceHolderPlugin(new PlaceHolderPlugin.IPlaceHolderPluginHandler() {
            @Override
            public View getInstanceOfPlaceHolderView() {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setImageResource(R.drawable.mp_image_editor_icon_plus);
                imageView.setBackgroundColor(Color.WHITE);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                return imageView;
            }

            @Override
            public boolean shouldApplyPlugin(PhotoEditorView photoEditorView) {
                // The plugin applies only to editor views other than this row's own editor view.
                return viewHolder.photoEditorView != photoEditorView;
            }
        }));

        return viewHolder;
    }


}
