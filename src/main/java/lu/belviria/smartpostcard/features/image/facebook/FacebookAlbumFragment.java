/*
 * Lists the signed-in user's Facebook albums and opens the photo list for the album tapped. On a
 * fresh start onCreate asks LoginManager for the user_photos read permission. When the access
 * token changes, the tracker either reads the albums through an async Graph request or asks for
 * the permission again. Parsed albums go through setAlbum into FacebookAlbumView. mAlbums is saved
 * in and restored from the instance state, so a recreated fragment refills its list in
 * onCreateView without logging in again.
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
import android.widget.Toast;

import be.melnenix.djmappbase.activity.FragmentBaseActionBarActivity;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.models.facebook.Album;

/**
 * Fragment to show a list of facebook album
 *
 */
public class FacebookAlbumFragment extends Fragment implements FacebookAlbumView.AlbumListener {

    /**
     * Checked against the new token's granted permissions; it is the same string that
     * getUserPhotosPermissions requests.
     */
    public static final String FACEBOOK_PUBLISH_PERMISSION = "user_photos";
    private static final String ALBUMS = "albums";


    private AccessTokenTracker mFacebookAccessTokenTracker;
    private CallbackManager mFacebookCallbackManager;

    /**
     * Last album list received or restored; it stays null until one arrives, and null is what gets
     * saved when nothing has loaded.
     */
    private Album[] mAlbums;
    private FacebookAlbumView mView;

    private Collection<String> getUserPhotosPermissions() {
        Collection<String> permissions = new ArrayList<>();
        permissions.add("user_photos");
        return permissions;
    }

    public static FacebookAlbumFragment newInstance() {
        return new FacebookAlbumFragment();
    }

    /**
     * Returns its argument unchanged so onCreate can test it for null to tell a fresh start from a
     * recreation.
     */
    private Bundle onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            Parcelable[] parcelables = savedInstanceState.getParcelableArray(ALBUMS);
            if (parcelables != null) {

                // Bundle hands back a Parcelable[], which cannot be cast to Album[]; copyOf builds
                // a real Album[] and throws ArrayStoreException if any element is not an Album.
                mAlbums = Arrays.copyOf(parcelables, parcelables.length, Album[].class);
            }
        }

        return savedInstanceState;
    }


    /**
     * Lit la liste des albums
     */
    private void readAlbums(AccessToken accessToken) {

        Bundle parameters = new Bundle();
        // The locale comes from the culture of the app's configured language, and limit 1000 asks
        // for up to that many albums in this single request, since no further pages are fetched.
        parameters.putString("locale", SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguage().getCulture());
        parameters.putInt("limit", 1000);

        GraphRequest request = new GraphRequest(accessToken, "/me/albums", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                try {
                    Gson gson = new Gson();
                    JsonParser parser = new JsonParser();
                    // The whole raw body is parsed and its "data" array is mapped to Album
                    // objects. An error body without "data" makes get return null, so the next
                    // line throws and control lands in the catch.
                    JsonObject obj = (JsonObject) parser.parse(response.getRawResponse());

                    setAlbum(gson.fromJson(obj.get("data").getAsJsonArray(), lu.belviria.smartpostcard.models.facebook.Album[].class));
                } catch (Exception ex) {

                    // Any parse or mapping failure shows a generic error toast and leaves the
                    // current list unchanged.
                    Toast.makeText(SmartPostcardApplication.getCurrent(), R.string.mp_generals_unknown_error, Toast.LENGTH_LONG).show();
                    // An IllegalStateException from the logging calls is ignored.
                    try {
                        Crashlytics.log(response.getRawResponse());
                        Crashlytics.logException(ex);
                    }catch (IllegalStateException isEx)
                    {

                    }
                }
            }
        });

        request.executeAsync();
    }

    private void setAlbum(lu.belviria.smartpostcard.models.facebook.Album[] albums) {

        mAlbums = albums;
        // Expects mView, built in onCreateView, to exist; the view replaces its adapter with a new
        // one over this array.
        mView.setAlbumFacebookAdapter(mAlbums);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CallbackManager callbackManager = CallbackManager.Factory.create();
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAlbumClick(Album object) {

        Log.i("FacebookPickerFragment", "Click sur l'album : " + object.getName());

        // start photo list for the selected album
        ((FragmentBaseActionBarActivity)getActivity()).setFragment(FacebookPhotoFragment.newInstance(object), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The SDK is initialised first, before the callback manager and token tracker that depend
        // on it are created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // callback used for facebook
        mFacebookCallbackManager = CallbackManager.Factory.create();

        // Runs when the current token changes, for example after the login started below
        // completes. If user_photos was granted it reads the albums; otherwise it repeats the
        // permission request.
        mFacebookAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                if (currentAccessToken != null && currentAccessToken.getPermissions().contains(FACEBOOK_PUBLISH_PERMISSION)) {

                    readAlbums(currentAccessToken);

                } else {

                    LoginManager.getInstance().logInWithReadPermissions(FacebookAlbumFragment.this, getUserPhotosPermissions());
                }
            }
        };

        // restore instance
        if (onRestoreInstanceState(savedInstanceState) == null) {

            // Only a fresh start logs in; a recreated fragment relies on the restored mAlbums and
            // issues no new request.
            LoginManager.getInstance().logInWithReadPermissions(this, getUserPhotosPermissions());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = new FacebookAlbumView(getActivity(), container);

        // Restored albums go into the new view at once. setAlbum runs before setAlbumListener,
        // which then hands the listener to the adapter just created.
        if (mAlbums != null) {
            setAlbum(mAlbums);
        }
        mView.setAlbumListener(this);

        return mView.getView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tracker so that a later token change no longer triggers a read or a login from
        // a destroyed fragment.
        mFacebookAccessTokenTracker.stopTracking();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


        getActivity().setTitle(R.string.mp_image_facebook_gallery_title);

        try {
            getActivity().setTitle(R.string.mp_image_facebook_gallery_title);
        }catch (ClassCastException castEx)
        {
            // parent activity is not a customizedToolbar, ignore it
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // Saves the albums for onRestoreInstanceState; when mAlbums is null the key holds null and
        // the restore leaves mAlbums null.
        outState.putParcelableArray(ALBUMS, mAlbums);
    }
}
