package lu.belviria.smartpostcard.models.cardtemplate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The type Templates.
 */
public class Templates implements Parcelable {


    private List<EditorViews> editorViews;
    private String _id;
    private String _name;


    /**
     * Instantiates a new Templates.
     */
    public Templates() {
    }


    /**
     * Gets editor views.
     *
     * @return the editor views
     */
    public List<EditorViews> getEditorViews() {
        return editorViews;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String get_id() {
        return _id;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String get_name() {
        return _name;
    }

    /**
     * Sets editor views.
     *
     * @param editorViews the editor views
     */
    public void setEditorViews(List<EditorViews> editorViews) {
        this.editorViews = editorViews;
    }

    /**
     * Sets id.
     *
     * @param _id the id
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Sets name.
     *
     * @param _name the name
     */
    public void set_name(String _name) {
        this._name = _name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first, then id, then name, and the Parcel constructor reads in the same
        // order. Each view is flattened by EditorViews.writeToParcel. A null list is written as a
        // marker that reads back as null.
        dest.writeTypedList(this.editorViews);
        dest.writeString(this._id);
        dest.writeString(this._name);
    }


    /**
     * Instantiates a new Templates.
     *
     * @param editorViews the editor views
     * @param _id         the  id
     * @param _name       the  name
     */
    public Templates(List<EditorViews> editorViews, String _id, String _name) {
        // Keeps the list passed in rather than a copy, so later changes by the caller show here.
        this.editorViews = editorViews;
        this._id = _id;
        this._name = _name;
    }

    /**
     * Instantiates a new Templates.
     *
     * @param in the in
     */
    protected Templates(Parcel in) {
        // Must stay in step with writeToParcel. Reordering these reads would make the list's data
        // be read as strings.
        this.editorViews = in.createTypedArrayList(EditorViews.CREATOR);
        this._id = in.readString();
        this._name = in.readString();
    }

    /**
     * The constant CREATOR.
     */
    public static final Parcelable.Creator<Templates> CREATOR = new Parcelable.Creator<Templates>() {
        @Override
        public Templates createFromParcel(Parcel source) {
            return new Templates(source);
        }

        @Override
        public Templates[] newArray(int size) {
            return new Templates[size];
        }
    };
}
