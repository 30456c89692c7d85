/*
 * Lists a fixed number of overlay images bundled in the app's assets in a RecyclerView. The item
 * count comes from the constructor. Each position maps to an asset named by its one-based index,
 * which is loaded into the row's image through the shared image loader with small-preview options.
 * Each row view uses the adapter itself as its click listener, and the adapter passes the clicked
 * row view on to the listener given at construction.
 */
package lu.belviria.smartpostcard.features.image.overlays;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;

public class CardOverlayAdapter extends RecyclerView.Adapter<CardOverlayAdapter.ViewHolder> implements View.OnClickListener {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cardOverlay;

        public ViewHolder(View itemView) {
            super(itemView);
            cardOverlay = (ImageView) itemView.findViewById(R.id.mp_item_card_overlay_imageview);
        }
    }

    /**
     * Positions 0 to overlaysNumber - 1 map to overlay1.png through overlayN.png.
     */
    private int overlaysNumber = 0;
    private View.OnClickListener onClickListener;

    public CardOverlayAdapter(int overlaysNumber, View.OnClickListener listener) {
        this.overlaysNumber = overlaysNumber;
        onClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return overlaysNumber;
    }

    @Override
    public void onClick(View v) {
        // With a null listener, taps do nothing.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        String imageUri = String.format(Locale.US, "assets://overlays/overlay%d.png", position + 1);
        ImageLoader.getInstance().displayImage(imageUri, viewHolder.cardOverlay, SmartPostcardApplication.getCurrent().getDisplayImageOptionsForSmallPreview());
    }

    @Override public CardOverlayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_item_card_overylay,parent,false);

        // The listener is set once per created view rather than on every bind, because the
        // forwarded view lets the caller find the current position itself.
        v.setOnClickListener(this);

        return new CardOverlayAdapter.ViewHolder(v);
    }
}
