/*
 * Checks that PortraitSegmenter.segment returns an alpha mask the size of its input. The mask must
 * be opaque over a drawn figure and clear over the wall and over a detached blob, and segment must
 * return null when the picture is only wall. Both inputs come from figure, which draws the same
 * textured wall either way.
 */
package segmentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PortraitSegmenterTest {

    /** A shaded wall with a figure (head, body touching the bottom) and a small detached blob. */
    public static Bitmap figure(boolean withPerson) {
        Bitmap b = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 260; y++) {
            for (int x = 0; x < 200; x++) {
                // v runs from 200 to 226: up to 22 comes from the diagonal gradient and up to 4
                // from the (7x + 13y) mod 5 ripple. Red sits 10 below green and blue, so the wall
                // is a light grey slope with fine texture and no flat area.
                int v = 200 + (x + y) / 20 + ((x * 7 + y * 13) % 5);
                b.setPixel(x, y, 0xFF000000 | (v - 10) << 16 | v << 8 | v);
            }
        }
        if (!withPerson) return b;
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(0xFFD2A07A);
        c.drawOval(70, 40, 130, 120, p);
        p.setColor(0xFF30303A);
        c.drawRect(40, 130, 160, 260, p);
        // This neck strip overlaps the bottom of the oval and the top of the body, joining head
        // and body into one region.
        c.drawRect(95, 115, 105, 135, p);
        // This 6x6 blob stands apart from the figure, so the mask must drop it because only the
        // largest part is kept.
        c.drawRect(10, 10, 16, 16, p);
        return b;
    }

    @Test
    public void cutsFigureOffWallAndKeepsOnlyLargestPart() {
        Bitmap mask = new PortraitSegmenter().segment(figure(true));
        assertNotNull(mask);
        assertEquals(200, mask.getWidth());
        assertEquals(260, mask.getHeight());
        // Alpha is read with >>> 24. (100,80) lies in the head and (100,250) in the body at the
        // bottom edge. (20,80) and (180,250) are wall beside them, and (13,13) is inside the blob.
        assertEquals(255, mask.getPixel(100, 80) >>> 24);
        assertEquals(255, mask.getPixel(100, 250) >>> 24);
        assertEquals(0, mask.getPixel(20, 80) >>> 24);
        assertEquals(0, mask.getPixel(180, 250) >>> 24);
        assertEquals(0, mask.getPixel(13, 13) >>> 24);
    }

    @Test
    public void plainWallHasNoSubject() {
        assertNull(new PortraitSegmenter().segment(figure(false)));
    }
}
