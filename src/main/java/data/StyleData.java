/*
 * The outer class only groups StyleItem. Both fields are public strings that can be changed after
 * construction.
 */
package data;

public class StyleData {

    /**
     * title is the label under the thumbnail, name the filter config the style renders with.
     */
    public static class StyleItem {
        public String title;
        public String name;

        public StyleItem(String title, String name) {
            this.title = title;
            this.name = name;
        }
    }
}
