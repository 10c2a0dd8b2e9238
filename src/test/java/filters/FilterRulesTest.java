/*
 * Checks, under Robolectric, how CGENativeLibrary.filterImage_MultipleEffects applies a rule
 * string and an intensity to a bitmap, and that every FilterCatalog preset except the first alters
 * its thumbnail. Both tests use one-colour bitmaps from solid, so one sampled pixel stands for the
 * whole image.
 */
package filters;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.wysaid.nativePort.CGENativeLibrary;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterRulesTest {

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void rulesParseInOrderSkipUnknownAndIgnoreExtraArgs() {
        Bitmap gray = solid(Color.rgb(128, 128, 128));
        // A blank rule string gives back the very same bitmap object, not a copy.
        assertSame(gray, CGENativeLibrary.filterImage_MultipleEffects(gray, " ", 1f));
        Bitmap out = CGENativeLibrary.filterImage_MultipleEffects(gray,
                "@adjust brightness 0.10 @adjust foo 3 @curve RGB(0,0)(255,255) @adjust contrast 1 9", 1f);
        assertNotSame(gray, out);
        assertEquals(128, Color.red(gray.getPixel(3, 3)));
        // The expected 154 is 128 + 0.10 x 255 = 153.5, within 1. The other rules leave it alone:
        // foo is skipped, the curve maps 0 to 0 and 255 to 255, contrast 1 changes nothing, and
        // the trailing 9 is ignored.
        assertEquals(154, Color.red(out.getPixel(3, 3)), 1);
        Bitmap half = CGENativeLibrary.filterImage_MultipleEffects(gray, "@adjust brightness 0.10", 0.5f);
        // Intensity 0.5 gives half the brightness step: 128 + 12.75 = 140.75, which rounds to
        // about 141.
        assertEquals(141, Color.red(half.getPixel(3, 3)), 1);
        Bitmap red = CGENativeLibrary.filterImage_MultipleEffects(solid(Color.rgb(200, 40, 40)), "@adjust saturation 0", 1f);
        int p = red.getPixel(0, 0);
        // Saturation 0 turns the pixel grey, so red equals blue. The 88 is what weights 0.299,
        // 0.587 and 0.114 give: 59.8 + 23.48 + 4.56 = 87.84.
        assertEquals(88, Color.red(p), 1);
        assertEquals(Color.red(p), Color.blue(p));
        assertNull(CGENativeLibrary.filterImage_MultipleEffects(null, "@adjust contrast 2", 1f));
    }

    @Test
    public void everyCatalogFilterButTheFirstChangesTheImage() {
        Bitmap base = solid(Color.rgb(180, 120, 90));
        List<Bitmap> thumbs = FilterCatalog.createFilterThumbnails(base);
        assertEquals(FilterCatalog.FILTERS.length, thumbs.size());
        assertEquals("", FilterCatalog.FILTERS[0].config);
        assertEquals(base.getPixel(2, 2), thumbs.get(0).getPixel(2, 2));
        for (int i = 1; i < thumbs.size(); i++) {
            assertNotEquals(FilterCatalog.FILTERS[i].name, base.getPixel(2, 2), thumbs.get(i).getPixel(2, 2));
        }
    }
}
