/*
 * Wraps the album picker layout and shows the albums as a vertical RecyclerView list, one card per
 * album with its name and cover. A click travels from the card's view holder to the adapter. The
 * adapter looks up the album at the holder's position and passes it to the AlbumListener set by
 * the owner. Each call to setAlbumFacebookAdapter swaps in a fresh adapter, so the view keeps the
 * listener and hands it to every new adapter.
 */
package lu.belviria.smartpostcard.features.image.facebook;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.melnenix.djmlibraries.ui.ViewHolder;

import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.facebook.Album;

public class FacebookAlbumView extends ViewHolder {

    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Kept on the view so that each adapter created later receives it; it is null until
     * setAlbumListener runs.
     */
    AlbumListener mListener;
    /**
     * Starts as an empty adapter that is never attached to the RecyclerView. It only holds the
     * listener when setAlbumListener is called before any albums arrive.
     */
    AlbumFacebookAdapter mAdapter;


    /**
     * Outward callback for the owner, carrying the tapped album.
     */
    public interface AlbumListener {
        public void onAlbumClick(Album object);
    }


    /**
     * Inner callback from a view holder back to its adapter; it carries the holder so that the
     * adapter can read its position.
     */
    public interface AlbumViewListener {
        public void onAlbumViewItemClick(AlbumFacebookAdapter.AlbumFacebookViewHolder albumFacebookViewHolder);
    }

    public FacebookAlbumView(Context context) {
        super(context, R.layout.mp_fragment_facebook_picker_album);

        initView();
    }

    public FacebookAlbumView(Context context, ViewGroup container) {
        super(context,R.layout.mp_fragment_facebook_picker_album, container);

        initView();
    }

    public FacebookAlbumView(View view) {
        super(view);

        initView();
    }

    /**
     * Shared setup for all three constructors: finds the recycler in the inflated layout, declares
     * that its own size does not depend on its items, and lays the items out as a vertical list.
     */
    private void initView() {

        mRecyclerView = ((RecyclerView) findViewById(R.id.mp_facebook_photos_recycler));

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // mListener is still null here, because no setter has run yet.
        mAdapter = new AlbumFacebookAdapter(new Album[0], this.mListener);
    }

    public void setAlbumFacebookAdapter(Album[] album) {

        // recreate a new adapter for the new datas
        mAdapter = new AlbumFacebookAdapter(album, this.mListener);

        mRecyclerView.setAdapter(mAdapter);
    }

    public void setAlbumListener(AlbumListener listener) {
        mListener = listener;
        // Updates only the current adapter; adapters created afterwards take the listener from
        // mListener.
        mAdapter.setAlbumListener(mListener);
    }

    public class AlbumFacebookAdapter extends RecyclerView.Adapter<AlbumFacebookAdapter.AlbumFacebookViewHolder> implements AlbumViewListener {

        // Provide a reference to the views for each data item
        public class AlbumFacebookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public CardView mCardView;
            public ImageView mPreview;
            public TextView mName;
            public AlbumViewListener mListener;

            public AlbumFacebookViewHolder(View v, AlbumViewListener listener) {
                super(v);

                mListener = listener;
                mCardView = (CardView) v.findViewById(R.id.mp_item_album_facebook_cardview);
                mPreview = (ImageView) v.findViewById(R.id.mp_item_album_facebook_preview);
                mName = (TextView) v.findViewById(R.id.mp_item_album_facebook_name);

                // Only the card is clickable, and its taps go through onClick to the adapter.
                mCardView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.onAlbumViewItemClick(this);
                }
            }
        }

        private Album[] mDataSet;
        private AlbumListener mListener;

        // Provide a suitable constructor (depends on the kind of dataset)
        public AlbumFacebookAdapter(Album[] dataSet, AlbumListener listener) {
            this.mDataSet = dataSet;
            this.mListener = listener;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // A null data set counts as zero items, so setAlbumFacebookAdapter(null) shows an
            // empty list.
            return mDataSet != null ? mDataSet.length : 0;
        }

        // Implement OnItem Click
        @Override
        public void onAlbumViewItemClick(AlbumFacebookViewHolder holder) {
            if (mListener != null) {
                // Maps the holder back to its album by adapter position; with no listener the
                // click is dropped.
                mListener.onAlbumClick(mDataSet[holder.getPosition()]);
            }
        }

        public void setAlbumListener(AlbumListener listener) {
            mListener = listener;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(AlbumFacebookViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            holder.mName.setText(mDataSet[position].getName());

            // Universal Image Loader fetches the cover asynchronously from the Graph picture
            // endpoint for the album id, with type=album and the current access token as query
            // parameters, using the app's small-preview display options.
            ImageLoader.getInstance().displayImage("https://graph.facebook.com/" + mDataSet[position].getId() + "/picture?type=album&access_token=" + AccessToken.getCurrentAccessToken().getToken(), holder.mPreview, SmartPostcardApplication.getCurrent().getDisplayImageOptionsForSmallPreview());

        }

        // Create new views (invoked by the layout manager)
        @Override
        public AlbumFacebookViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mp_item_album_facebook, parent, false);

            // The adapter passes itself as the holder's AlbumViewListener, which completes the
            // click path from holder to adapter.
            return new AlbumFacebookViewHolder(v, this);
        }
    }
}
