package lu.belviria.smartpostcard.models.account;

/**
 * The type Abstract success response.
 */
public abstract class AbstractSuccessResponse {

    /**
     * Instantiates a new Abstract success response.
     */
    public AbstractSuccessResponse() {
    }
}
