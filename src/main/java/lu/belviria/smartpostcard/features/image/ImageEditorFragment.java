/*
 * Edits one postcard image in a PhotoEditorView and reports the finished card to mListener.
 * onCreate builds the starting transforms from the arguments, or reads them back from saved state,
 * and onCreateView pushes them into the view once. The user can fill image slots from the camera,
 * the gallery or the Facebook picker, and can apply templates and overlays. saveImage renders a
 * card-sized JPEG in a retained worker fragment. Three URI lists track image files: the ones in
 * the incoming edit, the ones this fragment created and the ones in the saved result; doBack uses
 * them to decide which files to delete. currentFocusedPhotoEditorView stores the id of the view
 * that should receive the next image while an external activity or permission dialog is in front.
 */
package lu.belviria.smartpostcard.features.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import be.seltetec.photoeditor.IPhotoEditorViewObserver;
import be.seltetec.photoeditor.PhotoEditor;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.imagesource.UriImageSource;
import be.seltetec.photoeditor.model.LayoutModel;
import be.seltetec.photoeditor.plugin.ActionButtonPlugin;
import be.seltetec.photoeditor.plugin.IActionButtonPlugin;
import be.seltetec.photoeditor.plugin.IPlugin;
import be.seltetec.photoeditor.plugin.PlaceHolderPlugin;
import be.seltetec.photoeditor.plugin.RotatePlugin;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.ResizeTransform;
import be.seltetec.photoeditor.transform.Transform;
import be.seltetec.photoeditor.transform.viewable.ImageOverlayTransform;
import be.seltetec.photoeditor.transform.viewable.LayoutTransform;
import be.seltetec.photoeditor.utils.IterableUtils;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;
import be.melnenix.djmlibraries.image.ImageCapture;
import be.melnenix.djmlibraries.image.ImagePicker;
import be.melnenix.djmlibraries.utils.IOutils;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.image.facebook.FacebookPickerActivity;
import lu.belviria.smartpostcard.features.image.overlays.CardOverlaysFragment;
import lu.belviria.smartpostcard.features.image.templates.CardTemplatesFragment;
import lu.belviria.smartpostcard.features.main.AbstractEditorFragment;
import lu.belviria.smartpostcard.features.main.SmartPostcardMainActivity;
import lu.belviria.smartpostcard.services.DownloadBitmapFragment;
import lu.belviria.smartpostcard.services.PerformPhotoEditorFragment;
import lu.belviria.smartpostcard.utils.ParcelableUtils;

/**
 * Receives callbacks from the photo editor view, its action-button and placeholder plugins, the
 * image picker and capture helpers, and the bitmap download fragment; the image-producing
 * callbacks all end in updateCurrentPhotoView.
 */
public class ImageEditorFragment extends AbstractEditorFragment<SmartPostcardMainActivity> implements DownloadBitmapFragment.DownloadLoadBitmapCallbacks, IPhotoEditorViewObserver, ActionButtonPlugin.IActionPluginDelegate, PlaceHolderPlugin.IPlaceHolderPluginHandler, ImageCapture.ImageCaptureListener, ImagePicker.ImagePickerListener {

    /**
     * Bundle keys for the arguments and the saved state. KEY_TRANSFORMS holds a marshalled byte
     * array in the arguments but a parcelable ArrayList in the saved state, so the two must not be
     * read the same way.
     */
    public static final String         KEY_SOURCE_PICTURE                  = "key_source_picture";
    public static final String         KEY_TRANSFORMS                      = "key_transforms";
    public static final String         KEY_EDITION_DEST                    = "key_edit_destination";
    public static final String         KEY_CURRENT_FOCUSED_PHOTOEDITORVIEW = "key_current_focused_photoeditorview";
    public static final String         KEY_SAVE_PICTURE                    = "key_save_picture";
    public static final String         KEY_FINAL_PICTURES_URI              = "key_final_pictures_uris";
    public static final String         KEY_PREVIOUS_PICTURES_URI           = "key_previous_pictures_uris";
    public static final String         KEY_CREATED_PICTURES_URI            = "key_created_pictures_uris";
    public static final String         KEY_DEBUG_COUNTER                   = "key_debug_counter";
    public static final String         KEY_DEBUG_COUNTER2                  = "key_debug_counter2";
    /**
     * onCreate uses these tags to find the worker fragments again after the fragment is recreated,
     * so a pending save or download keeps its instance.
     */
    public static final String         TAG_FRAGMENT_SAVE_BITMAP            = "fragment_save_bitmap";
    public static final String         TAG_FRAGMENT_DOWNLOAD_BITMAP        = "fragment_download_bitmap";
    /**
     * Item ids for the image-source popup; onMenuItemClick switches on them.
     */
    public static final int            POPUP_MENU_PHOTO                    = 0;
    public static final int            POPUP_MENU_FACEBOOK                 = 1;
    public static final int            POPUP_MENU_GALLERY                  = 2;
    public static final int            POPUP_MENU_DELETE                   = 4;
    /**
     * Matched in onRequestPermissionsResult to resume the gallery pick once storage access is
     * granted.
     */
    public static final int            REQUEST_CODE_PERMISSION_CHOOSE_IMAGE = 152;
    /**
     * Passed as target-fragment request codes to the template and overlay dialogs; their results
     * arrive in onActivityResult.
     */
    public static final int REQUEST_CODE_TEMPLATE = 32;
    public static final int REQUEST_CODE_OVERLAY = 33;


    /**
     * Comes from the arguments or from saved state and is only used to build the default overlay
     * transform in onCreate.
     */
    protected File                              mSourcePictureFile;
    /**
     * Set by saveImage. In doBack, whether this file exists decides which picture files are kept.
     */
    protected File                              mSavePictureFile;
    protected PerformPhotoEditorFragment        mSaveBitmapFragment;
    protected DownloadBitmapFragment            mDownloadBitmapFragment;
    protected PhotoEditorView                   photoView;
    protected PopupMenu                         popupMenu;
    /**
     * Starting transform list. It is filled in onCreate, pushed in onCreateView on first creation
     * and then set to null.
     */
    protected List<ITransform>                  transforms;
    @IdRes
    protected       int                            currentFocusedPhotoEditorView  = -1;

    protected ImageCapture        mImageCapture;
    protected ImagePicker         mImagePicker;
    /**
     * Image URIs found in the saved edit; doBack keeps these files and deletes the rest.
     */
    protected ArrayList<Uri>      finalPicturesUris;
    /**
     * Every file made by createSourcePictureFile, whether or not it ended up in the edit.
     */
    protected ArrayList<Uri>      createdPicturesUris;
    /**
     * URI-backed images that were already in the edit passed in; they are deleted only after a
     * successful save that no longer uses them.
     */
    protected ArrayList<Uri>      previousPicturesUris;

    protected Button template;
    protected Button overlay;
    protected Uri                 editDestination;
    /**
     * Read only to enrich the Crashlytics messages in updateCurrentPhotoView.
     */
    private   boolean             isResumed;
    /**
     * Count how often updateCurrentPhotoView lost the view or the fragment layout; both counters
     * are persisted so the count survives recreation.
     */
    private   int                 debugCounter                   = 0;
    private   int                 debugCounter2                  = 0;



    /* Util methods */

    private File getArgsSourcePictureFile()
    {
        // getArguments() is null when the no-argument newInstance was used; the caught
        // NullPointerException then yields null, and onCreate falls back to the default transform.
        File result = null;
        try
        {
            String sourceFilePath = getArguments().getString(KEY_SOURCE_PICTURE);
            if(sourceFilePath != null)
                result = new File(sourceFilePath);
        }
        catch (NullPointerException e) {}
        return result;
    }

    private List<ITransform> getArgsTransforms()
    {
        List<ITransform> result = null;
        try
        {
            // Same null-argument handling as above; a null result makes onCreate substitute a
            // single default transform.
            byte[] transformsData = getArguments().getByteArray(KEY_TRANSFORMS);
            result = ParcelableUtils.unmarshallArray(transformsData);
        }
        catch (NullPointerException e) {}
        return result;
    }

    private File createSourcePictureFile()
    {
        // Each created file is recorded so that keepPreviousFiles can delete it if the edit is
        // abandoned, or keepFinalPictureFiles can delete it if it is not used in the saved card.
        SmartPostcardApplication application = SmartPostcardApplication.getCurrent();
        File result = application.getMobilePostcardFolderManager().createSourcePictureFile();
        if(createdPicturesUris == null)
            createdPicturesUris = new ArrayList<>();
        // Stored as a file URI, so later removeAll calls compare against the file URIs taken from
        // UriImageSource.
        createdPicturesUris.add(Uri.fromFile(result));
        return result;
    }

    private void deleteFileFromUri(Uri fileUri)
    {
        if(fileUri != null)
        {
            // Only the URI path is used, so the URI is treated as a local file; a null URI or a
            // missing file does nothing.
            File fileToDelete = new File(fileUri.getPath());
            if(fileToDelete.exists())
                fileToDelete.delete();
        }
    }

    private void deleteFileFromUriList(List<Uri> files)
    {
        if(files == null)
            return;
        for(Uri uri : files)
            deleteFileFromUri(uri);
    }

    private LayoutModel getDefaultLayoutModel()
    {
        // One layout item whose rect spans 0 to 1 on both axes, giving a single image slot over
        // the whole layout.
        LayoutModel lm = new LayoutModel();
        ArrayList<LayoutModel.ItemLayoutModel> ils = new ArrayList<>();
        RectF rf1 = new RectF(0, 0, 1, 1);
        LayoutModel.ItemLayoutModel ilm = new LayoutModel.ItemLayoutModel(rf1);
        ils.add(ilm);
        lm.setItemLayoutModels(ils);
        return lm;
    }

    public Transform getDefaultImageOverlayTransform(File imageFile)
    {
        // If the file is usable, the result is an overlay with rect 0..1. For a null or missing
        // file, or when ImageSource.newInstance yields null, the result is the one-slot layout, so
        // the user gets an empty placeholder to fill.
        ImageSource imageSource = null;
        if(imageFile != null && imageFile.exists())
            imageSource = ImageSource.newInstance(Uri.fromFile(imageFile));
        if(imageSource == null)
            return new LayoutTransform(getDefaultLayoutModel());
        return new ImageOverlayTransform(imageSource, new RectF(0,0,1,1));
    }

    private void keepFinalPictureFiles()
    {
        // Removes the saved-edit URIs from the other two lists, then deletes what remains.
        // Example: previous {a,b}, created {c,d}, final {b,d} leaves previous {a}, created {c}, so
        // files a and c are deleted. Both lists are changed in place.
        if(previousPicturesUris != null && finalPicturesUris != null)
            previousPicturesUris.removeAll(finalPicturesUris);
        if(createdPicturesUris != null && finalPicturesUris != null)
            createdPicturesUris.removeAll(finalPicturesUris);
        Log.d(ImageEditorFragment.class.getSimpleName(), "We only keep finals pictures files : ");
        logUriList(finalPicturesUris);
        Log.d(ImageEditorFragment.class.getSimpleName(), "We delete theses files : ");
        logUriList(previousPicturesUris);
        Log.d(ImageEditorFragment.class.getSimpleName(), "And theses : ");
        logUriList(createdPicturesUris);
        deleteFileFromUriList(previousPicturesUris);
        deleteFileFromUriList(createdPicturesUris);
    }

    private void keepPreviousFiles()
    {
        Log.d(ImageEditorFragment.class.getSimpleName(), "We only keep previous files : ");
        logUriList(previousPicturesUris);
        Log.d(ImageEditorFragment.class.getSimpleName(), "We delete theses files : ");
        logUriList(createdPicturesUris);
        deleteFileFromUriList(createdPicturesUris);
    }

    private void logUriList(List<Uri> uris)
    {
        if(uris == null)
            return;
        for(Uri uri : uris)
        {
            Log.d(ImageEditorFragment.class.getSimpleName(), String.format(Locale.getDefault(), ">> %s", uri.getPath()));
        }
    }

    /* Internal callbacks */

    private void preparePhotoEditorViewToGoOut(PhotoEditorView photoEditorView)
    {
        // Stores only the id. The result comes back later through onActivityResult,
        // onRequestPermissionsResult or a download callback, and the id is resolved again then
        // with findViewById.
        currentFocusedPhotoEditorView = photoEditorView.getId();
    }


    /* Edition management */

    @Deprecated
    private void saveResult(File saveDestination)
    {
        // Synchronous form of saveResultAsync. It renders the view's transforms onto a white
        // card-sized bitmap on the calling thread.
        Iterable<ITransform> transformsResult = photoView.getTransforms();
        PhotoEditor photoEditor = new PhotoEditor(transformsResult);

        //we resize the bitmap to the mpc size
        int cardWidth = (int)getActivity().getResources().getDimension(R.dimen.mp_card_witdh);
        int cardHeight = (int)getActivity().getResources().getDimension(R.dimen.mp_card_height);

        // The ResizeTransform goes in at position 1 of the transform list and scales to fill the
        // card width and height taken from the dimension resources.
        photoEditor.insertTransform(new ResizeTransform(cardWidth, cardHeight, ResizeTransform.ScaleMode.ScaleToFill), 1);

        // ARGB_8888 bitmap of the card size, painted white so areas not covered by an image come
        // out white in the JPEG.
        Bitmap bitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Bitmap resultBitmap = photoEditor.applyTransformsOnImage(bitmap);

        try
        {
            FileOutputStream saveBitmap = new FileOutputStream(saveDestination);
            // Quality 100; IO and null failures are only printed, and the bitmaps are still
            // recycled afterwards.
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, saveBitmap);
            saveBitmap.flush();
            saveBitmap.close();
        }
        catch (IOException | NullPointerException e)
        {
            e.printStackTrace();
        }
        resultBitmap.recycle();
        bitmap.recycle();
    }

    private void saveResultAsync(File saveDestination, PerformPhotoEditorFragment.PerformPhotoEditorCallback callback)
    {
        // The worker fragment is created once and added with commitNow so it is attached before
        // performPhotoEditor is called on it; after recreation, onCreate finds it by tag instead.
        if(mSaveBitmapFragment == null)
        {
            mSaveBitmapFragment = PerformPhotoEditorFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(mSaveBitmapFragment, TAG_FRAGMENT_SAVE_BITMAP);
            transaction.commitNow();
        }

        //we resize the bitmap to the mpc size
        int cardWidth = (int)getActivity().getResources().getDimension(R.dimen.mp_card_witdh);
        int cardHeight = (int)getActivity().getResources().getDimension(R.dimen.mp_card_height);

        // The transforms are read from the view when the save starts, so later edits do not change
        // this render.
        Iterable<ITransform> transformsResult = photoView.getTransforms();
        mSaveBitmapFragment.performPhotoEditor(saveDestination, transformsResult,
                cardWidth, cardHeight, callback);
    }

    private void updateCurrentPhotoView(Uri uri)
    {
        // Resolves the stored id. If the fragment has no view, or no view has that id (for example
        // the initial -1), the image is dropped and the case is logged to Crashlytics with a
        // running counter instead of throwing.
        View view = getView();
        if(view != null)
        {
            PhotoEditorView currentPhotoEditorView = (PhotoEditorView) view.findViewById(currentFocusedPhotoEditorView);
            if(currentPhotoEditorView != null)
            {
                currentPhotoEditorView.setImageUri(uri);
            }
            else
            {
                ++debugCounter2;
                Crashlytics.log(Log.ERROR,
                        ImageEditorFragment.class.getSimpleName(),
                        String.format(Locale.getDefault(), "PhotoEditorView's View of activity is null || Is fragment is resumed : %s || Time happened : %d", isResumed, debugCounter2));
            }
        }
        else
        {
            ++debugCounter;
            Crashlytics.log(Log.ERROR,
                    ImageEditorFragment.class.getSimpleName(),
                    String.format(Locale.getDefault(), "Activity's View is null || Is fragment is resumed : %s || Time happened : %d", isResumed, debugCounter));
        }
    }

    private void updateCurrentPhotoView(File imageFile)
    {
        // Convenience form for files produced by the download fragment.
        updateCurrentPhotoView(Uri.fromFile(imageFile));
    }

    /**
     * The transforms byte array uses the format saveImage hands to mListener via
     * ParcelableUtils.marshall, so a saved edit can be reopened here.
     */
    public static ImageEditorFragment newInstance(String sourcePictureFile, byte[] transforms)
    {
        ImageEditorFragment fragment = new ImageEditorFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SOURCE_PICTURE, sourcePictureFile);
        args.putByteArray(KEY_TRANSFORMS, transforms);
        fragment.setArguments(args);
        return fragment;
    }

    public static ImageEditorFragment newInstance()
    {
        // Without arguments, onCreate falls back to a single empty placeholder layout.
        return new ImageEditorFragment();
    }

    /* Lifecycle overrides */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.mp_fragment_image_editor, container, false);

        photoView = (PhotoEditorView) layout.findViewById(R.id.mp_image_editor_fragment_imageview);
        // Action buttons open the image-source popup, the placeholder plugin asks
        // getInstanceOfPlaceHolderView for empty slots, and the rotate plugin adds rotation
        // buttons; shouldApplyPlugin decides which views get them.
        photoView.addObserver(this);
        photoView.addPlugin(new ActionButtonPlugin(this));
        photoView.addPlugin(new PlaceHolderPlugin(this));
        photoView.addPlugin(new RotatePlugin(new RotatePlugin.SimpleButtonRotatePluginListener(getContext())));

        // Allows zooming in up to ten times.
        photoView.getPhotoView().setMaxScale(10f);
        photoView.setBackgroundColor(Color.WHITE);

        template = (Button) layout.findViewById(R.id.mp_image_editor_fragment_template_button);
        template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown as a dialog with this fragment as target, so the chosen LayoutModel comes
                // back through onActivityResult with REQUEST_CODE_TEMPLATE.
                CardTemplatesFragment templatesFragment = new CardTemplatesFragment();
                templatesFragment.setTargetFragment(ImageEditorFragment.this, REQUEST_CODE_TEMPLATE);
                templatesFragment.show(getFragmentManager(), "cardtemplate");
            }
        });

        overlay = (Button) layout.findViewById(R.id.mp_image_editor_fragment_overlay_button);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the template dialog; the selected overlay path comes back under
                // REQUEST_CODE_OVERLAY.
                CardOverlaysFragment overlaysFragment = new CardOverlaysFragment();
                overlaysFragment.setTargetFragment(ImageEditorFragment.this, REQUEST_CODE_OVERLAY);
                overlaysFragment.show(getFragmentManager(), "cardoverlay");
            }
        });

        //re-applied transforms
        if(transforms != null && transforms.size() > 0)
        {
            // With a saved state, the list read back in onRestoreInstanceState is not pushed here
            // and previousPicturesUris keeps its restored value.
            if(savedInstanceState == null)
            {
                for (int i = 0; i < transforms.size(); ++i)
                {
                    // LayoutTransform entries are pushed with the flag set, as the template branch
                    // of onActivityResult also does; all other transforms are pushed with it
                    // cleared.
                    boolean isLayout = transforms.get(i) instanceof LayoutTransform;
                    photoView.pushTransform(transforms.get(i), isLayout);
                }
                //remember the pictures already used before this edition
                photoView.accept(new IPhotoEditorVisitor() {
                    @Override
                    public void visit(PhotoEditor photoEditor) {

                    }

                    @Override
                    public void visit(PhotoEditorView photoEditorView) {

                    }

                    @Override
                    public void visit(ITransform transform) {

                    }

                    @Override
                    public void visit(IPlugin plugin) {

                    }

                    @Override
                    public void visit(ImageSource imageSource) {
                        // Created lazily. Only UriImageSource images are recorded, so only these
                        // can later be deleted by doBack.
                        if(previousPicturesUris == null)
                            previousPicturesUris = new ArrayList<>();
                        if(imageSource instanceof UriImageSource)
                            previousPicturesUris.add(((UriImageSource)imageSource).getUri());
                    }
                });
                // Pushed once: a view made again when the step comes back from the back stack
                // gets the edit back from the PhotoEditorView's own saved state.
                transforms = null;
            }
        }

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // onRestoreInstanceState returns its argument, so null means first creation: the state is
        // then read from the arguments instead. This must happen before onCreateView, which reads
        // transforms.
        if(onRestoreInstanceState(savedInstanceState) == null)
        {
            mSourcePictureFile = getArgsSourcePictureFile();
            transforms = getArgsTransforms();

            // Example: with no arguments, both the source file and the transforms are null, so the
            // list becomes one LayoutTransform with a single full-size slot.
            if (transforms == null || transforms.isEmpty())
            {
                transforms = new ArrayList<ITransform>();
                transforms.add(getDefaultImageOverlayTransform(mSourcePictureFile));
            }
        }
        // Recreated every time. ImageCapture restores its own state from the same bundle it writes
        // in onSaveInstanceState.
        mImagePicker = new ImagePicker(this, R.string.mp_image_editor_choose_picture);
        mImageCapture = new ImageCapture(this);
        mImageCapture.restoreInstanceState(savedInstanceState);

        // Reattaches to worker fragments that survived recreation, so a running download or save
        // is not started twice.
        mDownloadBitmapFragment = (DownloadBitmapFragment) getFragmentManager().findFragmentByTag(TAG_FRAGMENT_DOWNLOAD_BITMAP);
        mSaveBitmapFragment = (PerformPhotoEditorFragment) getFragmentManager().findFragmentByTag(TAG_FRAGMENT_SAVE_BITMAP);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(ImageEditorFragment.class.getSimpleName(), "onActivityResult");
        if(requestCode == REQUEST_CODE_TEMPLATE)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // After RESULT_OK, data is expected to carry the "layoutmodel" extra. The view is
                // reset before the new layout is pushed.
                LayoutModel resultTemplate = (LayoutModel) data.getExtras().getParcelable("layoutmodel");
                photoView.resetView(true);
                photoView.pushTransform(new LayoutTransform(resultTemplate), true);
            }
        }
        else if(requestCode == REQUEST_CODE_OVERLAY)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // The chosen overlay is copied into a new source file, so the edit points at a
                // tracked copy that the cleanup in doBack may delete. If the copy fails, nothing
                // is pushed but the target stays in createdPicturesUris.
                String overlay = data.getStringExtra("overlay");
                File overlayFile = new File(overlay);
                File targetFile = createSourcePictureFile();
                try {
                    IOutils.copyFile(overlayFile, targetFile);
                    photoView.pushTransform(new ImageOverlayTransform(ImageSource.newInstance(Uri.fromFile(targetFile)), new RectF(0,0,1,1)));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(requestCode == FacebookPickerActivity.REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK)
        {
            Log.d(ImageEditorFragment.class.getSimpleName(), "bitmap loaded");
            // Added with commit rather than commitNow; downloadBitmap is called right away on the
            // instance, and the result returns through onBitmapDownloaded.
            if (mDownloadBitmapFragment == null)
            {
                mDownloadBitmapFragment = DownloadBitmapFragment.newInstance();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(mDownloadBitmapFragment, TAG_FRAGMENT_DOWNLOAD_BITMAP);
                transaction.commit();
            }

            // The picker returns the image location under "key_image_uri"; it is downloaded into a
            // new tracked source file.
            String url = data.getStringExtra("key_image_uri");
            File tmpTargetFile = createSourcePictureFile();
            mDownloadBitmapFragment.downloadBitmap(url, tmpTargetFile.getAbsolutePath(), this);
        }
        else if(! mImagePicker.onActivityResult(requestCode, resultCode, data, createSourcePictureFile(), this))
            mImageCapture.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onImagePickedListener(Uri imageUri) {
        // Sends the picked image to the view whose id was stored before the gallery opened.
        updateCurrentPhotoView(imageUri);
    }

    @Override
    public void onImageCaptured(Uri imageUri) {
        // Sends the captured photo to the view stored before capture started.
        updateCurrentPhotoView(imageUri);
    }

    public Bundle onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Called by onCreate, not by the framework. It restores every field that
        // onSaveInstanceState writes and returns the bundle unchanged, so callers can test it for
        // null.
        if(savedInstanceState != null)
        {
            String sourcePicture = savedInstanceState.getString(KEY_SOURCE_PICTURE);
            mSourcePictureFile = sourcePicture != null ? new File(sourcePicture) : null;
            editDestination = savedInstanceState.getParcelable(KEY_EDITION_DEST);
            currentFocusedPhotoEditorView = savedInstanceState.getInt(KEY_CURRENT_FOCUSED_PHOTOEDITORVIEW);
            // Read as a parcelable list here, unlike the byte array in the arguments.
            transforms = savedInstanceState.getParcelableArrayList(KEY_TRANSFORMS);

            createdPicturesUris = savedInstanceState.getParcelableArrayList(KEY_CREATED_PICTURES_URI);
            finalPicturesUris = savedInstanceState.getParcelableArrayList(KEY_FINAL_PICTURES_URI);
            previousPicturesUris = savedInstanceState.getParcelableArrayList(KEY_PREVIOUS_PICTURES_URI);

            debugCounter = savedInstanceState.getInt(KEY_DEBUG_COUNTER);
            debugCounter2 = savedInstanceState.getInt(KEY_DEBUG_COUNTER2);

            String savePicture = savedInstanceState.getString(KEY_SAVE_PICTURE);
            if(savePicture != null)
            {
                mSavePictureFile = new File(savePicture);
            }
        }
        return savedInstanceState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Reads photoView directly, so it relies on the view having been created. The transforms
        // are taken from the live view, not from the field.
        super.onSaveInstanceState(outState);
        if(mSourcePictureFile != null)
            outState.putString(KEY_SOURCE_PICTURE, mSourcePictureFile.getAbsolutePath());
        outState.putInt(KEY_CURRENT_FOCUSED_PHOTOEDITORVIEW, currentFocusedPhotoEditorView);

        ArrayList<ITransform> transforms = IterableUtils.makeArrayList(photoView.getTransforms());
        outState.putParcelableArrayList(KEY_TRANSFORMS, transforms);

        outState.putParcelable(KEY_EDITION_DEST, editDestination);

        outState.putParcelableArrayList(KEY_CREATED_PICTURES_URI, createdPicturesUris);
        outState.putParcelableArrayList(KEY_FINAL_PICTURES_URI, finalPicturesUris);
        outState.putParcelableArrayList(KEY_PREVIOUS_PICTURES_URI, previousPicturesUris);

        outState.putInt(KEY_DEBUG_COUNTER, debugCounter);
        outState.putInt(KEY_DEBUG_COUNTER2, debugCounter2);

        // Lets the capture helper keep its own state next to this fragment's.
        if(mImageCapture != null)
            mImageCapture.savedInstanceState(outState);

        if(mSavePictureFile != null)
            outState.putString(KEY_SAVE_PICTURE, mSavePictureFile.getAbsolutePath());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // isResumed is only reported in the log messages of updateCurrentPhotoView.
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    /* Photo edition callbacks */

    @Override
    protected void onAcceptClick() {
        // Starts the asynchronous render; the listener is told only when the bitmap has been
        // saved.
        saveImage();
    }

    @Override
    public boolean shouldApplyPlugin(PhotoEditorView photoEditorView) {
        // Returns false only for the top-level photoView, so the plugins act on any other
        // PhotoEditorView but not on it.
        return photoView != photoEditorView;
    }

    /* AbstractEditorFragment overriding */

    @Override
    public void doBack()
    {
        super.doBack();

        // If no card was saved, or its file does not exist, only the files created here are
        // deleted. Otherwise every tracked file not used in the saved edit is deleted.
        if(mSavePictureFile == null || ! mSavePictureFile.exists())
            keepPreviousFiles();
        else
            keepFinalPictureFiles();

        // Both worker fragments are removed in one transaction and their fields cleared, so a
        // later save or download creates new ones.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if(mSaveBitmapFragment != null)
        {
            transaction.remove(mSaveBitmapFragment);
            mSaveBitmapFragment = null;
        }
        if(mDownloadBitmapFragment != null)
        {
            transaction.remove(mDownloadBitmapFragment);
            mDownloadBitmapFragment = null;
        }
        transaction.commit();
    }

    /* DownloadLoadBitmapCallbacks interface */

    @Override
    public void onBitmapDownloaded(String url, String pathToBitmap) {
        // The downloaded file goes into the view stored when the Facebook picker was opened.
        File bitmapFile = new File(pathToBitmap);
        updateCurrentPhotoView(bitmapFile);
    }

    @Override
    public void onBitmapDownloadError(String url, Exception e) {

    }

    /* Plugins callbacks */

    @Override
    public void clickOnActionPlugin(IActionButtonPlugin plugin, final PhotoEditorView photoEditorView)
    {
        // Any open popup is dismissed first so only one is shown. The menu is anchored to the
        // tapped view, and that same view is passed on to onMenuItemClick.
        if(popupMenu != null)
            popupMenu.dismiss();
        popupMenu = new PopupMenu(getContext(), photoEditorView, Gravity.START);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return ImageEditorFragment.this.onMenuItemClick(menuItem, photoEditorView);
            }
        });
        popupMenu.getMenu().add(0, POPUP_MENU_PHOTO, 0, getString(R.string.mp_image_editor_take_picture));
        popupMenu.getMenu().add(0, POPUP_MENU_GALLERY, 1, getString(R.string.mp_image_editor_choose_picture));
        popupMenu.getMenu().add(0, POPUP_MENU_FACEBOOK, 2, getString(R.string.mp_image_facebook_gallery_title));
        popupMenu.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked. The target view is found
        // again through the id stored before the request, which needs getView() to be non-null.
        if(requestCode == REQUEST_CODE_PERMISSION_CHOOSE_IMAGE && grantResults.length > 0)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                PhotoEditorView photoEditorView = (PhotoEditorView) getView().findViewById(currentFocusedPhotoEditorView);
                chooseImage(photoEditorView);
            }
        }
    }


    /* Popup menu item callbacks  */

    public boolean onMenuItemClick(MenuItem item, PhotoEditorView photoEditorView)
    {
        //Get new photo from camera
        int itemId = item.getItemId();
        // Returns true for the photo, gallery, Facebook and delete ids, and false for any other id
        // so the menu can handle it.
        if (itemId == POPUP_MENU_PHOTO)
        {
            captureImage(photoEditorView);
        }
        //Get new photo from gallery
        else if (itemId == POPUP_MENU_GALLERY)
        {
            startChooseImage(photoEditorView);
        }
        //Get new photo from Facebook user account
        else if (itemId == POPUP_MENU_FACEBOOK)
        {
            chooseFacebookImage(photoEditorView);
        }
        //The delete entry is consumed without any action
        else if (itemId != POPUP_MENU_DELETE)
            return false;
        return true;
    }

    public void startChooseImage(PhotoEditorView photoEditorView)
    {
        // Both storage permissions must already be granted; otherwise the view is remembered and
        // the request's result continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            chooseImage(photoEditorView);
        }
        else
        {
            preparePhotoEditorViewToGoOut(photoEditorView);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_CHOOSE_IMAGE);
        }

    }

    public void chooseImage(PhotoEditorView photoEditorView)
    {
        //Show Gallery
        preparePhotoEditorViewToGoOut(photoEditorView);
        // The id is stored before the picker opens because its result only arrives later in
        // onActivityResult.
        mImagePicker.pickImage();
    }

    public void chooseFacebookImage(PhotoEditorView photoEditorView)
    {
        preparePhotoEditorViewToGoOut(photoEditorView);
        // The picker activity reports back in onActivityResult under REQUEST_PICK_IMAGE.
        Intent intent = new Intent(getActivity(), FacebookPickerActivity.class);
        startActivityForResult(intent, FacebookPickerActivity.REQUEST_PICK_IMAGE);
    }

    public void captureImage(PhotoEditorView photoEditorView)
    {
        preparePhotoEditorViewToGoOut(photoEditorView);
        // The destination file is created and tracked before the camera opens, so it is cleaned up
        // by doBack if it is not used.
        File destinationPhotoFile = createSourcePictureFile();
        mImageCapture.captureImage(destinationPhotoFile);
    }

    /* Placeholder callbacks */

    @Override
    public View getInstanceOfPlaceHolderView() {
        // Empty-slot view: the plus icon centered on light gray, filling its parent.
        ImageView view = new ImageView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setImageResource(R.drawable.mp_image_editor_icon_plus);
        view.setBackgroundColor(Color.LTGRAY);
        view.setScaleType(ImageView.ScaleType.CENTER);
        return view;
    }


    /* IPhotoEditorViewObserver interface */
    @Override
    public void photoEditorViewImageChanged(PhotoEditorView pev, ImageSource imageSource) {

    }

    /**
     * None of the observer events need handling here.
     */
    @Override
    public void photoEditorViewTransformStartEditing(PhotoEditorView pev, ITransform transform) {

    }

    @Override
    public void photoEditorViewTransformDidPush(PhotoEditorView pev, ITransform transform) {

    }

    @Override
    public void photoEditorViewTransformDidPop(PhotoEditorView pev, ITransform transform) {

    }

    @Override
    public void photoEditorViewTransformDidChanged(PhotoEditorView pev, ITransform transform) {

    }

    private void saveImage() {
        // A new saved-picture file is created on each accept, and its existence later guides the
        // cleanup in doBack.
        mSavePictureFile = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().createSavedPictureFile();
        saveResultAsync(mSavePictureFile, new lu.belviria.smartpostcard.services.PerformPhotoEditorFragment.PerformPhotoEditorCallback() {
            @Override
            public void onBitmapSaved(String path) {
                //update saved picture reference
                photoView.accept(new IPhotoEditorVisitor() {
                    @Override
                    public void visit(PhotoEditor photoEditor) {

                    }

                    @Override
                    public void visit(PhotoEditorView photoEditorView) {

                    }

                    @Override
                    public void visit(ITransform transform) {

                    }

                    @Override
                    public void visit(IPlugin plugin) {

                    }

                    @Override
                    public void visit(ImageSource imageSource) {
                        // Created lazily and never cleared, so repeated saves add URIs again;
                        // removeAll in keepFinalPictureFiles still drops every match. Only
                        // UriImageSource images are recorded.
                        if(finalPicturesUris == null)
                            finalPicturesUris = new ArrayList<>();
                        if(imageSource instanceof UriImageSource)
                            finalPicturesUris.add(((UriImageSource)imageSource).getUri());
                    }
                });
                // Reports the saved file and the view's transforms in the byte format that
                // newInstance accepts.
                mListener.onImageConfigured(mSavePictureFile, ParcelableUtils.marshall(photoView.getTransforms()));
            }

            @Override
            public void onBitmapSaveError(String path, Exception e) {

            }
        });
    }

}
