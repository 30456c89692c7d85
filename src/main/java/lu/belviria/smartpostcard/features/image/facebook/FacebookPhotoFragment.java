/*
 * Shows the photos of one Facebook album and hands the tapped photo's picture address to the host
 * activity. newInstance stores the album in the arguments. On a fresh start onCreate copies it
 * into mAlbum and starts a user_photos login, and the token tracker then reads that album's photos
 * through an async Graph request. Photos and album are both saved in the instance state, so a
 * recreated fragment restores them without a new login, and onCreateView refills the grid from
 * mPhotos.
 */
package lu.belviria.smartpostcard.features.image.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.facebook.Album;
import lu.belviria.smartpostcard.models.facebook.Photo;

/**
 * Fragment to show the photos of a facebook album
 *
 */
public class FacebookPhotoFragment extends Fragment implements FacebookPhotoView.PhotoListener {

    public static final String FACEBOOK_PUBLISH_PERMISSION = "user_photos";
    /**
     * Key for mAlbum in the saved instance state, separate from ALBUM_ARGS, which is used in the
     * creation arguments.
     */
    public static final String ALBUM_KEY = "album_key";
    public static final String ALBUM_ARGS = "album_args";

    private static final String PHOTOS = "photos";


    private AccessTokenTracker mFacebookAccessTokenTracker;
    private CallbackManager mFacebookCallbackManager;

    private Photo[] mPhotos;
    /**
     * Album whose photos are shown; it comes from the arguments on a fresh start or from saved
     * state on recreation, and its id forms the Graph path.
     */
    private Album mAlbum;
    private FacebookPhotoView mView;

    private Collection<String> getUserPhotosPermissions() {
        Collection<String> permissions = new ArrayList<>();
        permissions.add("user_photos");
        return permissions;
    }

    /**
     * The album travels as a Parcelable argument, so the arguments still carry it if the system
     * recreates the fragment.
     */
    public static FacebookPhotoFragment newInstance(Album album) {
        FacebookPhotoFragment fragment = new FacebookPhotoFragment();

        // Set album item to the arguments
        Bundle args = new Bundle();
        args.putParcelable(ALBUM_ARGS, album);
        fragment.setArguments(args);

        return fragment;
    }

    private Bundle onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            Parcelable[] parcelables = savedInstanceState.getParcelableArray(PHOTOS);
            if (parcelables != null) {

                // Turns the Parcelable[] from the Bundle into a real Photo[]; a direct cast would
                // fail, and a non-Photo element throws ArrayStoreException.
                mPhotos = Arrays.copyOf(parcelables, parcelables.length, Photo[].class);
            }

            // The album is restored from saved state here, because loadArgs only runs on a fresh
            // start.
            mAlbum = savedInstanceState.getParcelable(ALBUM_KEY);
        }

        return savedInstanceState;
    }


    /**
     * Lit la liste des photos de l'album
     */
    private void readPhotos(AccessToken accessToken) {

        // Requests the photos edge of mAlbum with no parameters, so unlike the album request it
        // sends no locale or limit.
        GraphRequest request = new GraphRequest(accessToken, "/" + mAlbum.getId() + "/photos", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                try {
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    // Parses the raw body and maps its "data" array to Photo objects; a body
                    // without "data" throws on the next line and is caught.
                    JsonObject obj = (JsonObject) parser.parse(response.getRawResponse());

                    setPhotos(gson.fromJson(obj.get("data").getAsJsonArray(), lu.belviria.smartpostcard.models.facebook.Photo[].class));
                } catch (Exception ex) {

                    // Failures are only logged to Crashlytics: no toast is shown and mPhotos keeps
                    // its previous value.
                    Crashlytics.log(response.getRawResponse());
                    Crashlytics.logException(ex);
                }
            }
        });

        request.executeAsync();
    }

    private void setPhotos(Photo[] photos) {

        mPhotos = photos;
        // Needs mView from onCreateView; the view rebuilds its adapter over this array.
        mView.setPhotoFacebookAdapter(mPhotos);
    }

    /**
     * Reads the album that newInstance passed in; with no arguments, mAlbum stays as it was.
     */
    protected void loadArgs() {
        Bundle args = getArguments();

        if (args != null) {
            mAlbum = args.getParcelable(ALBUM_ARGS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Forwards the login activity result to the callback manager created in onCreate.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // callback used for facebook
        mFacebookCallbackManager = CallbackManager.Factory.create();

        // Runs when the access token changes. If user_photos was granted it reads the photos of
        // mAlbum; otherwise it asks for the permission again.
        mFacebookAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                if (currentAccessToken != null && currentAccessToken.getPermissions().contains(FACEBOOK_PUBLISH_PERMISSION)) {

                    readPhotos(currentAccessToken);

                } else {

                    LoginManager.getInstance().logInWithReadPermissions(FacebookPhotoFragment.this, getUserPhotosPermissions());
                }
            }
        };

        // restore instance
        if (onRestoreInstanceState(savedInstanceState) == null) {

            // loadArgs has to run before the login, so that mAlbum is set by the time the tracker
            // calls readPhotos.
            loadArgs();

            LoginManager.getInstance().logInWithReadPermissions(this, getUserPhotosPermissions());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = new FacebookPhotoView(getActivity(), container);

        // The listener is set before setPhotos, so the adapter created there already receives it.
        mView.setPhotoListener(this);

        if (mPhotos != null) {
            setPhotos(mPhotos);
        }

        return mView.getView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops token tracking so that no read or login starts after the fragment is gone.
        mFacebookAccessTokenTracker.stopTracking();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPhotoClick(Photo object) {

        // The activity gets the selection as an ImageLoadingListener completion. Its image URI is
        // the Graph picture address for the photo id with the current token, and the view and
        // bitmap are null. An activity that is not such a listener gets nothing.
        Log.i("FacebookPickerFragment", "Click sur la photo : " + object.getName());

        // hand the selected photo's url to the activity
        if (getActivity() instanceof ImageLoadingListener) {
            ((ImageLoadingListener) getActivity()).onLoadingComplete("https://graph.facebook.com/" + object.getId() + "/picture?access_token=" + AccessToken.getCurrentAccessToken().getToken(), null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        try {
            getActivity().setTitle(R.string.mp_image_facebook_gallery_title);
        } catch (ClassCastException castEx) {
            // parent activity is not a customizedToolbar, ignore it
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // The album is saved as well as the photos, because a restore skips loadArgs; a null
        // mPhotos is stored as null and stays null on restore.
        outState.putParcelableArray(PHOTOS, mPhotos);

        outState.putParcelable(ALBUM_KEY, mAlbum);
    }


}
