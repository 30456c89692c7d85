/*
 * Lets the user choose an image through a chooser for ACTION_GET_CONTENT and copies the chosen
 * content into a file the caller supplies. pickImage starts the request from the fragment when one
 * was given, else from the activity. The host forwards onActivityResult, which recognises the
 * request code, checks the result and copies the stream. The listener then receives a file URI for
 * the copy.
 */
package be.melnenix.djmlibraries.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import be.melnenix.djmlibraries.utils.IOutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Use {@link ImageCapture} to capture a picture from camera
 */

public class ImagePicker {
    public static final int PICK_IMAGE_REQUEST = 955;
    public static final int FAILED_BAD_FILE_TYPE = 100;
    public static final int FAILED_FILE_NOT_FOUND = 101;
    /**
     * Not final, so reassigning it changes the default type for every picker that has no type of
     * its own.
     */
    public static String DEFAULT_IMAGE_MIMETYPE = "image/*";
    private final int mTitleResId;
    private final Activity mActivity;
    private String mMimeType;
    private Fragment mFragment;

    public ImagePicker(Activity activity, @StringRes int titleResId) {
        mActivity = activity;
        mTitleResId = titleResId;
    }

    public ImagePicker(Fragment fragment, @StringRes int titleResId) {
        this(fragment.getActivity(), titleResId);
        mFragment = fragment;
    }

    public String getMimetype() {
        // A null or empty type falls back to the default, for example after setImageMimetype("").
        return TextUtils.isEmpty(mMimeType) ? DEFAULT_IMAGE_MIMETYPE : mMimeType;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data, File desiredDestinationFile) {
        return onActivityResult(requestCode, resultCode, data, desiredDestinationFile, null);
    }

    public void pickImage() {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType(getMimetype());
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        if (mFragment != null) {
            // The chooser title comes from the activity's resources even when the request starts
            // from the fragment.
            mFragment.startActivityForResult(Intent.createChooser(gallery, mActivity.getString(mTitleResId)), PICK_IMAGE_REQUEST);
        } else {
            mActivity.startActivityForResult(Intent.createChooser(gallery, mActivity.getString(mTitleResId)), PICK_IMAGE_REQUEST);
        }
    }

    public void setImageMimetype(String imageMimetype) {
        mMimeType = imageMimetype;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent resultData, File desiredDestinationFile, ImagePickerListener imagePickerListener) {
        if (requestCode == PICK_IMAGE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A result with no type is accepted; otherwise the type only has to contain
                // "image".
                if (resultData.getType() == null || resultData.getType().contains("image")) {
                    Uri imageUri = resultData.getData();

                    if (imageUri != null) {
                        try {
                            InputStream in = mActivity.getContentResolver().openInputStream(imageUri);
                            try {
                                // The destination is overwritten. A source that cannot be opened
                                // or a destination that cannot be written throws IOException, and
                                // the method then returns false.
                                IOutils.inputStreamToOutputStream(in, new FileOutputStream(desiredDestinationFile));
                            } finally {
                                in.close();
                            }

                            if (imagePickerListener != null)
                                imagePickerListener.onImagePickedListener(Uri.fromFile(desiredDestinationFile));

                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
            }
        }
        // False covers a different request code, a canceled result, a non-image type or a missing
        // URI.
        return false;
    }

    public interface ImagePickerListener {
        void onImagePickedListener(Uri internalUri);
    }
}
