package lu.belviria.smartpostcard.models.account;

/**
 * The type Phone id success response.
 */
public class PhoneIdSuccessResponse extends AbstractSuccessResponse {
    /**
     * Null until set. This response carries nothing but the phone id.
     */
    private String PhoneId;

    /**
     * Instantiates a new Phone id success response.
     */
    public PhoneIdSuccessResponse() {
    }

    /**
     * Get phone id string.
     *
     * @return the string
     */
    public String getPhoneId() {
        return PhoneId;
    }

    /**
     * Sets phone id.
     *
     * @param phoneId the phone id
     */
    public void setPhoneId(String phoneId) {
        PhoneId = phoneId;
    }
}
