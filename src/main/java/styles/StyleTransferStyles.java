/*
 * Holds the fixed list of photo styles: each entry pairs a display label with a rule string of
 * "@adjust" steps. The array order is the order the style list shows, so an entry's index is its
 * row.
 */
package styles;

import data.StyleData;

/**
 * Entry 0 is the original, because the style list starts with row 0 selected while the preview
 * shows the untouched photo.
 */
public class StyleTransferStyles {
    /**
     * Public, static and final only fixes the reference: the array slots can still be reassigned
     * by any caller. New styles go at the end so existing rows keep their index, and row 0 keeps
     * the entry the comment above describes.
     */
    public static final StyleData.StyleItem[] STYLES = new StyleData.StyleItem[]{
            new StyleData.StyleItem("原图", ""),
            new StyleData.StyleItem("复古", "@adjust saturation 0.60 @adjust whitebalance 0.25 1 @adjust contrast 1.10"),
            new StyleData.StyleItem("黑白", "@adjust saturation 0.00 @adjust contrast 1.20"),
            new StyleData.StyleItem("冷调", "@adjust whitebalance -0.30 1 @adjust brightness 0.03"),
            new StyleData.StyleItem("暖阳", "@adjust whitebalance 0.30 1 @adjust brightness 0.06 @adjust saturation 1.10"),
            new StyleData.StyleItem("浓郁", "@adjust saturation 1.50 @adjust contrast 1.25"),
            new StyleData.StyleItem("素描", "@adjust saturation 0.00 @adjust contrast 1.80 @adjust sharpen 0.60 1"),
            new StyleData.StyleItem("梦幻", "@adjust hue 0.15 1 @adjust brightness 0.08 @adjust contrast 0.90")
    };
}
