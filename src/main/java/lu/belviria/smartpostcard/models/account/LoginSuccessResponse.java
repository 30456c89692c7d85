package lu.belviria.smartpostcard.models.account;

/**
 * The type Login success response.
 */
public class LoginSuccessResponse extends MessageSuccessResponse {
    /**
     * Adds the cookie and email to the message inherited from MessageSuccessResponse. Both stay
     * null until set.
     */
    private String Cookie;
    private String Email;

    /**
     * Instantiates a new Login success response.
     */
    public LoginSuccessResponse() {
    }

    /**
     * Get cookie string.
     *
     * @return the string
     */
    public String getCookie() {
        return Cookie;
    }

    /**
     * Get email string.
     *
     * @return the string
     */
    public String getEmail() {
        return Email;
    }

    /**
     * Sets cookie.
     *
     * @param cookie the cookie
     */
    public void setCookie(String cookie) {
        Cookie = cookie;
    }

    /**
     * Sets email.
     *
     * @param email the email
     */
    public void setEmail(String email) {
        Email = email;
    }
}
