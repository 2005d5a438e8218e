package com.melvaren.app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sign-up/login phone check, the letters-only test that switches searches to pinyin, printer address checks. */
public class PhoneValidatorTest {

    @Test
    public void acceptsOnlyWellFormedInput() {
        assertTrue(PhoneValidator.isValid("13912345678"));
        assertTrue(PhoneValidator.isValidPhone("19912345678"));
        assertFalse(PhoneValidator.isValid("12912345678"));
        assertFalse(PhoneValidator.isValid("1391234567"));
        assertFalse(PhoneValidator.isValid("139123456789"));
        assertFalse(PhoneValidator.isValid("1391234567a"));
        assertFalse(PhoneValidator.isValid(" 13912345678"));
        assertFalse(PhoneValidator.isValid(null));

        assertTrue(PhoneValidator.isLetters("nn"));
        assertTrue(PhoneValidator.isAllLetters("NaiFen"));
        assertFalse(PhoneValidator.isLetters("牛奶"));
        assertFalse(PhoneValidator.isLetters("nn1"));
        assertFalse(PhoneValidator.isLetters(""));

        assertTrue(PhoneValidator.isValidIp("10.0.0.255"));
        assertFalse(PhoneValidator.isValidIp("10.0.0.256"));
        assertFalse(PhoneValidator.isValidIp("10.0.0"));
        assertTrue(PhoneValidator.isValidMac("00:1A:2b:3C:4d:5E"));
        assertFalse(PhoneValidator.isValidMac("00:1A:2b:3C:4d"));
    }
}
