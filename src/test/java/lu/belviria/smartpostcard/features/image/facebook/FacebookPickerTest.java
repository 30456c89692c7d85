/*
 * Tests the Facebook photo picker against the stub server. From the main screen, a cell's popup
 * starts the picker for a result. The picker lists albums, then an album's photos, and the chosen
 * photo is downloaded into the source folder and shown in the cell. The fields are set by
 * openPickerFromCell, which each test calls first; returnToMain then hands the picker's result to
 * the main screen and resumes it. Other tests cover an empty album, recreation, backing out, and a
 * download whose main screen is destroyed.
 */
package lu.belviria.smartpostcard.features.image.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.UriImageSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;
import lu.belviria.smartpostcard.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookPickerTest extends AppTest {

	/**
	 * Controller of the main screen, kept so that tests can resume or destroy it after the picker.
	 */
	private ActivityController<SmartPostcardNavigationDrawerActivity> mainScreen;
	private SmartPostcardNavigationDrawerActivity main;
	/**
	 * The request the main screen started, needed to route the picker's result back to it.
	 */
	private ShadowActivity.IntentForResult pickRequest;

	@Test
	public void pickedPhotoIsDownloadedIntoTheCell() throws Exception {
		StubServer.Album album = server.albums.get(0);
		FacebookPickerActivity picker = openPickerFromCell().get();
		// The stub server starts with two albums; waiting on that count also waits for the load.
		RecyclerView albums = list(picker, 2);
		albums.findViewHolderForAdapterPosition(0).itemView.performClick();
		// The same RecyclerView now lists the photos of album 0.
		RecyclerView photos = list(picker, album.photos.size());
		photos.findViewHolderForAdapterPosition(1).itemView.performClick();

		returnToMain(picker);
		final File sources = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getSourcePicturePath();
		final PhotoEditorView cell = cell();
		waitFor(() -> cell.getPhotoView().isImageLoaded(), 10);
		assertEquals(160, cell.getPhotoView().getSWidth());
		File file = new File(((UriImageSource) cell.getImageSource()).getUri().getPath());
		// The download lies directly in the source folder and holds exactly the stub photo's
		// bytes.
		assertEquals(sources, file.getParentFile());
		assertArrayEquals(album.photos.get(1).png, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void albumWithoutPhotosShowsEmptyList() throws Exception {
		// Added after the two default albums, so it sits at position 2.
		server.addAlbum("Vide", 0);
		FacebookPickerActivity picker = openPickerFromCell().get();
		list(picker, 3).findViewHolderForAdapterPosition(2).itemView.performClick();
		RecyclerView photos = list(picker, 0);
		assertEquals(0, photos.getChildCount());
	}

	@Test
	public void recreatedPickerShowsTheAlbumsAgain() throws Exception {
		ActivityController<FacebookPickerActivity> picker = openPickerFromCell();
		list(picker.get(), 2);
		// With the server emptied, two albums after recreation can only come from the saved state.
		server.albums.clear();
		picker.recreate();
		assertEquals(2, list(picker.get(), 2).getChildCount());
	}

	@Test
	public void backFromPhotosShowsAlbumsAndBackAgainLeavesTheCellEmpty() throws Exception {
		FacebookPickerActivity picker = openPickerFromCell().get();
		list(picker, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
		list(picker, 3);
		// The first back goes from the photos to the albums instead of closing the picker.
		picker.onBackPressed();
		list(picker, 2);
		picker.onBackPressed();

		// The second back closes the picker with a cancelled result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		returnToMain(picker);
		ShadowLooper.idleMainLooper();
		// A cancelled pick leaves the cell without an image source.
		assertNull(cell().getImageSource());
	}

	@Test
	public void downloadEndsWhenTheMainScreenIsDestroyedBeforeItResumes() throws Exception {
		FacebookPickerActivity picker = openPickerFromCell().get();
		list(picker, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
		list(picker, server.albums.get(0).photos.size()).findViewHolderForAdapterPosition(1).itemView.performClick();
		List<Runnable> held = new ArrayList<>();
		// AsyncTask work is collected instead of run, so the download that the result starts is
		// held back.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		shadowOf(main).receiveResult(pickRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The main screen is destroyed before it resumes; the held download then runs on a plain
		// thread and must end within 5 seconds.
		mainScreen.destroy();
		Thread download = new Thread(held.get(0));
		download.start();
		download.join(5000);
		assertFalse(download.isAlive());
	}

	/** Main screen, click on the editor's cell, "Facebook" in its popup: the picker it starts. */
	private ActivityController<FacebookPickerActivity> openPickerFromCell() {
		mainScreen = Robolectric.buildActivity(SmartPostcardNavigationDrawerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SmartPostcardNavigationDrawerActivity.class)).setup();
		main = mainScreen.get();
		cell().getPhotoView().performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = find(popup.getContentView(), ListView.class);
		String facebook = main.getString(R.string.mp_image_facebook_gallery_title);
		// The Facebook item is found by its title, not by its position in the popup.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (facebook.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
			}
		}
		pickRequest = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FacebookPickerActivity.class.getName(), pickRequest.intent.getComponent().getClassName());
		// The main screen is paused, stopped and its state saved, as when the picker covers it.
		mainScreen.pause().stop().saveInstanceState(new Bundle());
		return Robolectric.buildActivity(FacebookPickerActivity.class, pickRequest.intent).setup();
	}

	/** The picker's result reaches the main screen, which comes back to the front. */
	private void returnToMain(FacebookPickerActivity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(pickRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The result is delivered before the main screen starts and resumes, as Android calls
		// onActivityResult before onResume.
		mainScreen.start().resume();
	}

	/** The picker's list, once it holds the given number of items. */
	private static RecyclerView list(final Activity picker, final int count) throws Exception {
		waitFor(() -> {
			RecyclerView r = picker.findViewById(R.id.mp_facebook_photos_recycler);
			// The list must be shown, have an adapter, and hold exactly the expected count.
			return r != null && r.isShown() && r.getAdapter() != null && r.getAdapter().getItemCount() == count;
		}, 10);
		RecyclerView list = picker.findViewById(R.id.mp_facebook_photos_recycler);
		// A fixed 480 by 800 measure and layout makes the rows exist for
		// findViewHolderForAdapterPosition and getChildCount.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** The editor's one cell. */
	private PhotoEditorView cell() {
		// findAll returns the editor itself as well, so it is skipped and the first other
		// PhotoEditorView is the cell.
		PhotoEditorView editor = main.findViewById(R.id.mp_image_editor_fragment_imageview);
		for (PhotoEditorView v : findAll(editor, PhotoEditorView.class)) {
			if (v != editor) {
				return v;
			}
		}
		throw new AssertionError("no cell");
	}

	/**
	 * The first view of that type under the root; fails when there is none.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		java.util.List<T> found = findAll(root, type);
		if (found.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName());
		}
		return found.get(0);
	}
}
