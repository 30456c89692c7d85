/*
 * Root of the splash XML: a slides element whose slide children sit directly inside it with no
 * wrapper. The children are collected into one list, and that list can be sent through a Parcel.
 */
package lu.belviria.smartpostcard.models.splash;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "slides", strict = true)
public class Slides implements Parcelable {

    @ElementList(inline = true, required = true)
    private ArrayList<Slide> slide;

    public Slides() {

    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this Slides.
     */
    public ArrayList<Slide> getSlide() {
        return slide;
    }

    public void setSlide(ArrayList<Slide> slide) {
        this.slide = slide;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the count followed by each Slide through Slide's own
        // writeToParcel. The constructor reads these back with Slide.CREATOR.
        dest.writeTypedList(slide);
    }

    public Slides(Parcel source) {
        // readTypedList fills the list it is given, so the list is created first.
        slide = new ArrayList<>();
        source.readTypedList(slide, Slide.CREATOR);
    }

    public static final Parcelable.Creator<Slides> CREATOR = new Parcelable.Creator<Slides>() {
        public Slides createFromParcel(Parcel source) {
            return new Slides(source);
        }

        public Slides[] newArray(int size) {
            return new Slides[size];
        }
    };

}
