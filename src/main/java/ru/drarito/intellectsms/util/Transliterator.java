package ru.drarito.intellectsms.util;

/**
 * Writes Russian Cyrillic letters in Latin ones; every other character stays as it is.
 */
public class Transliterator {

    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    /**
     * One entry per CYRILLIC letter, in the same order, 33 each. An empty entry drops its letter.
     */
    private static final String[] LATIN = {
            "a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p",
            "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"
    };

    public static String transliterate(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Lower-casing first lets upper-case letters match. text must not be null.
            int i = CYRILLIC.indexOf(Character.toLowerCase(c));
            if (i < 0) {
                sb.append(c);
            } else if (Character.isUpperCase(c) && !LATIN[i].isEmpty()) {
                sb.append(Character.toUpperCase(LATIN[i].charAt(0))).append(LATIN[i].substring(1));
            } else {
                sb.append(LATIN[i]);
            }
        }
        return sb.toString();
    }
}
