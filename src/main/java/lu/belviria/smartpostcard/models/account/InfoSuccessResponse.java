package lu.belviria.smartpostcard.models.account;

/**
 * The type Info success response.
 */
public class InfoSuccessResponse extends AbstractSuccessResponse {
    /**
     * Defaults to false when the response never sets it.
     */
    private boolean Confirmed;
    /**
     * Held as a float, so fractional credit amounts are kept. It reads 0 when the response never
     * sets it.
     */
    private float NbCredits;

    /**
     * Instantiates a new Info success response.
     */
    public InfoSuccessResponse() {
    }

    /**
     * Get nb credits float.
     *
     * @return the float
     */
    public float getNbCredits() {
        return NbCredits;
    }

    /**
     * Is confirmed boolean.
     *
     * @return the boolean
     */
    public boolean isConfirmed() {
        return Confirmed;
    }

    /**
     * Sets confirmed.
     *
     * @param confirmed the confirmed
     */
    public void setConfirmed(boolean confirmed) {
        Confirmed = confirmed;
    }

    /**
     * Sets nb credits.
     *
     * @param nbCredits the nb credits
     */
    public void setNbCredits(float nbCredits) {
        NbCredits = nbCredits;
    }
}
