package text;

public final class Strings {

    private Strings() {
    }

    /** True when s is empty or only whitespace. */
    public static boolean isBlank(CharSequence s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Pads s with zeros on the left to two characters, as a clock's minutes. */
    public static String padStart(String s) {
        return s.length() >= 2 ? s : "0" + s;
    }
}
