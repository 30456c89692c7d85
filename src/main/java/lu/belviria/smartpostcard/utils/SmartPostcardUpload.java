/*
 * Builds a 32-character MD5 hex identifier for the device and supplies version strings.
 * createPhoneId derives the id from telephony and Android ids on older systems. From Android M
 * onward, or when the telephony reads are refused, it falls back to a random id.
 */
package lu.belviria.smartpostcard.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SmartPostcardUpload {

    public static String createFakePhoneId() {
        // A fresh random UUID is used each time, so this id differs on every call unless the
        // caller stores it.
        return md5(UUID.randomUUID() + "04");
    }

    public static String createPhoneId(Context context) {
        Log.d("MobilePostcardUploard", "create phone id called");

        // Starting Android M, it is not possible to get the IMEI, Serials
        // and so on anymore so we need to generate a fake ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String phoneId = createFakePhoneId();
            Log.d("MobilePostcardUploard", "Android version >= Android M, phone id = " + phoneId);
            return phoneId;
        }

        // Reading the IMEI and SIM serial needs a permission we may not hold;
        // Android then throws a SecurityException. Hence, the try/catch

        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Concatenating with "" turns a null result into the text "null", so hashCode below
            // never meets null.
            final String imei = "" + tm.getDeviceId();
            final String simSerialNumber = "" + tm.getSimSerialNumber();
            final String androidId = ""
                    + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The Android id's hash fills the high 64 bits; the IMEI hash shifted left by 32 and
            // ORed with the SIM serial hash fills the low 64 bits.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | simSerialNumber.hashCode());
            String phoneId = md5(deviceUuid.toString() + "04");

            Log.d("SmartPostcardUploard", "Device based phone id = " + phoneId);

            return phoneId;
        } catch (SecurityException e) {
            String phoneId = createFakePhoneId();
            Log.d("SmartPostcardUploard", "SecurityException, phone id = " + phoneId);
            return phoneId;
        }

    }

    public static String getVersionName() {
        // For SDK 23 this gives "1.1.3-23.0".
        return "1.1.3-" + Build.VERSION.SDK_INT + ".0";
    }

    public static String getVersionName(Context context) {
        String retour = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            retour = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returns an empty string when the package is not found.
        return retour;
    }

    public static String md5(String s) {

        try {

            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII input the hash depends
            // on that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 becomes 255, which is "ff".
                // Single digits get a leading zero, so 0x0A becomes "0a" and every byte yields two
                // characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                if (h.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
