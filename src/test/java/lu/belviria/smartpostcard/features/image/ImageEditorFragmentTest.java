/*
 * Runs the picture step of the card editor end to end on real JPEG files. It fills cells from the
 * gallery and from a camera, rotates one, adds an overlay and accepts. It then reads back the
 * rendered card picture and the transforms stored on the card row. Two more tests check that an
 * accepted source picture survives leaving the step and recreating the activity. They also check
 * that the template chooser still works after its state has gone through a Parcel. The helpers
 * from CardScreenTest open the main screen, tap menu and popup items, and wait for loads.
 */
package lu.belviria.smartpostcard.features.image;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;

import be.seltetec.photoeditor.PhotoEditor;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.imagesource.UriImageSource;
import be.seltetec.photoeditor.plugin.IPlugin;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.viewable.RotateTransform;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.main.CardScreenTest;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;
import lu.belviria.smartpostcard.features.text.WriteTextFragment;
import lu.belviria.smartpostcard.models.entity.Card;
import lu.belviria.smartpostcard.utils.ParcelableUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageEditorFragmentTest extends CardScreenTest {

	@Test
	public void pictureStep() throws Exception {
		SmartPostcardApplication app = (SmartPostcardApplication) RuntimeEnvironment.getApplication();
		// A made-up camera activity with an image capture filter in the default category, so the
		// editor finds an app that takes pictures and offers the camera item.
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
		openMainScreen();
		assertTrue(step() instanceof ImageEditorFragment);

		// One big cell on the left, two small ones on the right.
		chooseTemplate(3);
		// cells() leaves out the editor's own view, so this counts only picture cells.
		assertEquals(3, cells().size());

		// Gallery: the picked picture is copied into the source folder.
		pickFromGallery(cells().get(0), writeJpeg(new File(app.getExternalFilesDir(null), "gallery/beach.jpg"), 600, 400, Color.BLUE));

		// Camera: the camera writes through the FileProvider into the file the editor made.
		cells().get(1).getPhotoView().performClick();
		tapPopupItem(R.string.mp_image_editor_take_picture);
		// The capture intent must carry EXTRA_OUTPUT as a content Uri; the test writes the JPEG
		// through the resolver into it, as a camera app would.
		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		writeJpeg(app.getContentResolver().openOutputStream(output), 400, 600, Color.RED);
		// The result carries no data intent; the editor has to read the picture from the output
		// Uri it handed out.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
		idle();

		// Pictures load off the main thread, so the test polls for up to 10 seconds until both
		// cells report a loaded image.
		waitFor(() -> cells().get(0).getPhotoView().isImageLoaded() && cells().get(1).getPhotoView().isImageLoaded(), 10);
		File sourceFolder = app.getMobilePostcardFolderManager().getSourcePicturePath();
		// One copied file per filled cell; the camera file was made in this folder.
		assertEquals(2, sourceFolder.listFiles().length);

		rotateButton(cells().get(0)).performClick();
		// A single tap turns the picture by 90 degrees.
		assertEquals(90, cells().get(0).getPhotoView().getOrientation());

		// An overlay over the whole card, copied into the source folder too.
		step().getView().findViewById(R.id.mp_image_editor_fragment_overlay_button).performClick();
		idle();
		DialogFragment overlays = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("cardoverlay");
		// Taps the first overlay of the dialog's list.
		findAll(overlays.getDialog().getWindow().getDecorView(), RecyclerView.class).get(0).getChildAt(0).performClick();
		idle();
		// The third file is the overlay's copy.
		assertEquals(3, sourceFolder.listFiles().length);

		int cardId = main.getCard()._id;
		acceptPicture();

		// The card picture: blue from the gallery on the left, red from the camera top right, the
		// empty cell left white.
		Card card = card(cardId);
		File saved = app.getMobilePostcardFolderManager().getSavedPictureFile(card.saved_picture_path);
		Bitmap picture = BitmapFactory.decodeFile(saved.getAbsolutePath());
		// The sample points follow the layout: x 300 of 1800 lies in the big left cell. At x 1300,
		// y 300 falls in the top half of 1200 and y 900 in the bottom half.
		assertEquals(1800, picture.getWidth());
		assertEquals(1200, picture.getHeight());
		// JPEG is lossy, so the colours are checked against thresholds rather than exact values.
		assertBlue(picture.getPixel(300, 600));
		assertRed(picture.getPixel(1300, 300));
		assertEquals(Color.WHITE, picture.getPixel(1300, 900));

		// The transforms on the row name the three source files and keep the rotation.
		final Set<String> pictures = new TreeSet<>();
		final List<Integer> rotations = new ArrayList<>();
		// The stored bytes are unmarshalled into a PhotoEditor and walked with a visitor: image
		// sources give file paths, and rotate transforms give their degrees.
		new PhotoEditor(ParcelableUtils.<ITransform>unmarshallArray(card.transforms)).accept(new IPhotoEditorVisitor() {
			public void visit(PhotoEditor photoEditor) {
			}

			public void visit(PhotoEditorView photoEditorView) {
			}

			public void visit(ImageSource imageSource) {
				// Every image source is cast to UriImageSource; any other kind fails the test
				// here.
				pictures.add(((UriImageSource) imageSource).getUri().getPath());
			}

			public void visit(IPlugin plugin) {
			}

			public void visit(ITransform transform) {
				if (transform instanceof RotateTransform) {
					rotations.add(((RotateTransform) transform).getDegrees());
				}
			}
		});
		Set<String> sources = new TreeSet<>();
		for (File file : sourceFolder.listFiles()) {
			sources.add(file.getAbsolutePath());
		}
		// TreeSets ignore order, so the check holds only if every file in the source folder is
		// referenced and no other path is.
		assertEquals(sources, pictures);
		assertTrue(rotations.contains(90));
		assertTrue(step() instanceof WriteTextFragment);
	}

	@Test
	public void acceptedPictureStaysAfterRecreationWhenTheStepIsLeft() throws Exception {
		// A saved card already in the database, so that the basket has a row to edit after
		// recreation.
		storeCard("Hallo", 1, System.currentTimeMillis(), 0);
		openMainScreen();
		pickFromGallery(cells().get(0), writeJpeg(new File(main.getExternalFilesDir(null), "gallery/beach.jpg"), 600, 400, Color.BLUE));
		waitFor(() -> cells().get(0).getPhotoView().isImageLoaded(), 10);
		// The file in the source folder that the gallery pick was copied to.
		File picture = new File(((UriImageSource) cells().get(0).getImageSource()).getUri().getPath());
		acceptPicture();
		main.onBackPressed();
		idle();
		main = controller.recreate().get();
		idle();
		openBasket();
		select(0);
		tapAction(R.id.mp_action_edit, R.string.mp_basket_action_edit);
		// Back, recreation and reopening the card from the basket must not have deleted the
		// accepted picture.
		assertTrue(picture.exists());
	}

	@Test
	public void templateChooserComesBackFromAParcelledState() throws Exception {
		openMainScreen();
		step().getView().findViewById(R.id.mp_image_editor_fragment_template_button).performClick();
		idle();
		Bundle state = new Bundle();
		// The state is saved as the system saves it before it kills the activity.
		controller.pause().stop().saveInstanceState(state);
		// The trip through a Parcel forces every Parcelable in the state to be marshalled, rather
		// than handed over as a live object.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		parcel.setDataPosition(0);
		// A new activity from the same intent and the read-back state stands for the process
		// coming back.
		controller = Robolectric.buildActivity(SmartPostcardNavigationDrawerActivity.class, main.getIntent())
				.setup(parcel.readBundle(getClass().getClassLoader()));
		main = controller.get();
		idle();
		// The fragment manager restores the chooser dialog under its tag.
		DialogFragment templates = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("cardtemplate");
		RecyclerView list = findAll(templates.getDialog().getWindow().getDecorView(), RecyclerView.class).get(0);
		// Row 1 of the chooser is a two-cell template, which the cell count confirms.
		list.getChildAt(1).findViewById(R.id.mp_item_card_template_framelayout).performClick();
		idle();
		assertEquals(2, cells().size());
	}

	private static void assertBlue(int pixel) {
		// The pixel in hex is the failure message; 200 and 50 leave room for JPEG error.
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50);
	}

	private static void assertRed(int pixel) {
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 50 && Color.green(pixel) < 50);
	}
}
