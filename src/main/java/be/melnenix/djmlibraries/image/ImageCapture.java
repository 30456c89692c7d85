/*
 * Launches the camera app to take a photo into a given file and reports that file when the result
 * comes back. captureImage creates the file, builds a content URI for it through FileProvider and
 * starts the capture with a fixed request code. It starts from the fragment when one was given, so
 * the result reaches that fragment. The host must forward its onActivityResult calls here, and may
 * save and restore the file URI across recreation.
 */
package be.melnenix.djmlibraries.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Use {@link ImagePicker} to pick an image in gallery
 */

public class ImageCapture {
    public static final int CAPTURE_IMAGE_REQUEST = 800;
    private final Activity mActivity;
    private Fragment mFragment;
    private Uri currentImageUri;
    private Uri externalUri;

    public ImageCapture(Activity activity) {
        mActivity = activity;
    }

    public ImageCapture(Fragment fragment) {
        // The fragment must already be attached, since its activity is read here.
        this(fragment.getActivity());
        mFragment = fragment;
    }

    public void captureImage(File file) {
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        currentImageUri = Uri.fromFile(file);

        // Needs a FileProvider declared with the package name plus ".provider" as authority;
        // otherwise this call throws.
        externalUri = FileProvider.getUriForFile(mActivity,
                mActivity.getApplicationContext().getPackageName() + ".provider", file);

        final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent, nothing is launched and no result will
        // arrive.
        if (camera.resolveActivity(mActivity.getPackageManager()) != null) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, externalUri);

            if (mFragment != null) {
                mFragment.startActivityForResult(camera, CAPTURE_IMAGE_REQUEST);
            } else {
                mActivity.startActivityForResult(camera, CAPTURE_IMAGE_REQUEST);
            }
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return onActivityResult(requestCode, resultCode, data, null);
    }

    public Bundle restoreInstanceState(Bundle inState) {
        if (inState != null) {
            currentImageUri = inState.getParcelable("image_capture_uri");
            externalUri = inState.getParcelable("image_capture_external_uri");
        }

        return inState;
    }

    public Bundle savedInstanceState(Bundle outState) {
        outState.putParcelable("image_capture_uri", currentImageUri);

        return outState;
    }

    /**
     * Any successful result with the capture request code counts. The listener gets the file URI,
     * not the content URI.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, ImageCaptureListener listener) {
        if (requestCode == CAPTURE_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (listener != null)
                listener.onImageCaptured(currentImageUri);

            return true;
        } else {
            return false;
        }

    }

    public interface ImageCaptureListener {
        void onImageCaptured(Uri imageUri);
    }
}
