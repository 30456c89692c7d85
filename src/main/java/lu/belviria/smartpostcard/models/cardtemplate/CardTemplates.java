package lu.belviria.smartpostcard.models.cardtemplate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The type Card templates.
 */
public class CardTemplates implements Parcelable {


    private List<Templates> templates;


    /**
     * Instantiates a new Card templates.
     */
    public CardTemplates() {
    }


    /**
     * Gets templates.
     *
     * @return the templates
     */
    public List<Templates> getTemplates() {
        return templates;
    }

    /**
     * Sets templates.
     *
     * @param templates the templates
     */
    public void setTemplates(List<Templates> templates) {
        this.templates = templates;
    }
    @Override
    public int describeContents() {
        // Nothing written here holds a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Templates is flattened by its own writeToParcel. The Parcel constructor must read
        // with createTypedArrayList and Templates.CREATOR to match.
        dest.writeTypedList(this.templates);
    }


    /**
     * Instantiates a new Card templates.
     *
     * @param templates the templates
     */
    public CardTemplates(List<Templates> templates) {
        this.templates = templates;
    }

    /**
     * Instantiates a new Card templates.
     *
     * @param in the in
     */
    protected CardTemplates(Parcel in) {
        // A list written as null comes back as null, not as an empty list. Otherwise the result is
        // a new ArrayList, separate from the written one.
        this.templates = in.createTypedArrayList(Templates.CREATOR);
    }

    /**
     * The constant CREATOR.
     */
    public static final Parcelable.Creator<CardTemplates> CREATOR = new Parcelable.Creator<CardTemplates>() {
        @Override
        public CardTemplates createFromParcel(Parcel source) {
            return new CardTemplates(source);
        }

        @Override
        public CardTemplates[] newArray(int size) {
            return new CardTemplates[size];
        }
    };
}
