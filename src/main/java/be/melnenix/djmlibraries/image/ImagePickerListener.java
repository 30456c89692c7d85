/*
 * Callbacks for an image pick that succeeded, was canceled or failed.
 */
package be.melnenix.djmlibraries.image;

public interface ImagePickerListener {
    void onPickedImage();

    void onPickedImageCanceled();

    void onPickedImageFailed();
}
