/*
 * Base checked exception of the photo editor; each constructor hands its message and cause
 * unchanged to the matching Exception constructor.
 */
package be.seltetec.photoeditor.exception;

/**
 * Generic PhotoEditor exception.
 */
public class PhotoEditorException extends Exception {

    public PhotoEditorException() {
        super();
    }

    public PhotoEditorException(String message) {
        super(message);
    }

    public PhotoEditorException(String message, Throwable cause) {
        super(message, cause);
    }

    public PhotoEditorException(Throwable cause) {
        super(cause);
    }
}
