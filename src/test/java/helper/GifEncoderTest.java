package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.weltario.camera.activity.tools.LiveAnimateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {

    /** Decodes with the JDK's own GIF reader: checks the 12 frames and returns the first. */
    public static BufferedImage firstOfTwelve(byte[] gif) throws Exception {
        String text = new String(gif, "ISO-8859-1");
        assertTrue(text.startsWith("GIF89a"));
        assertTrue(text.contains("NETSCAPE2.0\u0003\u0001\u0000\u0000"));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(gif))) {
            reader.setInput(in);
            assertEquals(12, reader.getNumImages(true));
            reader.read(11);
            return reader.read(0);
        }
    }

    @Test
    public void fewColoursComeBackExactly() throws Exception {
        Bitmap src = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        int[] colours = {0xFFE53935, 0xFF1565C0, 0xFFFFFFFF, 0xFF43A047};
        for (int y = 0; y < 40; y++) for (int x = 0; x < 60; x++) src.setPixel(x, y, colours[(x / 30) + 2 * (y / 20)]);
        BufferedImage frame = firstOfTwelve(LiveAnimateActivity.encodeAnimatedGif(src, 1.12f));
        assertEquals(60, frame.getWidth());
        for (int y = 0; y < 40; y += 3) for (int x = 0; x < 60; x += 3) assertEquals(src.getPixel(x, y), frame.getRGB(x, y));
    }

    @Test
    public void manyColoursAreQuantisedAndSurviveFullCodeTables() throws Exception {
        Bitmap src = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < 160; y++) for (int x = 0; x < 160; x++) src.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
        BufferedImage frame = firstOfTwelve(LiveAnimateActivity.encodeAnimatedGif(src, 1.06f));
        long error = 0;
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                int a = src.getPixel(x, y), b = frame.getRGB(x, y);
                for (int s = 0; s < 24; s += 8) error += Math.abs(((a >> s) & 0xFF) - ((b >> s) & 0xFF));
            }
        }
        assertTrue("mean channel error " + error / (160 * 160 * 3), error / (160 * 160 * 3) < 40);
    }
}
