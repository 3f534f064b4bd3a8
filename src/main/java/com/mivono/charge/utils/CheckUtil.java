/*
 * Checks form input: ID numbers by length and check character, and mobile numbers by pattern.
 */
package com.mivono.charge.utils;

public class CheckUtil {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * A 15-digit ID number, or an 18-character one whose last character (a digit or X) matches
     * the check code of the first 17 digits.
     */
    public static boolean isIDCard(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        // Each of the first 17 digits is multiplied by the weight at its position and added up.
        // sum % 11 then picks the expected last character from ID_CHECK_CODES, e.g. a remainder of
        // 2 requires X, in either case.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    public static boolean isMobile(String mobile) {
        // Exactly eleven digits beginning with 1, e.g. 13812345678; null gives false.
        return mobile != null && mobile.matches("1[0-9]{10}");
    }
}
