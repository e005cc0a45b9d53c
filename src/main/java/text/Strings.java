package text;

import kotlin.text.StringsKt;

public final class Strings {

    private Strings() {
    }

    /** True when s is empty or only whitespace. */
    public static boolean isBlank(CharSequence s) {
        return StringsKt.isBlank(s);
    }

    /** Pads s with zeros on the left to two characters, as a clock's minutes. */
    public static String padStart(String s) {
        return StringsKt.padStart(s, 2, '0');
    }
}
