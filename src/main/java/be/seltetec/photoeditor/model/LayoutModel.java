package be.seltetec.photoeditor.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link LayoutModel} describes the layout of the collage. A collage is a list of boxes which can be arranged freely.
 * This class holds the coordinates of those boxes.
 */
public class LayoutModel implements Cloneable, Parcelable, Serializable {

    /**
     * Item order matters: List.equals compares in order, and parceling keeps the order.
     */
    protected List<ItemLayoutModel> itemLayoutModels;

    public LayoutModel() {
        // Starts empty rather than null, because toString calls itemLayoutModels.toString().
        this.itemLayoutModels = new ArrayList<>();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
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

        // Equal only when both lists hold equal items in the same order. Item equality compares
        // rectangle values.
        return itemLayoutModels != null
                ? itemLayoutModels.equals(that.itemLayoutModels)
                : that.itemLayoutModels == null;
    }

    /**
     * Returns the live list; adding or removing items changes this model directly.
     */
    public List<ItemLayoutModel> getItemLayoutModels() {
        return itemLayoutModels;
    }

    @Override
    public int hashCode() {
        return itemLayoutModels != null
                ? itemLayoutModels.hashCode()
                : 0;
    }

    public void setItemLayoutModels(List<ItemLayoutModel> itemLayoutModels) {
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
        // writeTypedList writes the size and then each item. A null list is written as -1, and
        // createTypedArrayList reads that back as null.
        dest.writeTypedList(this.itemLayoutModels);
    }

    protected LayoutModel(Parcel in) {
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
         * equality and hashCode.
         */
        protected RectF normalizedPosition;

        public ItemLayoutModel(RectF normalizedPosition) {
            this.normalizedPosition = normalizedPosition;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            ItemLayoutModel itemLayoutModel = (ItemLayoutModel) super.clone();
            // A fresh RectF keeps edits to the clone's box from moving the original's box.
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

            // RectF.equals compares all four coordinates exactly, so tiny float differences make
            // two items unequal.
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

        @Override
        public String toString() {
            // Needs a non-null position, because toString is called on it.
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
            // writeParcelable records the RectF class so readParcelable can rebuild it with
            // RectF's class loader.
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
