package lu.belviria.smartpostcard.models.cardtemplate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type Card: root of cardTemplates.json, holding the card templates under "cardTemplates".
 */
public class Card implements Parcelable {


    private CardTemplates cardTemplates;


    /**
     * Instantiates a new Card.
     */
    public Card() {
    }


    /**
     * Gets card templates.
     *
     * @return the card templates
     */
    public CardTemplates getCardTemplates() {
        return cardTemplates;
    }

    /**
     * Sets card templates.
     *
     * @param cardTemplates the card templates
     */
    public void setCardTemplates(CardTemplates cardTemplates) {
        this.cardTemplates = cardTemplates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.cardTemplates, flags);
    }

    /**
     * Instantiates a new Card.
     *
     * @param in the in
     */
    protected Card(Parcel in) {
        this.cardTemplates = in.readParcelable(CardTemplates.class.getClassLoader());
    }

    /**
     * The constant CREATOR.
     */
    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
