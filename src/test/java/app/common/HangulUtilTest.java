/*
 * Checks that toChosung turns each Hangul syllable into its initial consonant, including double
 * consonants, keeps other characters unchanged and returns an empty string for null.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HangulUtilTest {

    @Test
    public void syllablesBecomeInitialConsonantsAndOtherCharactersStay() {
        assertEquals("ㄱㅊㅅ", HangulUtil.toChosung("김철수"));
        assertEquals("ㄲㅎ", HangulUtil.toChosung("꿈힣"));
        assertEquals("Kim ㅎ1", HangulUtil.toChosung("Kim 홍1"));
        assertEquals("", HangulUtil.toChosung(null));
    }
}
