/*
 * Events the basket screen forwards to its hosting activity, which must implement this interface
 * or attaching the basket fragment fails.
 */
package lu.belviria.smartpostcard.features.basket;

import lu.belviria.smartpostcard.models.entity.Card;

public interface BasketCallbacks {
	boolean canShowBasketIcon();

	void onCardDeleted();

	void onCardItemSelected(Card card);

	void onCreateDuplicateCardClick(Card duplicate);

	void onCreateNewCardClick();

	void onCreditManagementClick();

	void onSendAllCardsClick();
}
