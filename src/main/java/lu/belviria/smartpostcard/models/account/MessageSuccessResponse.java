package lu.belviria.smartpostcard.models.account;

/**
 * The type Message success response.
 */
public class MessageSuccessResponse extends AbstractSuccessResponse {
    /**
     * Null until set. LoginSuccessResponse inherits this field with its getter and setter.
     */
    private String Message;

    /**
     * Instantiates a new Message success response.
     */
    public MessageSuccessResponse() {
    }

    /**
     * Get message string.
     *
     * @return the string
     */
    public String getMessage() {
        return Message;
    }

    /**
     * Sets message.
     *
     * @param message the message
     */
    public void setMessage(String message) {
        Message = message;
    }
}
