/*
 * Builds a 200 by 100 collage before each test, then checks pixels of the off-screen render and
 * the state around it. The helpers work together: cell fetches a cell's PhotoEditorView from the
 * overlays view, save writes a bitmap as a PNG into the cache dir and returns its file Uri,
 * waitLoaded polls until both cells have their pictures, and render draws a transform list onto a
 * white card with a ScaleToFill resize inserted at index 1. readBack sends transforms through
 * marshalled Parcel bytes, and drag feeds a synthetic finger drag.
 */
package be.seltetec.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.model.LayoutModel;
import be.seltetec.photoeditor.plugin.PlaceHolderPlugin;
import be.seltetec.photoeditor.plugin.RotatePlugin;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.ResizeTransform;
import be.seltetec.photoeditor.transform.viewable.ImageOverlayTransform;
import be.seltetec.photoeditor.transform.viewable.LayoutTransform;
import be.seltetec.photoeditor.utils.ParcelableUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import lu.belviria.smartpostcard.AppTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A collage card as the image step builds it: a two-cell LayoutTransform pushed on a laid-out
 * PhotoEditorView with the rotate plugin, a picture set in each cell, then rendered off screen by
 * PhotoEditor the way the save does (white card, resize after the first transform).
 */
@RunWith(AppTest.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

	/**
	 * W and H size both the view's layout and the rendered card, so a view coordinate and a card
	 * pixel coincide.
	 */
	private static final int W = 200;
	private static final int H = 100;

	private Context context;
	private RotatePlugin rotatePlugin;
	private PhotoEditorView view;
	private LayoutModel model;

	@Before
	public void buildCollage() throws Exception {
		context = RuntimeEnvironment.getApplication();
		rotatePlugin = new RotatePlugin(new RotatePlugin.SimpleButtonRotatePluginListener(context));
		view = editorView();

		model = new LayoutModel();
		// Boxes are fractions of the view: the first cell spans x 0 to 0.5 and the second 0.5 to
		// 1, both full height, so in a 200 by 100 view each cell is a 100 by 100 square.
		model.setItemLayoutModels(new ArrayList<>(Arrays.asList(
				new LayoutModel.ItemLayoutModel(new RectF(0, 0, 0.5f, 1)),
				new LayoutModel.ItemLayoutModel(new RectF(0.5f, 0, 1, 1)))));
		view.pushTransform(new LayoutTransform(model), true);
		layout(view);

		// Left: a 3:1 picture, red | yellow over green | blue; right: plain magenta.
		Bitmap stripes = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		fill(stripes, Color.RED, 0, 0, 20, 20);
		fill(stripes, Color.YELLOW, 20, 0, 40, 10);
		fill(stripes, Color.GREEN, 20, 10, 40, 20);
		fill(stripes, Color.BLUE, 40, 0, 60, 20);
		cell(view, 0).setImageUri(save("left.png", stripes));
		Bitmap plain = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		fill(plain, Color.MAGENTA, 0, 0, 30, 30);
		cell(view, 1).setImageUri(save("right.png", plain));
		// setImageUri does not finish loading at once; waitLoaded polls until both cells report
		// their picture loaded.
		waitLoaded(view);
	}

	@Test
	public void rendersEachCellsPictureInItsCellAsTheCellShowsIt() {
		// 200 / 2 = 100, the left cell's width, confirming the layout above took effect.
		assertEquals(W / 2, cell(view, 0).getWidth());
		Bitmap card = render(view.getTransforms());

		// The square cell shows the middle of the wide picture (centre crop), stretched to the cell.
		assertEquals(Color.YELLOW, card.getPixel(10, 25));
		// The centre crop of the 60 by 20 picture into the square cell is its middle 20 by 20, x
		// 20 to 40, yellow over green; scaled by 5, yellow fills y 0 to 50 and green y 50 to 100
		// across the whole cell.
		assertEquals(Color.YELLOW, card.getPixel(90, 25));
		assertEquals(Color.GREEN, card.getPixel(50, 75));
		// The right cell, x 100 to 200, is all magenta; two corners near its edges are checked.
		assertEquals(Color.MAGENTA, card.getPixel(110, 10));
		assertEquals(Color.MAGENTA, card.getPixel(190, 90));
	}

	@Test
	public void rotateButtonTurnsTheCellsPictureInTheRender() {
		// The rotate plugin's saved data for a cell is the button it placed, which must be a child
		// of that cell.
		View button = (View) cell(view, 0).getPluginSavedData(rotatePlugin);
		assertSame(cell(view, 0), button.getParent());
		button.performClick();

		Bitmap card = render(view.getTransforms());
		// Turned a quarter clockwise: the top (yellow) goes right.
		assertEquals(Color.GREEN, card.getPixel(25, 50));
		assertEquals(Color.YELLOW, card.getPixel(75, 50));
		assertEquals(Color.MAGENTA, card.getPixel(150, 50));
	}

	@Test
	public void transformsReadBackFromAParcelRenderTheSamePicture() {
		((View) cell(view, 0).getPluginSavedData(rotatePlugin)).performClick();
		Bitmap before = render(view.getTransforms());

		// sameAs compares every pixel, so the rotation must survive the Parcel round trip.
		assertTrue(render(readBack(view.getTransforms())).sameAs(before));
	}

	@Test
	public void cardReopenedFromItsTransformsShowsAndSavesTheCellsAsTheyWere() throws Exception {
		// The user drags the left cell's picture to its left end.
		drag(cell(view, 0).getPhotoView(), 100);
		Bitmap saved = render(view.getTransforms());
		// Before the drag, (50, 50) in the left cell was yellow; now the picture's red end sits
		// under it.
		assertEquals(Color.RED, saved.getPixel(50, 50));

		// Reopened as the image step does: each transform pushed, the collage being edited.
		PhotoEditorView reopened = editorView();
		for (ITransform transform : readBack(view.getTransforms())) {
			reopened.pushTransform(transform, transform instanceof LayoutTransform);
		}
		layout(reopened);
		waitLoaded(reopened);

		// The reopened view is built only from transforms read back, so the dragged position has
		// to be held in the transforms for the pixels to match.
		assertTrue(render(reopened.getTransforms()).sameAs(saved));
	}

	@Test
	public void overlayPushedOverTheCollageCoversItWhereItIsOpaque() throws Exception {
		// A frame: clear on its left half, black on its right half.
		Bitmap frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// Stretched over the whole card by the RectF 0, 0, 1, 1, the clear left half leaves the
		// left cell's green visible at (50, 75), while the black right half covers the magenta
		// cell at (150, 50).
		fill(frame, Color.BLACK, 10, 0, 20, 20);
		view.pushTransform(new ImageOverlayTransform(ImageSource.newInstance(save("frame.png", frame)), new RectF(0, 0, 1, 1)));

		Bitmap card = render(view.getTransforms());
		assertEquals(Color.GREEN, card.getPixel(50, 75));
		assertEquals(Color.BLACK, card.getPixel(150, 50));
	}

	@Test
	public void layoutModelKeepsItsBoxesThroughSerializationAndCloning() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(model);
		// Passes only if LayoutModel's equals compares the boxes and the boxes survive Java
		// serialization.
		assertEquals(model, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());

		LayoutModel clone = (LayoutModel) model.clone();
		clone.getItemLayoutModels().remove(1);
		// The original keeps both boxes, so the clone's list must be its own, not shared with the
		// model.
		assertEquals(2, model.getItemLayoutModels().size());
	}

	@Test
	public void bitmapSourceAndItsCloneAreOneKeyOfASet() throws Exception {
		ImageSource source = ImageSource.newInstance(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
		HashSet<ImageSource> sources = new HashSet<>(Arrays.asList(source, (ImageSource) source.clone()));
		// A source and its clone must be equal and share a hash code to collapse into one set
		// entry.
		assertEquals(1, sources.size());
	}

	@Test
	public void pluginsRemovedFromAViewNoLongerActOnIt() throws Exception {
		PhotoEditorView left = cell(view, 0);
		View button = (View) left.getPluginSavedData(rotatePlugin);
		left.removePlugin(rotatePlugin);
		left.setImageUri(save("again.png", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		waitLoaded(view);
		// After removing the plugin, reloading the cell's picture leaves the old rotate button
		// detached.
		assertNull(button.getParent());

		PlaceHolderPlugin placeHolder = new PlaceHolderPlugin(new PlaceHolderPlugin.IPlaceHolderPluginHandler() {
			public View getInstanceOfPlaceHolderView() { return new View(context); }
			public boolean shouldApplyPlugin(PhotoEditorView editorView) { return true; }
		});
		PhotoEditorView empty = editorView();
		empty.addPlugin(placeHolder);
		// Both plugins were added to this view (rotatePlugin by editorView), so both are removed
		// before the layout is pushed.
		empty.removePlugin(rotatePlugin);
		empty.removePlugin(placeHolder);
		empty.pushTransform(new LayoutTransform(model));
		// Cells made by the push after the removals carry no plugins: removed plugins are not
		// handed down to new cells.
		assertFalse(cell(empty, 0).getPlugins().iterator().hasNext());
	}

	@Test
	public void viewRestoredFromItsSavedStateGetsItsPictureBack() throws Exception {
		PhotoEditorView saved = new PhotoEditorView(context);
		// saveHierarchyState keys a view's state by its id, so restoreHierarchyState finds it only
		// on a view with the same id.
		saved.setId(7);
		Uri picture = save("saved.png", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
		saved.setImageUri(picture);
		saved.pushTransform(new ResizeTransform(W, H, ResizeTransform.ScaleMode.ScaleToFill));
		SparseArray<Parcelable> state = new SparseArray<>();
		saved.saveHierarchyState(state);

		PhotoEditorView restored = new PhotoEditorView(context);
		restored.setId(7);
		restored.restoreHierarchyState(state);
		assertEquals(ImageSource.newInstance(picture), restored.getImageSource());
		assertEquals(saved.getTransforms(), restored.getTransforms());
	}

	@Test
	public void cropPoppedWhileEditedAndPushedBackIsEditedAgain() {
		PhotoEditorView left = cell(view, 0);
		// The cell's last transform is popped and pushed back with the true flag; the drag that
		// follows must still show in the render, the red end at the cell's centre.
		left.pushTransform(left.popTransform(), true);
		drag(left.getPhotoView(), 100);
		assertEquals(Color.RED, render(view.getTransforms()).getPixel(50, 50));
	}

	private PhotoEditorView editorView() {
		PhotoEditorView editorView = new PhotoEditorView(context);
		editorView.addPlugin(rotatePlugin);
		return editorView;
	}

	private static void layout(PhotoEditorView editorView) {
		editorView.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		editorView.layout(0, 0, W, H);
	}

	private static void waitLoaded(PhotoEditorView editorView) throws InterruptedException {
		// Ten seconds at most; each round idles the main looper and sleeps 10 ms so background
		// loading can post its results.
		long end = System.currentTimeMillis() + 10000;
		while (!(cell(editorView, 0).getPhotoView().isImageLoaded() && cell(editorView, 1).getPhotoView().isImageLoaded())) {
			assertTrue("pictures not loaded", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** A finger drag to the right across the view. */
	private static void drag(View target, int dx) {
		long down = SystemClock.uptimeMillis();
		float y = target.getHeight() / 2f;
		float x = 0;
		target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// For dx 100 the ten moves go to x 10, 20, ..., 100, 50 ms apart, along the middle of
			// the view.
			x = dx * i / 10f;
			target.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The up event comes at the last x, 600 ms after down, ending the gesture where the moves
		// stopped.
		target.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Through the bytes a card keeps in the database. */
	private static List<ITransform> readBack(Iterable<? extends ITransform> transforms) {
		Parcel out = Parcel.obtain();
		ParcelableUtils.writeToParcel(out, 0, transforms);
		byte[] bytes = out.marshall();
		out.recycle();
		Parcel in = Parcel.obtain();
		in.unmarshall(bytes, 0, bytes.length);
		// unmarshall leaves the read position at the end of the data, so it is reset before
		// reading.
		in.setDataPosition(0);
		List<ITransform> read = ParcelableUtils.readFromParcel(in);
		in.recycle();
		return read;
	}

	private static PhotoEditorView cell(PhotoEditorView editorView, int index) {
		// Cells are the overlays view's children; index 0 is the left box and 1 the right one.
		return (PhotoEditorView) editorView.getOverlaysView().getChildAt(index);
	}

	private static Bitmap render(Iterable<? extends ITransform> transforms) {
		PhotoEditor editor = new PhotoEditor(transforms);
		editor.insertTransform(new ResizeTransform(W, H, ResizeTransform.ScaleMode.ScaleToFill), 1);
		Bitmap card = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		// The card starts white, so any pixel no transform draws reads as white.
		new Canvas(card).drawColor(Color.WHITE);
		return editor.applyTransformsOnImage(card);
	}

	private Uri save(String name, Bitmap bitmap) throws Exception {
		File file = new File(context.getCacheDir(), name);
		try (FileOutputStream stream = new FileOutputStream(file)) {
			// PNG is lossless, so the colours read back from the file are exactly the colours
			// filled.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		return Uri.fromFile(file);
	}

	private static void fill(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
		Paint paint = new Paint();
		paint.setColor(color);
		// drawRect's right and bottom are exclusive: a fill from 0 to 20 covers columns 0 to 19.
		new Canvas(bitmap).drawRect(left, top, right, bottom, paint);
	}
}
