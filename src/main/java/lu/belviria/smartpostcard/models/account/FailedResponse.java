package lu.belviria.smartpostcard.models.account;

/**
 * The type Failed response.
 */
public class FailedResponse {
    private String[] Errors;
    private String Field;

    /**
     * Instantiates a new Failed response.
     */
    public FailedResponse() {
    }

    /**
     * Get errors string [ ].
     *
     * @return the string [ ]
     */
    public String[] getErrors() {
        // Returns the stored array itself, not a copy, so changes made by the caller show here
        // too.
        return Errors;
    }

    /**
     * Get field string.
     *
     * @return the string
     */
    public String getField() {
        return Field;
    }

    /**
     * Is confirm password error boolean.
     *
     * @return the boolean
     */
    public boolean isConfirmPasswordError() {
        // Field must be set before any of these checks, as it is read without a null check.
        // Matching ignores case, so "Password" and "PASSWORD" both count as a password error.
        return Field.equalsIgnoreCase("confirmpassword");
    }

    /**
     * Is mail error boolean.
     *
     * @return the boolean
     */
    public boolean isMailError() {
        return Field.equalsIgnoreCase("email");
    }

    /**
     * Is password error boolean.
     *
     * @return the boolean
     */
    public boolean isPasswordError() {
        return Field.equalsIgnoreCase("password");
    }

    /**
     * Is unknow error boolean.
     *
     * @return the boolean
     */
    public boolean isUnknowError() {
        return !(isMailError() || isConfirmPasswordError() || isPasswordError());
    }

    /**
     * Sets errors.
     *
     * @param errors the errors
     */
    public void setErrors(String[] errors) {
        Errors = errors;
    }

    /**
     * Sets field.
     *
     * @param field the field
     */
    public void setField(String field) {
        Field = field;
    }
}
