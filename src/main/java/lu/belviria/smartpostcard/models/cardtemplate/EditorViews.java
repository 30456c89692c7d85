package lu.belviria.smartpostcard.models.cardtemplate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type Editor views.
 */
public class EditorViews implements Parcelable {
    /**
     * Fields are declared height, width, x, y. Every constructor and the parcel use the order x,
     * y, width, height instead.
     */
    private float _height;
    private float _width;
    private float _x;
    private float _y;


    /**
     * Instantiates a new Editor views.
     */
    public EditorViews() {
        // All four values start at 0. The arguments go x, y, width, height.
        this(0,0,0,0);
    }


    /**
     * Gets height.
     *
     * @return the height
     */
    public float get_height() {
        return _height;
    }

    /**
     * Gets width.
     *
     * @return the width
     */
    public float get_width() {
        return _width;
    }

    /**
     * Gets x.
     *
     * @return the x
     */
    public float get_x() {
        return _x;
    }

    /**
     * Gets y.
     *
     * @return the y
     */
    public float get_y() {
        return _y;
    }

    /**
     * Sets height.
     *
     * @param height the height
     */
    public void set_height(float height) {
        this._height = height;
    }

    /**
     * Sets width.
     *
     * @param width the width
     */
    public void set_width(float width) {
        this._width = width;
    }

    /**
     * Sets x.
     *
     * @param x the x
     */
    public void set_x(float x) {
        this._x = x;
    }

    /**
     * Sets y.
     *
     * @param y the y
     */
    public void set_y(float y) {
        this._y = y;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is x, y, width, height, and the Parcel constructor must read in exactly this
        // order. A Parcel carries no field names, and all four are floats, so swapping two writes
        // would silently swap those values.
        dest.writeFloat(this._x);
        dest.writeFloat(this._y);
        dest.writeFloat(this._width);
        dest.writeFloat(this._height);
    }


    /**
     * Instantiates a new Editor views.
     *
     * @param _x      the  x
     * @param _y      the  y
     * @param _width  the  width
     * @param _height the  height
     */
    public EditorViews(float _x, float _y, float _width, float _height) {
        this._x = _x;
        this._y = _y;
        this._width = _width;
        this._height = _height;
    }

    /**
     * Instantiates a new Editor views.
     *
     * @param in the in
     */
    protected EditorViews(Parcel in) {
        // Reads in the same order as writeToParcel.
        this._x = in.readFloat();
        this._y = in.readFloat();
        this._width = in.readFloat();
        this._height = in.readFloat();
    }

    /**
     * The constant CREATOR.
     */
    public static final Parcelable.Creator<EditorViews> CREATOR = new Parcelable.Creator<EditorViews>() {
        @Override
        public EditorViews createFromParcel(Parcel source) {
            return new EditorViews(source);
        }

        @Override
        public EditorViews[] newArray(int size) {
            return new EditorViews[size];
        }
    };
}
