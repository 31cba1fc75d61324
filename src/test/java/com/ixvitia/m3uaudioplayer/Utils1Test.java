/*
 * Checks three Utils1 helpers on plain input: Welsh syllable splitting, the Cornish clock in
 * words, and integer parsing that falls back to zero.
 */
package com.ixvitia.m3uaudioplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Utils1Test {
    @Test
    public void welshSyllablesHaveOneVowelRunEach() {
        assertEquals("bo-re", Utils1.splitsyllables(null, "bore"));
        assertEquals("croe-so", Utils1.splitsyllables(null, "croeso"));
        assertEquals("cym-ru", Utils1.splitsyllables(null, "cymru"));
        assertEquals("a-de-ryn", Utils1.splitsyllables(null, "aderyn"));
        // "ch" counts as one consonant, so with "ch" and "g" between vowels the first closes "ba";
        // in "cangen" the lone "ng" opens the next syllable.
        assertEquals("bach-gen", Utils1.splitsyllables(null, "bachgen"));
        assertEquals("ca-ngen", Utils1.splitsyllables(null, "cangen"));
        // "w" counts as a vowel, and a single vowel run gives no hyphen.
        assertEquals("crwth", Utils1.splitsyllables(null, "crwth"));
    }

    @Test
    public void cornishTimeInWords() {
        assertEquals("deg eur ha pymp warn ugens", Utils1.kernewekTime(10, 25));
        assertEquals("dewdhek eur", Utils1.kernewekTime(0, 0));
        assertEquals("unn eur ha ugens", Utils1.kernewekTime(13, 20));
        assertEquals("diw eur ha dew ugens", Utils1.kernewekTime(14, 40));
        // 23 % 12 = 11 gives "unnek", and 59 - 40 = 19 gives "nownsek" before "ha dew ugens".
        assertEquals("unnek eur ha nownsek ha dew ugens", Utils1.kernewekTime(23, 59));
    }

    @Test
    public void str2intGivesZeroWhereThereIsNoNumber() {
        assertEquals(6, Utils1.str2int(" 6"));
        assertEquals(0, Utils1.str2int("si"));
    }
}
