/*
 * Plain value holder with public mutable fields and no checks, so a type other than 0 or 1 is
 * stored unchanged.
 */
package data;

/**
 * type 0 is a solid color, type 1 a gradient from color to endColor.
 */
public class BackgroundItem {
    public int type;
    public int color;
    public int endColor;

    public BackgroundItem(int type, int color, int endColor) {
        this.type = type;
        this.color = color;
        this.endColor = endColor;
    }
}
