/*
 * Reduces one RGB frame to an indexed image and writes it as GIF data, with small helpers for raw
 * header bytes. The caller fills pixels and calls analyzePixels, which builds colorTab by median
 * cut over sampled pixels and leaves one table index per pixel in indexedPixels. writePixels then
 * LZW-codes those indices, and writeCode packs the bits through the block buffer and bit state
 * that both share. analyzePixels must run before writePixels for each frame, and it drops pixels
 * when it finishes, so every frame needs a fresh pixel array; all output goes to out, which must
 * be set first.
 */
package helper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frame-level GIF writer: the caller writes the header and the blocks, this class quantises a frame
 * to a 256-colour table (median cut) and writes its LZW-coded image data.
 */
public class GifEncoder {
    public int delay;
    /**
     * Distance between pixels sampled for the palette; analyzePixels treats values below 1 as 1.
     */
    public int sample = 10;
    public int width;
    public int height;
    public OutputStream out;
    public boolean started;
    public boolean firstFrame = true;
    // 当前帧的 RGB 三元组（width * height * 3）
    public byte[] pixels;
    // 调色板（每色 3 字节，最多 256 色）
    public byte[] colorTab;
    /**
     * One palette index per pixel, written by analyzePixels and read by writePixels.
     */
    private byte[] indexedPixels;
    /**
     * Holds one pending data sub-block, and a GIF sub-block carries at most 255 bytes.
     */
    private final byte[] block = new byte[255];
    /**
     * Bit-packing state shared by writePixels and writeCode: bits that do not yet form a whole
     * byte, how many of them there are, and how many bytes wait in block; writePixels zeroes all
     * three before coding.
     */
    private int bitBuffer, bitCount, blockLength;

    public void writeString(String s) throws IOException {
        // Writes only the low byte of each char, so only characters up to 0xFF come through
        // unchanged.
        for (int i = 0; i < s.length(); i++) out.write((byte) s.charAt(i));
    }

    // 小端 16 位
    public void writeShort(int value) throws IOException {
        // For example, 300 is written as 0x2C and then 0x01.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    // NETSCAPE2.0 应用扩展：循环次数 0 = 无限循环
    public void writeLoopExtension() throws IOException {
        // Bytes in order: extension introducer, application label, the 11-byte identifier block,
        // then a 3-byte sub-block whose first byte 1 marks the loop count, the count itself, and
        // the zero terminator.
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(0);
        out.write(0);
    }

    /**
     * Builds colorTab from every sample-th pixel by median cut and maps each pixel to its nearest
     * table entry (cached per RGB555 cell).
     */
    public void analyzePixels() {
        int count = pixels.length / 3;
        int step = Math.max(1, sample);
        // Rounded-up sample count: 1000 pixels at step 10 give 100 colors, and 1001 give 101.
        int[] colors = new int[(count + step - 1) / step];
        for (int i = 0, n = 0; i < count; i += step) colors[n++] = rgb(i);

        List<int[]> boxes = new ArrayList<>();
        boxes.add(box(colors, 0, colors.length));
        // Splits until there are 256 boxes or no box can be split, so colorTab can hold fewer than
        // 256 entries.
        while (boxes.size() < 256) {
            int widest = -1;
            for (int b = 0; b < boxes.size(); b++) {
                int[] box = boxes.get(b);
                // Picks the box with the largest span on its widest channel among boxes with at
                // least two colors and a nonzero span; a box of identical colors is never split.
                if (box[1] - box[0] > 1 && box[3] > 0 && (widest < 0 || box[3] > boxes.get(widest)[3])) widest = b;
            }
            if (widest < 0) break;
            int[] box = boxes.get(widest);
            // 按最宽的通道排序后从中位数处一分为二
            int shift = 16 - 8 * box[2];
            long[] keys = new long[box[1] - box[0]];
            for (int i = 0; i < keys.length; i++) {
                int c = colors[box[0] + i];
                // The channel value sits above the 24-bit color, so sorting orders by that channel
                // first and by the whole color within ties, and the low 24 bits give the color
                // back.
                keys[i] = ((long) ((c >> shift) & 0xFF) << 24) | c;
            }
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++) colors[box[0] + i] = (int) (keys[i] & 0xFFFFFF);
            // Splits at the middle index, so each half gets half the colors: a box over 10..20
            // becomes 10..15 and 15..20.
            int mid = (box[0] + box[1]) / 2;
            boxes.set(widest, box(colors, box[0], mid));
            boxes.add(box(colors, mid, box[1]));
        }

        colorTab = new byte[boxes.size() * 3];
        for (int b = 0; b < boxes.size(); b++) {
            int[] box = boxes.get(b);
            long r = 0, g = 0, bl = 0;
            for (int i = box[0]; i < box[1]; i++) {
                r += (colors[i] >> 16) & 0xFF;
                g += (colors[i] >> 8) & 0xFF;
                bl += colors[i] & 0xFF;
            }
            // The max guards an empty box, which can only occur when there are no pixels; that box
            // then averages to black.
            int size = Math.max(1, box[1] - box[0]);
            colorTab[b * 3] = (byte) (r / size);
            colorTab[b * 3 + 1] = (byte) (g / size);
            colorTab[b * 3 + 2] = (byte) (bl / size);
        }

        int[] cache = new int[32768];
        Arrays.fill(cache, -1);
        indexedPixels = new byte[count];
        for (int i = 0; i < count; i++) {
            int c = rgb(i);
            // Keeps the top 5 bits of each channel, giving a 15-bit key below 32768; every pixel
            // in a cell takes the index found for the first pixel seen there, so nearest runs at
            // most once per cell.
            int key = ((c >> 9) & 0x7C00) | ((c >> 6) & 0x3E0) | ((c >> 3) & 0x1F);
            if (cache[key] < 0) cache[key] = nearest(c);
            indexedPixels[i] = (byte) cache[key];
        }
        // Frees the RGB frame, so analyzePixels cannot run again until pixels is set anew.
        pixels = null;
    }

    /**
     * LZW-codes indexedPixels (minimum code size 8, codes of 9 to 12 bits, a clear code when the
     * table is full) in sub-blocks of at most 255 bytes, ending with a zero-length block.
     */
    public void writePixels() throws IOException {
        // Minimum code size byte; with 8, code 256 clears the table and 257 ends the data.
        out.write(8);
        int clear = 256, end = 257;
        // Open-addressing table of prefix and next-index pairs; at most 4096 minus 258 entries go
        // in, so it stays under half full and the probe loop always ends.
        int[] keys = new int[8192];
        int[] codes = new int[8192];
        Arrays.fill(keys, -1);
        int next = end + 1, codeSize = 9;
        bitBuffer = 0;
        bitCount = 0;
        blockLength = 0;
        writeCode(clear, codeSize);
        int prefix = indexedPixels.length > 0 ? indexedPixels[0] & 0xFF : 0;
        for (int p = 1; p < indexedPixels.length; p++) {
            int k = indexedPixels[p] & 0xFF;
            // A prefix is at most 4095, so the pair fits in 20 bits and names one string extension
            // uniquely.
            int key = (prefix << 8) | k;
            int slot = (key * 31) & 8191;
            while (keys[slot] != -1 && keys[slot] != key) slot = (slot + 1) & 8191;
            // The extended string is already known, so it keeps growing without output.
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            // Emits the longest known string, then records that string plus k as a new code.
            writeCode(prefix, codeSize);
            if (next < 4096) {
                keys[slot] = key;
                codes[slot] = next++;
                // For example, the code size grows to 10 once next passes 512, and it never
                // exceeds 12.
                if (next > (1 << codeSize) && codeSize < 12) codeSize++;
            } else {
                // 码表满：发清除码并从 9 位重新开始
                writeCode(clear, codeSize);
                Arrays.fill(keys, -1);
                next = end + 1;
                codeSize = 9;
            }
            // The new string starts with the pixel that broke the match.
            prefix = k;
        }
        // Flushes the last pending string, then the end code, then any partial byte, the last
        // short sub-block and the zero-length block that ends the image data.
        writeCode(prefix, codeSize);
        writeCode(end, codeSize);
        if (bitCount > 0) block[blockLength++] = (byte) bitBuffer;
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
        }
        out.write(0);
    }

    // 低位在前打包成字节，按 255 字节分块
    private void writeCode(int code, int size) throws IOException {
        // Codes go in least significant bit first, above the bits already waiting; after the loop
        // fewer than 8 remain, so at most 19 bits are ever held. For example, the 9-bit clear code
        // 256 on an empty buffer writes byte 0x00 and leaves one set bit.
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            block[blockLength++] = (byte) bitBuffer;
            bitBuffer >>>= 8;
            bitCount -= 8;
            // A full block is written at once behind its 255 length byte.
            if (blockLength == 255) {
                out.write(255);
                out.write(block, 0, 255);
                blockLength = 0;
            }
        }
    }

    private int rgb(int i) {
        // Packs pixel i's three bytes as 0xRRGGBB.
        return (pixels[i * 3] & 0xFF) << 16 | (pixels[i * 3 + 1] & 0xFF) << 8 | (pixels[i * 3 + 2] & 0xFF);
    }

    private int nearest(int c) {
        // Squared RGB distance against every table entry; ties keep the lower index.
        int best = 0, bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < colorTab.length / 3; i++) {
            int dr = ((c >> 16) & 0xFF) - (colorTab[i * 3] & 0xFF);
            int dg = ((c >> 8) & 0xFF) - (colorTab[i * 3 + 1] & 0xFF);
            int db = (c & 0xFF) - (colorTab[i * 3 + 2] & 0xFF);
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    // 颜色盒 {起点, 终点, 最宽通道(0=R 1=G 2=B), 该通道跨度}
    private static int[] box(int[] colors, int from, int to) {
        // For an empty range min stays above max, so the span is clamped to 0 and the box is never
        // split.
        int[] min = {255, 255, 255}, max = {0, 0, 0};
        for (int i = from; i < to; i++) {
            for (int ch = 0; ch < 3; ch++) {
                int v = (colors[i] >> (16 - 8 * ch)) & 0xFF;
                min[ch] = Math.min(min[ch], v);
                max[ch] = Math.max(max[ch], v);
            }
        }
        int channel = 0;
        // Red wins ties over green, and green wins over blue.
        for (int ch = 1; ch < 3; ch++) if (max[ch] - min[ch] > max[channel] - min[channel]) channel = ch;
        return new int[]{from, to, channel, Math.max(0, max[channel] - min[channel])};
    }
}
