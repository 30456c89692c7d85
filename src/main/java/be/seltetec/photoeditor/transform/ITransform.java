/*
 * Contract every editor transform meets: turn an input bitmap into an output bitmap, report a
 * title and description, and support cloning, parceling and visiting.
 */
package be.seltetec.photoeditor.transform;

import android.graphics.Bitmap;
import android.os.Parcelable;

import be.seltetec.photoeditor.visitor.IPhotoEditorElement;

import java.io.Serializable;

public interface ITransform extends Parcelable, Cloneable, Serializable, IPhotoEditorElement {
    Object clone() throws CloneNotSupportedException;

    String getTitle();

    String getDescription();

    Bitmap performTransformOnImage(Bitmap inputImage);
}
