/*
 * Hosts the Facebook album browser and hands a picked image back to its caller as an activity
 * result. On first creation it places FacebookAlbumFragment in the main container. The activity
 * also acts as an image-loading listener. A completed load returns the image's URI under
 * KEY_IMAGE_URI with RESULT_OK, and a failed or cancelled load returns RESULT_CANCELED; all three
 * end the activity.
 */
package lu.belviria.smartpostcard.features.image.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardFragmentActionBarActivity;

public class FacebookPickerActivity extends SmartPostcardFragmentActionBarActivity implements ImageLoadingListener {

    public static final int REQUEST_PICK_IMAGE = 6565;
    public static final String KEY_IMAGE_URI = "key_image_uri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_mobile_postcard_main);
        setTitle(R.string.mp_image_facebook_gallery_title);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            setFragment(FacebookAlbumFragment.newInstance(), false);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        Intent intent = new Intent();
        // The caller gets the URI string given to the loader, not the bitmap, so it must load the
        // image again from that URI.
        intent.putExtra(KEY_IMAGE_URI, imageUri);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected int getFragmentContainerId() {
        // Id of the view, inside the layout set in onCreate, that holds the fragments.
        return R.id.main_container;
    }
}
