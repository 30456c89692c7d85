package lu.belviria.smartpostcard.features.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.melnenix.support.v4.widget.ModalListView;
import be.seltetec.photoeditor.PhotoEditorView;
import be.seltetec.photoeditor.imagesource.ImageSource;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.viewable.ImageOverlayTransform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.SmartPostcardFolderManager;
import lu.belviria.smartpostcard.features.basket.BasketFragment;
import lu.belviria.smartpostcard.features.recipients.RecipientScreenTest;
import lu.belviria.smartpostcard.features.text.WriteTextFragment;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Card;
import lu.belviria.smartpostcard.models.entity.Recipient;
import lu.belviria.smartpostcard.utils.ParcelableUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the card tests share: the main screen opened as the app opens it, taps on its menu items,
 * views looked up by class, and real pictures on disk.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class CardScreenTest extends AppTest {

	protected ActivityController<SmartPostcardNavigationDrawerActivity> controller;
	protected SmartPostcardNavigationDrawerActivity main;

	/**
	 * FileProvider keeps the folders it serves in a static cache, filled by the first test of the
	 * run; each test has its own files folder.
	 */
	@Before
	public void forgetFileProviderFolders() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** The main screen, started by the intent the app's starter builds. */
	protected SmartPostcardNavigationDrawerActivity openMainScreen() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		SmartPostcardActivityStarter.startCardFirstActivity(from);
		Intent intent = shadowOf(from).getNextStartedActivity();
		controller = Robolectric.buildActivity(SmartPostcardNavigationDrawerActivity.class, intent).setup();
		main = controller.get();
		idle();
		return main;
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** The step shown in the main container. */
	protected Fragment step() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	/** Taps a visible item of the action bar, as the user does. */
	protected void tapMenu(int id) {
		main.invalidateOptionsMenu();
		idle();
		Menu menu = shadowOf(main).getOptionsMenu();
		assertNotNull("no options menu", menu);
		MenuItem item = menu.findItem(id);
		assertNotNull("no menu item " + main.getResources().getResourceEntryName(id), item);
		assertTrue("menu item hidden: " + item.getTitle(), item.isVisible());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	/** Taps the item of the open popup menu that shows this title. */
	protected void tapPopupItem(int titleId) {
		String title = main.getString(titleId);
		ShadowWindowManagerImpl windowManager = Shadow.extract(main.getWindowManager());
		for (View root : windowManager.getViews()) {
			for (ListView list : findAll(root, ListView.class)) {
				for (int position = 0; position < list.getCount(); position++) {
					Object item = list.getItemAtPosition(position);
					if (item instanceof MenuItem && title.contentEquals(((MenuItem) item).getTitle())) {
						list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
								list.getItemIdAtPosition(position));
						idle();
						return;
					}
				}
			}
		}
		throw new AssertionError("no popup item " + title);
	}

	/** The cells of the picture step: the editor's own view is left out. */
	protected List<PhotoEditorView> cells() {
		List<PhotoEditorView> cells = findAll(step().getView(), PhotoEditorView.class);
		cells.remove(0);
		return cells;
	}

	/** Picks the template at this row of the template chooser. */
	protected void chooseTemplate(int position) {
		step().getView().findViewById(R.id.mp_image_editor_fragment_template_button).performClick();
		idle();
		DialogFragment templates = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("cardtemplate");
		RecyclerView list = findAll(templates.getDialog().getWindow().getDecorView(), RecyclerView.class).get(0);
		list.scrollToPosition(position);
		idle();
		list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mp_item_card_template_framelayout).performClick();
		idle();
	}

	/** Fills the cell from the gallery, which hands back this picture through a content Uri. */
	protected void pickFromGallery(PhotoEditorView cell, File picture) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Uri uri = FileProvider.getUriForFile(app, "lu.belviria.smartpostcard.provider", picture);
		cell.getPhotoView().performClick();
		tapPopupItem(R.string.mp_image_editor_choose_picture);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	/** The cell's rotate button, shown once its picture is loaded. */
	protected ImageView rotateButton(PhotoEditorView cell) {
		List<ImageView> buttons = new ArrayList<>();
		for (ImageView view : findAll(cell, ImageView.class)) {
			if (view.hasOnClickListeners()) {
				buttons.add(view);
			}
		}
		assertEquals(1, buttons.size());
		return buttons.get(0);
	}

	protected BasketFragment basket() {
		return (BasketFragment) main.getSupportFragmentManager().findFragmentByTag("basket_fragment");
	}

	/**
	 * The basket's list once every load that a change of the cards started has reached it: each load gives the list a
	 * new adapter, which drops the selection.
	 */
	protected ModalListView list() throws Exception {
		Loader<Cursor> cards = basket().getLoaderManager().getLoader(0);
		waitFor(() -> {
			idle();
			StringWriter state = new StringWriter();
			cards.dump("", null, new PrintWriter(state), null);
			return !state.toString().contains("Task=");
		}, 10);
		return (ModalListView) basket().getView().findViewById(R.id.mp_fragment_basket_listview);
	}

	protected View row(int position) throws Exception {
		ModalListView list = list();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** Opens the drawer from the action bar. */
	protected void openBasket() {
		tapMenu(R.id.mp_action_basket);
	}

	/** A long press selects the card and brings the action bar of the selection. */
	protected void select(int position) throws Exception {
		ModalListView list = list();
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Taps an item of the selection's action bar, in its overflow menu when the bar has no room for it. */
	protected void tapAction(int id, int titleId) {
		View overflow = null;
		for (View view : findAll(main.getWindow().getDecorView(), View.class)) {
			if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id && view.isShown()) {
				view.performClick();
				idle();
				return;
			}
			if (view.getClass().getName().endsWith("OverflowMenuButton") && view.isShown()) {
				overflow = view;
			}
		}
		assertNotNull("no action bar item nor overflow button", overflow);
		overflow.performClick();
		idle();
		tapPopupItem(titleId);
	}

	/** Accepts the picture step as it stands and waits for the text step. */
	protected void acceptPicture() throws Exception {
		tapMenu(R.id.mp_action_accept);
		waitFor(() -> step() instanceof WriteTextFragment, 20);
	}

	/** Types the text key by key in the text step. */
	protected void type(String text) {
		EditText field = (EditText) step().getView().findViewById(R.id.mp_fragment_write_text_edit_text);
		for (int i = 0; i < text.length(); i++) {
			field.getText().insert(field.getSelectionStart(), text.substring(i, i + 1));
		}
		idle();
	}

	protected boolean isMenuItemVisible(int id) {
		main.invalidateOptionsMenu();
		idle();
		MenuItem item = shadowOf(main).getOptionsMenu().findItem(id);
		return item != null && item.isVisible();
	}

	/** A JPEG of one colour. */
	protected static void writeJpeg(OutputStream out, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	protected static File writeJpeg(File file, int width, int height, int color) throws Exception {
		file.getParentFile().mkdirs();
		writeJpeg(new FileOutputStream(file), width, height, color);
		return file;
	}

	protected Card card(int id) {
		Cursor cursor = SmartPostcardContentProvider.QueryCard.getCard(resolver(), id);
		Card card = cursor.moveToFirst() ? new Card(cursor) : null;
		cursor.close();
		return card;
	}

	/**
	 * A card as the editor leaves it: one picture from the source folder over the whole card, and
	 * its rendered picture in the saved folder.
	 */
	protected Card storeCard(String message, int saved, long savedDate, int paid) throws Exception {
		SmartPostcardFolderManager folders = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager();
		File source = writeJpeg(folders.createSourcePictureFile(), 300, 200, Color.GREEN);
		File picture = writeJpeg(folders.createSavedPictureFile(), 1800, 1200, Color.GREEN);
		List<ITransform> transforms = new ArrayList<>();
		transforms.add(new ImageOverlayTransform(ImageSource.newInstance(Uri.fromFile(source)), new RectF(0, 0, 1, 1)));
		Card card = new Card();
		card.message = message;
		card.saved = saved;
		card.saved_date = savedDate;
		card.paid = paid;
		card.saved_picture_path = picture.getName();
		card.transforms = ParcelableUtils.marshall(transforms);
		card._id = SmartPostcardContentProvider.QueryCard.addCard(resolver(), card);
		return card;
	}

	/** A recipient stored and linked to the card, as the recipient step leaves it. */
	protected Recipient addRecipient(Card card, String first, String last) {
		Recipient recipient = RecipientScreenTest.storeRecipient(first, last, "Bruxelles", "BE", System.currentTimeMillis());
		SmartPostcardContentProvider.QueryRelCardDest.addRelRecipientToCard(resolver(), card, recipient);
		return recipient;
	}
}
