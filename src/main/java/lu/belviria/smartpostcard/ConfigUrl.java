/*
 * Holds the service endpoints and URL format templates, and builds the whitepage site and search
 * URLs from the device locale's language. getWhitepage and getWhitepageApi pick a French, Dutch or
 * English variant by a case-insensitive match on the language code. Any other language falls back
 * to the French one. The three-argument getWhitepage then removes unused path segments from the
 * chosen template and fills in the rest with String.format.
 */
package lu.belviria.smartpostcard;

import android.content.Context;
import android.text.TextUtils;

public class ConfigUrl extends BaseUrl {

    public static final String DJM_INCIDENT = "http://backend.example/rest/incident.json";
    public static final String DJM_INCIDENT_PROJECT_NAME = "Smart Postcard";

    public static final String BPOST_PUSH  = "http://backend.example/rest/push_notification";

    /**
     * Built by concatenating constants, so these are compile-time constants that other classes
     * inline; a change to the base only reaches those classes once they are recompiled.
     */
    public static final String BPOST_APP_CONFIG  = BPOST_BASE_URL + "/ConfigApps/appconfig.json";

    public static final String BPOST_SPLASH = BPOST_BASE_URL + "/splash";
    public static final String BPOST_SPLASH_SLIDE = BPOST_SPLASH + "/splashViewInfos.xml";
    public static final String BPOST_SPLASH_SLIDE_ICON_FORMAT = BPOST_SPLASH + "/xhdpi%s.png";

	// whitepage
	public static final String WHITEPAGES_API_FR = "http://www.pagesblanches.be/api/name/where/%s/who/%s/page/1/?adrecip=bpost&log_top_n=0";
	public static final String WHITEPAGES_API_NL = "http://www.wittegids.be/api/name/where/%s/who/%s/page/1/?adrecip=bpost&log_top_n=0";
	public static final String WHITEPAGES_API_EN = "http://www.whitepages.be/api/name/where/%s/who/%s/page/1/?adrecip=bpost&log_top_n=0";
	public static final String WHITEPAGES_SIMPLE_EN  = "http://www.whitepages.be";
	public static final String WHITEPAGES_SIMPLE_FR  = "http://www.pagesblanches.be";
	public static final String WHITEPAGES_SIMPLE_NL  = "http://www.wittegids.be";

	/**
	 * A single %s inside a file name, not a full URL.
	 */
	public static final String BPOST_FAQ_NAME = "faq-%s.html";

	/**
	 * In this and the account templates below, the first %s is a leading path segment;
	 * String.format throws if any placeholder is left without an argument.
	 */
	public static final String BPOST_UPLOAD_PHOTO_URL_FORMAT = BPOST_BASE_URL + "/%s/card/createphoto";
	public static final String BPOST_UPLOAD_URL_FORMAT = BPOST_BASE_URL + "/%s/card/create";

	// login
	public static final String BPOST_LOGIN = BPOST_BASE_URL + "/%s/MyAccountApi/Login";
	public static final String BPOST_FACEBOOK_LOGIN  = BPOST_BASE_URL + "/%s/MyAccountApi/FacebookLogin";
	public static final String BPOST_GOOGLE_LOGIN  = BPOST_BASE_URL + "/%s/MyAccountApi/GoogleLogin";

	// create account
	public static final String BPOST_CREATE = BPOST_BASE_URL + "/%s/MyAccountApi/Create";

	// recovery email
	public static final String BPOST_RECOVERY = BPOST_BASE_URL + "/%s/MyAccountApi/PasswordRecoverySend";
	// info on account
	public static final String BPOST_INFO = BPOST_BASE_URL + "/%s/MyAccountApi/Infos2";
	public static final String BPOST_CHANGE_MAIL = BPOST_BASE_URL + "/%s/MyAccountApi/ChangeEmail";
	public static final String BPOST_TRANSFER_CREDIT = BPOST_BASE_URL + "/%s/MyAccountApi/TransferCredit";
	// buy credit
	public static final String BPOST_BUY_CREDITS = BPOST_BASE_URL + "/%s/Card/TopUp?phoneId=%s";
	// share postcard
	public static final String BPOST_SHARE = BPOST_BASE_URL + "/%s/Share/Do?orderId=%s&phoneId=%s&password=%s&fb_token=%s";
	public static final String BPOST_HIT = BPOST_BASE_URL + "/%s/MyAccountApi/Hit";
    /**
     * Generate whitepage uri
     */
	public static String getWhitepage(Context context) {
		String mLang = context.getResources().getConfiguration().locale.getLanguage();
		if (mLang.equalsIgnoreCase("FR")) {
			return WHITEPAGES_SIMPLE_FR;
		} else if (mLang.equalsIgnoreCase("NL")) {
			return WHITEPAGES_SIMPLE_NL;
		} else if (mLang.equalsIgnoreCase("EN")) {
			return WHITEPAGES_SIMPLE_EN;
		} else {
			return WHITEPAGES_SIMPLE_FR;
		}
	}
    /**
     * generate whitepage api uri
     */
	public static String getWhitepageApi(Context context) {
		String mLang = context.getResources().getConfiguration().locale.getLanguage();
		if (mLang.equalsIgnoreCase("FR")) {
			return WHITEPAGES_API_FR;
		} else if (mLang.equalsIgnoreCase("NL")) {
			return WHITEPAGES_API_NL;
		} else if (mLang.equalsIgnoreCase("EN")) {
			return WHITEPAGES_API_EN;
		} else {
			return WHITEPAGES_API_FR;
		}
	}
    /**
     * generate whitepage api uri with next page param
     */
    public static String getWhitepagesNext(Context context,String next){
        if(next == null) throw new NullPointerException("next params can't be null");
        // Appends next to the site root from getWhitepage(Context), not to the API template, then
        // adds the same fixed query suffix that the API templates carry.
        return getWhitepage(context) + next + "&adrecip=bpost&log_top_n=0";
    }

    /**
     * generate whitepage api uri with who params
     */
    public static String getWhitepage(Context context,String who){
        if(who == null) throw new NullPointerException("who and where params can't be null");
        // Passing null for where makes the three-argument version strip the where segment, which
        // leaves a single %s for who.
        return  getWhitepage(context,who,null);
    }

    /**
     * generate whitepage uri with who and where params depend of language if available (from app resources)
     */
	public static String getWhitepage(Context context,String who,String where){
        // Throws only when both are null; an empty string is handled like null by the
        // TextUtils.isEmpty checks below.
        if(who == null && where == null) throw new NullPointerException("who and where params can't be null");
		String url = "";
		String mLang = context.getResources().getConfiguration().locale.getLanguage();
		if(mLang.equalsIgnoreCase("FR")){
			url = ConfigUrl.WHITEPAGES_API_FR;
		}
		if(mLang.equalsIgnoreCase("NL")){
			url = ConfigUrl.WHITEPAGES_API_NL;
		}
		if(mLang.equalsIgnoreCase("EN")){
			url = ConfigUrl.WHITEPAGES_API_EN;
		}
		// url is still empty only when the language matched none of the three codes, so this is
		// the French fallback.
		if(TextUtils.isEmpty(url)) url = ConfigUrl.WHITEPAGES_API_FR;
		// Stripping a segment also removes its %s, so the format calls below get as many arguments
		// as there are placeholders left. Example: who "Smith" with where null leaves
		// name/who/%s/page/1/, which is formatted to name/who/Smith/page/1/.
		if(TextUtils.isEmpty(who)) url = url.replace("who/%s/","");
		if(TextUtils.isEmpty(where)) url = url.replace("where/%s/","");
		if(!TextUtils.isEmpty(who) && !TextUtils.isEmpty(where)){
			url = String.format(url,where,who);
		}else{
			// When both are empty, both segments are gone and the template is returned without a
			// format call.
			if(!TextUtils.isEmpty(who))
				url = String.format(url,who);
			else if(!TextUtils.isEmpty(where))
				url = String.format(url,where);
		}
		return url;
	}
}
