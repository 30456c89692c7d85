package lu.belviria.smartpostcard.features.main;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import be.melnenix.djmappbase.fragment.DoBackFragment;

import java.io.File;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.SmartPostcardFragmentActionBarActivity;
import lu.belviria.smartpostcard.features.image.ImageEditorFragment;
import lu.belviria.smartpostcard.features.preview.PreviewCardFragment;
import lu.belviria.smartpostcard.features.recipients.RecipientFragment;
import lu.belviria.smartpostcard.features.text.WriteTextFragment;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Card;

/**
 * Builds one card in R.id.main_container, step by step: picture (ImageEditorFragment), text
 * (WriteTextFragment), recipients (RecipientFragment), then preview (PreviewCardFragment), from
 * where the card goes to the basket. The card being edited is a database row: a draft (saved = 0)
 * or a basket card opened again. Each step writes its result to that row before the next one is
 * shown, so back returns to the previous step with the row already up to date.
 */
public abstract class SmartPostcardMainActivity extends SmartPostcardFragmentActionBarActivity {

	private static final String STATE_CARD_ID = "state_card_id";

	private Card mCard;

	/**
	 * The layout holding R.id.main_container.
	 */
	protected abstract int getContentViewId();

	// =========================================================================
	// Card
	// =========================================================================

	/**
	 * The card the steps work on. Its _id is an existing row.
	 */
	public Card getCard() {
		return mCard;
	}

	private Card loadCard(int id) {
		Card card = null;
		Cursor cursor = SmartPostcardContentProvider.QueryCard.getCard(getContentResolver(), id);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				card = new Card(cursor);
			}
			cursor.close();
		}
		return card;
	}

	/**
	 * The latest draft left by an earlier session, or a new one.
	 */
	private Card loadOrCreateDraft() {
		Card card = null;
		Cursor cursor = SmartPostcardContentProvider.QueryCard.getAllNotSavedCard(getContentResolver());
		if (cursor != null) {
			if (cursor.moveToLast()) {
				card = new Card(cursor);
			}
			cursor.close();
		}
		if (card == null) {
			card = createDraft();
		}
		return card;
	}

	private Card createDraft() {
		Card card = new Card();
		card.saved = 0;
		card.paid = 0;
		card._id = SmartPostcardContentProvider.QueryCard.addCard(getContentResolver(), card);
		return card;
	}

	protected boolean isCardStillStored() {
		return mCard != null && loadCard(mCard._id) != null;
	}

	// =========================================================================
	// Steps
	// =========================================================================

	/**
	 * Leaves the current step (its doBack runs, so an unfinished picture edit drops its files), empties
	 * the back stack and shows the picture step of the current card as the root step.
	 */
	protected void showFirstStep() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment current = fragmentManager.findFragmentById(getFragmentContainerId());
		if (current instanceof DoBackFragment) {
			((DoBackFragment) current).doBack();
		}
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		String sourcePicturePath = null;
		if (!TextUtils.isEmpty(mCard.source_picture_path)) {
			sourcePicturePath = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager()
					.getSourcePictureFile(mCard.source_picture_path).getAbsolutePath();
		}
		if (sourcePicturePath == null && mCard.transforms == null) {
			setFragment(ImageEditorFragment.newInstance(), false);
		} else {
			setFragment(ImageEditorFragment.newInstance(sourcePicturePath, mCard.transforms), false);
		}
	}

	/**
	 * Starts over with a draft: the one left from before, or a new one.
	 */
	protected void startDraft() {
		mCard = loadOrCreateDraft();
		showFirstStep();
	}

	/**
	 * Drops every draft and starts a new, empty card.
	 */
	protected void startNewCard() {
		SmartPostcardContentProvider.QueryCard.clearCard(getContentResolver());
		mCard = createDraft();
		showFirstStep();
	}

	/**
	 * Opens a card of the basket in the editor.
	 */
	protected void editCard(Card card) {
		mCard = card;
		showFirstStep();
	}

	public void onImageConfigured(File savedPictureFile, byte[] transforms) {
		// The database keeps the name only; the file lives in the saved folder.
		mCard.saved_picture_path = savedPictureFile.getName();
		mCard.transforms = transforms;
		SmartPostcardContentProvider.QueryCard.updateCard(getContentResolver(), mCard);

		setFragment(WriteTextFragment.newInstance(mCard.message));
	}

	public void onTextConfigured(String text) {
		mCard.message = text;
		SmartPostcardContentProvider.QueryCard.updateCard(getContentResolver(), mCard);

		setFragment(RecipientFragment.newInstance());
	}

	public void onRecipientsAdded() {
		ContentResolver contentResolver = getContentResolver();
		setFragment(PreviewCardFragment.newInstance(mCard.saved_picture_path, mCard.message,
				SmartPostcardContentProvider.QueryCard.getFirstRecipient(contentResolver, mCard),
				SmartPostcardContentProvider.QueryCard.getCountRecipientsOfCard(contentResolver, mCard._id)));
	}

	/**
	 * From the preview: the card becomes a basket card and a new draft starts.
	 */
	protected void onAddToBasketClick() {
		mCard.saved = 1;
		mCard.saved_date = System.currentTimeMillis();
		SmartPostcardContentProvider.QueryCard.updateCard(getContentResolver(), mCard);
		SmartPostcardApplication.getCurrent().getMobilePostcardTracker().sendPath("basket/add");

		mCard = createDraft();
		showFirstStep();
		onCardAddedToBasket();
	}

	/**
	 * Called once a card went to the basket.
	 */
	protected void onCardAddedToBasket() {
		supportInvalidateOptionsMenu();
	}

	// =========================================================================
	// Activity
	// =========================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The card is known before the restored steps attach and ask for it.
		if (savedInstanceState != null) {
			mCard = loadCard(savedInstanceState.getInt(STATE_CARD_ID, -1));
		}
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				supportInvalidateOptionsMenu();
			}
		});

		if (mCard == null) {
			startDraft();
		}

		if (savedInstanceState == null) {
			SmartPostcardApplication.getCurrent().getMobilePostcardTracker().sendPath("home");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mp_main, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Add to basket is offered on the preview only.
		MenuItem addToBasket = menu.findItem(R.id.mp_action_add_to_basket);
		if (addToBasket != null) {
			addToBasket.setVisible(getSupportFragmentManager()
					.findFragmentById(getFragmentContainerId()) instanceof PreviewCardFragment);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mp_action_add_to_basket) {
			onAddToBasketClick();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCard != null) {
			outState.putInt(STATE_CARD_ID, mCard._id);
		}
	}
}
