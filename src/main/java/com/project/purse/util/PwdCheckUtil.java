/*
 * Four independent predicates that callers combine. The two pattern checks return false for null
 * or "", because each pattern needs at least one character.
 */
package com.project.purse.util;

/**
 * Password rules: login passwords may not be all digits or all letters; a 6-digit pay password
 * may not be one repeated digit or a run of consecutive digits.
 */
public class PwdCheckUtil {

    // All digits.
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }

    // All letters.
    public static boolean isAllLetters(String str) {
        return str != null && str.matches("[a-zA-Z]+");
    }

    // False when every character is the same, e.g. "111111".
    public static boolean isNotAllSame(String pwd) {
        // pwd must not be null. A string of length 0 or 1 never enters the loop and so counts as
        // all the same.
        for (int i = 1; i < pwd.length(); i++) {
            if (pwd.charAt(i) != pwd.charAt(0)) {
                return true;
            }
        }
        return false;
    }

    // False for a run of consecutive digits, up or down, e.g. "123456" or "654321".
    public static boolean isNotConsecutive(String pwd) {
        boolean up = true;
        boolean down = true;
        // Compares each pair of neighbours. For "135" the differences are 2 and 2, both flags turn
        // false, and the result is true. A string of length 0 or 1 leaves both flags true and is
        // reported as consecutive.
        for (int i = 1; i < pwd.length(); i++) {
            int d = pwd.charAt(i) - pwd.charAt(i - 1);
            up &= d == 1;
            down &= d == -1;
        }
        return !(up || down);
    }
}
