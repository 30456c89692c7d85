package be.seltetec.photoeditor.exception;

import be.seltetec.photoeditor.transform.ITransform;

import java.util.Locale;

/**
 * Exception thrown when a transform error occurred.
 */
public class TransformException extends PhotoEditorException {

    /**
     * Set by every constructor that takes a transform; stays null when built from a cause alone.
     */
    ITransform transform;

    /**
     * Constructor of TransformException.
     *
     * @param transform The transform causing the exception.
     */
    public TransformException(ITransform transform) {
        this(transform, null);
    }

    /**
     * Constructor of TransformException.
     *
     * @param transform The transform causing the exception.
     * @param cause     The cause of the exception.
     */
    public TransformException(ITransform transform, Throwable cause) {
        // Uses "Transform error" as the message. For a transform whose toString is "X", the
        // message reads "X > Transform error".
        this(transform, "Transform error", cause);
    }

    /**
     * Constructor of TransformException.
     *
     * @param transform The transform causing the exception.
     * @param trace     The message of the exception.
     * @param cause     The cause of the exception.
     */
    public TransformException(ITransform transform, String trace, Throwable cause) {
        // Calls transform.toString(), so these constructors need a non-null transform. The message
        // is "<transform> > <trace>".
        super(String.format(Locale.getDefault(), "%s > %s", transform.toString(), trace), cause);
        this.transform = transform;
    }

    /**
     * Constructor of TransformException.
     *
     * @param cause The cause of the exception.
     */
    public TransformException(Throwable cause) {
        // Takes the message from the cause and leaves transform null.
        super(cause);
    }
}
