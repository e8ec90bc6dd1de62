package com.selbelor.anhydrous.employee.utils.encode;

import com.selbelor.anhydrous.employee.utils.AndroidDes3Util;

/** IV and key of the 3DES scheme shared with the server; the cipher is AndroidDes3Util's. */
public class DesUtils {
    /** The IV for the next encode: set from the request timestamp via getiv. */
    public static String DESIV;

    /** IV = the last 8 characters of the millisecond timestamp. */
    public static String getiv(String timestampMs) {
        return timestampMs.length() > 8 ? timestampMs.substring(timestampMs.length() - 8) : timestampMs;
    }

    /** The key is fixed; it does not depend on the timestamp. */
    public static String getkey(String timestampMs) {
        return AndroidDes3Util.KEY;
    }

    /** Encodes data with key and DESIV; "" on failure. */
    public static String encode(String key, String data) {
        try {
            return AndroidDes3Util.encode(key, data);
        } catch (Exception e) {
            return "";
        }
    }
}
