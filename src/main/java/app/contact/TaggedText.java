/*
 * Pairs a Category with a text. Neither is checked, so both may be null.
 */
package app.contact;

public final class TaggedText {
    public final Category category;
    public final String text;

    public TaggedText(Category category, String text) {
        this.category = category;
        this.text = text;
    }
}
