/*
 * Builds random strings by drawing each character uniformly from a digit, letter or
 * digit-and-letter table with one shared java.util.Random; the three named methods all delegate to
 * random.
 */
package cn.nornerio.base.util;

import cn.nornerio.common.annotation.KeepPublic;

import java.util.Random;

@KeepPublic
public class RandomUtil {
    private final static char[] numericChars = "0123456789".toCharArray();//带数字的

    private final static char[] alphabeticChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();//带字母的

    private final static char[] alphanumericChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();//带数字和字母的

    private static final Random random = new Random();

    public static String randomNumeric(int length) {
        return random(length, numericChars);
    }

    public static String randomAlphabetic(int length) {
        return random(length, alphabeticChars);
    }

    public static String randomAlphanumeric(int length) {
        return random(length, alphanumericChars);
    }

    /**
     * Fills the array from the last index down to 0. Length 0 gives an empty string, a negative
     * length throws NegativeArraySizeException, and an empty chars array makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public static String random(int length, char[] chars) {
        char[] text = new char[length];

        int len = chars.length;
        for (int i = length; i-- != 0; ) {
            text[i] = chars[random.nextInt(len)];
        }

        return new String(text);
    }
}
