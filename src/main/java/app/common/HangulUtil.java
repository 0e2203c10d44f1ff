package app.common;

public class HangulUtil {

    private static final char[] CHOSUNG = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    /**
     * Each Hangul syllable becomes its initial consonant; any other character is kept as it is.
     */
    public static String toChosung(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= 0xAC00 && c <= 0xD7A3) {
                sb.append(CHOSUNG[(c - 0xAC00) / (21 * 28)]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
