/*
 * Wraps the photo picker layout and shows an album's photos as a two-column RecyclerView grid of
 * picture cards. A card tap goes from its view holder to the adapter, which picks the photo at the
 * holder's position and passes it to the PhotoListener set by the owner. setPhotoFacebookAdapter
 * replaces the adapter for each new array, so the view keeps the listener and hands it to each
 * adapter it creates.
 */
package lu.belviria.smartpostcard.features.image.facebook;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import be.melnenix.djmlibraries.ui.ViewHolder;

import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.facebook.Photo;

public class FacebookPhotoView extends ViewHolder {

    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Held on the view so that each later adapter is built with it; it is null until
     * setPhotoListener runs.
     */
    PhotoListener mListener;
    /**
     * Begins as an empty adapter that is never attached to the recycler; it only holds the
     * listener if setPhotoListener runs before any photos arrive.
     */
    PhotoFacebookAdapter mAdapter;


    public interface PhotoListener {
        public void onPhotoClick(Photo photo);
    }


    /**
     * Lets a view holder report its own click to the adapter, which owns the data array needed to
     * turn the holder's position into a Photo.
     */
    public interface PhotoViewListener {
        public void onPhotoViewItemClick(PhotoFacebookAdapter.PhotoFacebookViewHolder photoFacebookViewHolder);
    }

    public FacebookPhotoView(Context context) {
        super(context, R.layout.mp_fragment_facebook_picker_photos);

        initView();
    }

    public FacebookPhotoView(Context context, ViewGroup container) {
        super(context,R.layout.mp_fragment_facebook_picker_photos, container);

        initView();
    }

    public FacebookPhotoView(View view) {
        super(view);

        initView();
    }

    private void initView() {

        mRecyclerView = ((RecyclerView) findViewById(R.id.mp_facebook_photos_recycler));

        mRecyclerView.setHasFixedSize(true);

        // Two columns: for example, five photos fill three rows, and the last row holds one card.
        mLayoutManager = new GridLayoutManager(getContext(),2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // mListener is still null at this point, because no setter has run.
        mAdapter = new PhotoFacebookAdapter(new Photo[0], mListener);
    }

    /**
     * The array is kept by reference; a null array shows an empty grid, since getItemCount counts
     * it as zero.
     */
    public void setPhotoFacebookAdapter(Photo[] photo) {

        // recreate a new adapter for the new datas
        mAdapter = new PhotoFacebookAdapter(photo, mListener);

        mRecyclerView.setAdapter(mAdapter);
    }

    public void setPhotoListener(PhotoListener listener) {
        mListener = listener;
        // Only the current adapter is updated; later adapters take mListener from the view.
        mAdapter.setPhotoListener(mListener);
    }

    public class PhotoFacebookAdapter extends RecyclerView.Adapter<PhotoFacebookAdapter.PhotoFacebookViewHolder> implements PhotoViewListener {

        // Provide a reference to the views for each data item
        public class PhotoFacebookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public CardView mCardView;
            public ImageView mPreview;
            public PhotoViewListener mListener;

            public PhotoFacebookViewHolder(View v, PhotoViewListener listener) {
                super(v);

                mListener = listener;
                mCardView = (CardView) v.findViewById(R.id.mp_item_photos_facebook_cardview);
                mPreview = (ImageView) v.findViewById(R.id.mp_item_photos_facebook_preview);

                // Taps on the card are routed through onClick to the adapter.
                mCardView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.onPhotoViewItemClick(this);
                }
            }
        }

        private Photo[] mDataSet;
        private PhotoListener mListener;

        // Provide a suitable constructor (depends on the kind of dataset)
        public PhotoFacebookAdapter(Photo[] dataSet, PhotoListener listener) {
            this.mDataSet = dataSet;
            this.mListener = listener;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataSet != null ? mDataSet.length : 0;
        }

        // Implement OnItem Click
        @Override
        public void onPhotoViewItemClick(PhotoFacebookViewHolder holder) {
            if (mListener != null) {
                // Resolves the tapped holder to its photo by position; without a listener the tap
                // is ignored.
                mListener.onPhotoClick(mDataSet[holder.getPosition()]);
            }
        }

        public void setPhotoListener(PhotoListener listener) {
            mListener = listener;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(PhotoFacebookViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            ImageLoader.getInstance().displayImage("https://graph.facebook.com/" + mDataSet[position].getId() + "/picture?access_token=" + AccessToken.getCurrentAccessToken().getToken(), holder.mPreview, SmartPostcardApplication.getCurrent().getDisplayImageOptionsForSmallPreview());

        }

        // Create new views (invoked by the layout manager)
        @Override
        public PhotoFacebookViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mp_item_photos_facebook, parent, false);

            // The adapter passes itself as each holder's PhotoViewListener, which completes the
            // click path from holder to adapter.
            return new PhotoFacebookViewHolder(v, this);
        }
    }
}
