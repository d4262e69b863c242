package com.zalratec.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void phoneIsAnElevenDigitMobileNumber() {
        assertTrue(StringUtils.isPhone("13812345678"));
        assertTrue(StringUtils.isPhone("19900000000"));
        assertFalse(StringUtils.isPhone("1381234567"));
        assertFalse(StringUtils.isPhone("138123456789"));
        assertFalse(StringUtils.isPhone("12812345678"));
        assertFalse(StringUtils.isPhone("23812345678"));
        assertFalse(StringUtils.isPhone("1381234567a"));
        assertFalse(StringUtils.isPhone(" 13812345678"));
    }

    @Test
    public void passwordIsSixToTwentyLettersOrDigits() {
        assertTrue(StringUtils.isPassword("abc123"));
        assertTrue(StringUtils.isPassword("ABCDEFGHIJ0123456789"));
        assertFalse(StringUtils.isPassword("abc12"));
        assertFalse(StringUtils.isPassword("ABCDEFGHIJ0123456789x"));
        assertFalse(StringUtils.isPassword("abc 123"));
        assertFalse(StringUtils.isPassword("abc!123"));
        assertFalse(StringUtils.isPassword("密码密码密码"));
    }
}
