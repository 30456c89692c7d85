/*
 * Holds the bottom text block of a splash slide, read by Simple XML from a footer element. The
 * element has an optional isBold attribute and optional fr, nl, en, de and lb children. getText
 * returns the string for the active language with French as the fallback, and the block can be
 * passed through a Parcel. With strict set to true, unexpected elements or attributes make parsing
 * fail.
 */
package lu.belviria.smartpostcard.models.splash;

import android.os.Parcel;
import android.os.Parcelable;

import be.melnenix.djmappbase.language.IAvailableLanguage;

import lu.belviria.smartpostcard.features.preferences.language.Dutch;
import lu.belviria.smartpostcard.features.preferences.language.English;
import lu.belviria.smartpostcard.features.preferences.language.French;
import lu.belviria.smartpostcard.features.preferences.language.German;
import lu.belviria.smartpostcard.features.preferences.language.Letzeburgesch;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "footer", strict = true)
public class Footer implements Parcelable {

    /**
     * If isBold is missing from the XML, bold stays false.
     */
    @Attribute(name = "isBold", required = false)
    private boolean bold;

    /**
     * Each translation is optional, so any of these fields can be null after parsing.
     */
    @Element(required = false)
    private String fr;
    @Element(required = false)
    private String nl;
    @Element(required = false)
    private String en;
    @Element(required = false)
    private String de;
    @Element(required = false)
    private String lb;

    public Footer() {

    }

    public String getDe() {
        return de;
    }

    public String getEn() {
        return en;
    }

    public String getFr() {
        return fr;
    }

    public String getLb() {
        return lb;
    }

    public String getNl() {
        return nl;
    }

    /**
     * Checks the language with instanceof, in order French, English, Dutch, German, Letzeburgesch.
     * A null or unlisted language returns fr. For example, an English instance returns en even
     * when en is null, since there is no second fallback.
     */
    public String getText(IAvailableLanguage language) {
        if (language instanceof French) {
            return getFr();
        } else if (language instanceof English) {
            return getEn();
        } else if (language instanceof Dutch) {
            return getNl();
        } else if (language instanceof German) {
            return getDe();
        } else if (language instanceof Letzeburgesch) {
            return getLb();
        }
        return getFr();
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setDe(String de) {
        this.de = de;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public void setLb(String lb) {
        this.lb = lb;
    }

    public void setNl(String nl) {
        this.nl = nl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes bold as 1 or 0 and then the five strings. The Parcel constructor reads them in
        // this same order: bold, fr, nl, en, de, lb.
        dest.writeInt(bold ? 1 : 0);
        dest.writeString(fr);
        dest.writeString(nl);
        dest.writeString(en);
        dest.writeString(de);
        dest.writeString(lb);
    }

    public Footer(Parcel in){
        // A value greater than zero becomes true, so the 1 written for bold round-trips.
        bold = (in.readInt() > 0);
        fr = in.readString();
        nl = in.readString();
        en = in.readString();
        de = in.readString();
        lb = in.readString();
    }

    public static final Parcelable.Creator<Footer> CREATOR = new Parcelable.Creator<Footer>() {
        @Override
        public Footer createFromParcel(Parcel source) {
            return new Footer(source);
        }

        @Override
        public Footer[] newArray(int size) {
            return new Footer[size];
        }
    };

}
