/*
 * Validates an ID number step by step and returns the first problem found as a message, or "" when
 * all checks pass. The checks run in order: length and character set, then the birth date in
 * digits 7–14, then the two-digit province code, then the checksum in the last character.
 */
package com.selbelor.anhydrous.employee.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Checks an 18-digit mainland resident ID number. */
public class IdCardCheckUtil {
    private static final Set<String> AREA_CODES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82"));
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /** "" when the number is valid, otherwise the reason. */
    public static String IDCardValidate(String id) {
        if (id == null || id.length() != 18) {
            return "身份证号码长度应该为18位。";
        }
        String body = id.substring(0, 17);
        if (!body.matches("\\d{17}") || !id.substring(17).matches("[0-9Xx]")) {
            return "身份证号码前17位应为数字，最后一位应为数字或X。";
        }
        String birth = body.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // The non-lenient format rejects a month 13 or a 30th of February, and requiring index 8
        // makes sure all eight characters were consumed.
        Date date = format.parse(birth, position);
        if (date == null || position.getIndex() != 8 || Integer.parseInt(birth.substring(0, 4)) < 1900
                || date.after(Calendar.getInstance().getTime())) {
            return "身份证生日无效。";
        }
        if (!AREA_CODES.contains(body.substring(0, 2))) {
            return "身份证地区编码错误。";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // All 17 characters are known to be digits here, so subtracting '0' gives each value.
            // For example, a weighted sum of 167 gives 167 % 11 = 2, and CHECK_CODES[2] requires
            // 'X'.
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        // Upper-casing lets a lowercase x pass as X.
        if (Character.toUpperCase(id.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
            return "身份证无效，不是合法的身份证号码";
        }
        return "";
    }
}
