/*
 * Describes one splash slide parsed by Simple XML from a slide element. A slide has an optional id
 * attribute, a required icon element, and optional header, center and footer text blocks. Each
 * block is its own Parcelable, so a Slide travels through a Parcel with the three blocks nested
 * inside it.
 */
package lu.belviria.smartpostcard.models.splash;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "slide", strict = true)
public class Slide implements Parcelable {

    /**
     * Stays 0 when the XML gives no id attribute.
     */
    @Attribute(required = false)
    int id;

    /**
     * This element is required, so a slide element without an icon makes parsing fail.
     */
    @Element
    private String icon;

    /**
     * header, center and footer are optional and stay null when their elements are absent.
     */
    @Element(required = false)
    private Header header;

    @Element(required = false)
    private Center center;

    @Element(required = false)
    private Footer footer;

    public Slide() {

    }

    public Center getCenter() {
        return center;
    }

    public Footer getFooter() {
        return footer;
    }

    public Header getHeader() {
        return header;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public void setCenter(Center center) {
        this.center = center;
    }

    public void setFooter(Footer footer) {
        this.footer = footer;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each block's class before its data and also accepts a null
        // block. The constructor must read back in the same order: id, icon, header, center,
        // footer.
        dest.writeInt(id);
        dest.writeString(icon);
        dest.writeParcelable(header, 0);
        dest.writeParcelable(center, 0);
        dest.writeParcelable(footer, 0);
    }

    public Slide(Parcel source) {
        id = source.readInt();
        icon = source.readString();
        // Each block is read with its own class's loader so the class recorded in the Parcel can
        // be resolved. A block that was written as null comes back as null.
        header = source.readParcelable(Header.class.getClassLoader());
        center = source.readParcelable(Center.class.getClassLoader());
        footer = source.readParcelable(Footer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Slide> CREATOR = new Parcelable.Creator<Slide>() {
        public Slide createFromParcel(Parcel source) {
            return new Slide(source);
        }

        public Slide[] newArray(int size) {
            return new Slide[size];
        }
    };

}
