/*
 * Holds a fixed table of twelve filters and builds one preview per filter. createFilterThumbnails
 * runs every config on the same base bitmap through CGENativeLibrary.filterImage_MultipleEffects
 * and collects the results in table order. Callers that pair the thumbnails with FILTERS by index
 * depend on that order.
 */
package filters;

import android.graphics.Bitmap;

import org.wysaid.nativePort.CGENativeLibrary;

import java.util.ArrayList;
import java.util.List;

/** 内置滤镜：名称 + CGE "@adjust" 规则，下标 0 为原图（无规则）。 */
public class FilterCatalog {

    public static class FilterItem {
        public String name;
        public String config;

        public FilterItem(String name, String config) {
            this.name = name;
            this.config = config;
        }
    }

    public static final FilterItem[] FILTERS = {
            new FilterItem("原图", ""),
            new FilterItem("清新", "@adjust brightness 0.06 @adjust saturation 1.10 @adjust whitebalance -0.10 1"),
            new FilterItem("暖阳", "@adjust whitebalance 0.25 1 @adjust brightness 0.04 @adjust saturation 1.08"),
            new FilterItem("冷调", "@adjust whitebalance -0.25 1 @adjust contrast 1.05"),
            new FilterItem("复古", "@adjust saturation 0.70 @adjust whitebalance 0.18 1.05 @adjust contrast 0.90"),
            new FilterItem("黑白", "@adjust saturation 0 @adjust contrast 1.15"),
            new FilterItem("鲜艳", "@adjust saturation 1.35 @adjust contrast 1.10 @adjust sharpen 0.20"),
            new FilterItem("柔光", "@adjust bilateral 3.0 0.1 @adjust brightness 0.08 @adjust contrast 0.92"),
            new FilterItem("胶片", "@adjust shadowhighlight 0.15 -0.10 @adjust saturation 0.85 @adjust hue 0.05"),
            new FilterItem("日系", "@adjust brightness 0.10 @adjust contrast 0.88 @adjust saturation 0.85 @adjust whitebalance -0.05 0.95"),
            new FilterItem("粉嫩", "@adjust hue -0.08 @adjust whitebalance 0.05 0.90 @adjust brightness 0.05"),
            new FilterItem("浓郁", "@adjust contrast 1.25 @adjust saturation 1.20 @adjust shadowhighlight -0.10 0.08")
    };

    /** 每个滤镜一张缩略图，顺序同 FILTERS。 */
    public static List<Bitmap> createFilterThumbnails(Bitmap base) {
        List<Bitmap> list = new ArrayList<>();
        for (FilterItem item : FILTERS) {
            // The same intensity 1.0f is passed for every entry, and base is handed in unchanged
            // each time.
            Bitmap thumb = CGENativeLibrary.filterImage_MultipleEffects(base, item.config, 1.0f);
            // When the native call returns base itself, as the check allows, an immutable
            // ARGB_8888 copy is stored instead. That way no entry in the list is the caller's base
            // bitmap.
            list.add(thumb == base ? base.copy(Bitmap.Config.ARGB_8888, false) : thumb);
        }
        return list;
    }
}
