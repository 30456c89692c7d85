/*
 * Holds the root URL that ConfigUrl's endpoint constants are built on.
 */
package lu.belviria.smartpostcard;

public class BaseUrl {

    public static final String BPOST_BASE_URL = "https://cards.example";

}
