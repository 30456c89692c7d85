/*
 * Holds the boxes of a collage as an ordered list of items, each wrapping a RectF of normalized
 * coordinates, and lets the list be copied, compared and sent through a Parcel or a Java object
 * stream. clone copies deeply, down to new RectF objects, while the getters and setters hand over
 * the live list and rectangles. Equality and hashing delegate to the list and from there to each
 * RectF, so two layouts match when they hold equal rectangles in the same order. Parcelling writes
 * the list as a typed list read back through ItemLayoutModel.CREATOR; Java serialization writes
 * each rectangle as a float array because RectF is not Serializable.
 */
package be.seltetec.photoeditor.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link LayoutModel} describes the layout of the collage. A collage is a list of boxes which can be arranged freely.
 * This class holds the coordinates of those boxes.
 */
public class LayoutModel implements Cloneable, Parcelable, Serializable {

    /**
     * Order of the boxes matters to equals and hashCode. The field can be set to null; equals,
     * hashCode and clone treat a null list as a valid state.
     */
    protected List<ItemLayoutModel> itemLayoutModels;

    public LayoutModel() {
        // Starts empty rather than null so callers can add boxes right away.
        this.itemLayoutModels = new ArrayList<>();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        LayoutModel layoutModel = (LayoutModel) super.clone();
        // A fresh list of cloned items keeps adding, removing or moving boxes on the clone from
        // changing the original.
        if (itemLayoutModels != null) {
            layoutModel.itemLayoutModels = new ArrayList<>();
            for (ItemLayoutModel itemLayoutModel : itemLayoutModels) {
                layoutModel.itemLayoutModels.add((ItemLayoutModel) itemLayoutModel.clone());
            }
        }
        // When the source list is null the clone keeps the null reference that super.clone copied.
        return layoutModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LayoutModel)) {
            return false;
        }

        LayoutModel that = (LayoutModel) o;

        // List equality compares items pairwise in order, so a layout with boxes [A, B] is not
        // equal to one with [B, A].
        return itemLayoutModels != null
                ? itemLayoutModels.equals(that.itemLayoutModels)
                : that.itemLayoutModels == null;
    }

    public List<ItemLayoutModel> getItemLayoutModels() {
        // Returns the live list; adding or removing through it alters this model and its hash.
        return itemLayoutModels;
    }

    @Override
    public int hashCode() {
        return itemLayoutModels != null
                ? itemLayoutModels.hashCode()
                : 0;
    }

    public void setItemLayoutModels(List<ItemLayoutModel> itemLayoutModels) {
        // Stores the given list without copying it, so the caller and this model share one list.
        this.itemLayoutModels = itemLayoutModels;
    }

    @Override
    public String toString() {
        return "LayoutModel{" +
                "itemLayoutModels=" + itemLayoutModels.toString() +
                '}';
    }

    /*
    ------------------------------------------------------------
    |          PARCELABLE
    ------------------------------------------------------------
    */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each item is written through its own writeToParcel; the Parcel constructor reads it back
        // with createTypedArrayList from the same position.
        dest.writeTypedList(this.itemLayoutModels);
    }

    protected LayoutModel(Parcel in) {
        // A null list written by writeTypedList reads back here as null.
        this.itemLayoutModels = in.createTypedArrayList(ItemLayoutModel.CREATOR);
    }

    public static final Parcelable.Creator<LayoutModel> CREATOR = new Parcelable.Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel source) {
            return new LayoutModel(source);
        }

        @Override
        public LayoutModel[] newArray(int size) {
            return new LayoutModel[size];
        }
    };

    /**
     * {@link ItemLayoutModel} holds the coordinates of the bounding box of a single image of a collage.
     */
    public static class ItemLayoutModel implements Cloneable, Parcelable, Serializable {

        /**
         * Mutable RectF. The getter returns this same object, so edits made through it change
         * equality and hashCode. RectF is not Serializable, so Java serialization writes its four
         * coordinates instead (see writeObject and readObject).
         */
        protected transient RectF normalizedPosition;

        /**
         * Keeps the RectF passed in, so later edits the caller makes to it move this box.
         */
        public ItemLayoutModel(RectF normalizedPosition) {
            this.normalizedPosition = normalizedPosition;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            ItemLayoutModel itemLayoutModel = (ItemLayoutModel) super.clone();
            // new RectF(RectF) copies the four coordinates, so moving a box on the clone leaves
            // the original's rectangle untouched.
            itemLayoutModel.setNormalizedPosition(new RectF(normalizedPosition));
            return itemLayoutModel;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ItemLayoutModel)) {
                return false;
            }

            ItemLayoutModel that = (ItemLayoutModel) o;

            // RectF equality compares left, top, right and bottom, so boxes at the same
            // coordinates are equal.
            return normalizedPosition != null
                    ? normalizedPosition.equals(that.normalizedPosition)
                    : that.normalizedPosition == null;
        }

        public RectF getNormalizedPosition() {
            return normalizedPosition;
        }

        @Override
        public int hashCode() {
            return normalizedPosition != null
                    ? normalizedPosition.hashCode()
                    : 0;
        }

        public void setNormalizedPosition(RectF normalizedPosition) {
            this.normalizedPosition = normalizedPosition;
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            // Written after the default fields in left, top, right, bottom order, which readObject
            // reads back in that order; RectF(0.1, 0.2, 0.5, 0.6) travels as {0.1, 0.2, 0.5, 0.6}.
            // A null position is written as null.
            out.writeObject(normalizedPosition == null ? null : new float[]{
                    normalizedPosition.left, normalizedPosition.top, normalizedPosition.right, normalizedPosition.bottom});
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            float[] position = (float[]) in.readObject();
            // Array indexes 0 to 3 map to the RectF constructor's left, top, right, bottom,
            // mirroring writeObject.
            normalizedPosition = position == null ? null : new RectF(position[0], position[1], position[2], position[3]);
        }

        @Override
        public String toString() {
            return "ItemLayoutModel{" +
                    "normalizedPosition=" + normalizedPosition.toString() +
                    '}';
        }

        /*
        ------------------------------------------------------------
        |          PARCELABLE
        ------------------------------------------------------------
        */

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records the RectF's class with it, which is why the Parcel
            // constructor passes RectF's class loader to read it back.
            dest.writeParcelable(this.normalizedPosition, flags);
        }

        protected ItemLayoutModel(Parcel in) {
            this.normalizedPosition = in.readParcelable(RectF.class.getClassLoader());
        }

        public static final Parcelable.Creator<ItemLayoutModel> CREATOR = new Parcelable.Creator<ItemLayoutModel>() {
            @Override
            public ItemLayoutModel createFromParcel(Parcel source) {
                return new ItemLayoutModel(source);
            }

            @Override
            public ItemLayoutModel[] newArray(int size) {
                return new ItemLayoutModel[size];
            }
        };

    }

}
