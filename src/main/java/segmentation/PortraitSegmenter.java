/*
 * Separates a subject from a fairly uniform backdrop with no model. segment learns up to three
 * wall colours with clusterWall and derives a colour threshold from how spread the border samples
 * are. It floods the wall from matching border pixels, keeps the largest 4-connected region the
 * flood never reached, and returns it as an opaque white mask. All colour comparisons use squared
 * RGB distances against squared limits, and init does nothing, so segment needs no setup.
 */
package segmentation;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Cuts the subject off a plain wall: the wall colours are learnt from the image border, the wall is
 * flood-filled from the border, and what the fill does not reach is the subject.
 */
public class PortraitSegmenter {
    /**
     * Upper bound on the number of wall colours clusterWall finds.
     */
    private static final int MAX_CENTRES = 3;
    // 相邻像素色差上限：柔和的发丝/衣服边缘处停止填充
    private static final int STEP_LIMIT = 24;

    public void init(Context context) {
    }

    /**
     * Returns a mask of the input's size whose alpha is 255 on the subject and 0 on the wall, or
     * null when no subject (under 3% or over 97% of the image) is found.
     */
    public Bitmap segment(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Below 3 pixels in either direction there is no inner area to find.
        if (w < 3 || h < 3) return null;
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);

        // 1. 墙面样本：顶行 + 左右两列的上 2/3（底边常被肩膀挡住）
        int side = h * 2 / 3;
        // Sized for w + 2 * side, but only w + 2 * (side - 1) slots are filled, so n counts the
        // real samples: for 300 by 400, side is 266 and n is 830.
        int[] samples = new int[w + 2 * side];
        int n = 0;
        for (int x = 0; x < w; x++) samples[n++] = px[x];
        for (int y = 1; y < side; y++) {
            samples[n++] = px[y * w];
            samples[n++] = px[y * w + w - 1];
        }
        int[] centres = clusterWall(samples, n);

        // 2. 阈值 T = clamp(12 + 2.5 * 样本到中心距离的中位数, 20, 60)
        double[] dist = new double[n];
        // The square root turns squared distances back into RGB units, so the median can be
        // scaled.
        for (int i = 0; i < n; i++) dist[i] = Math.sqrt(nearestDistance(samples[i], centres));
        Arrays.sort(dist);
        // For example, a median of 4 gives 12 + 10 = 22 and a limit of 484, while a median of 20
        // would give 62 and is clamped to 60.
        double t = Math.max(20, Math.min(60, 12 + 2.5 * dist[n / 2]));
        int limit = (int) (t * t);

        // 3. 从边框上接近墙色的像素开始 4 邻域填充
        boolean[] wall = new boolean[w * h];
        // Each pixel is marked before it is queued, so it enters at most once and w * h slots
        // suffice.
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        for (int i = 0; i < w * h; i++) {
            int x = i % w, y = i / w;
            boolean border = x == 0 || y == 0 || x == w - 1 || y == h - 1;
            // Seeds from all four edges, including the bottom row left out of sampling, but only
            // where the colour is within the threshold of a wall centre.
            if (border && nearestDistance(px[i], centres) < limit) {
                wall[i] = true;
                queue[tail++] = i;
            }
        }
        int stepLimit = STEP_LIMIT * STEP_LIMIT;
        while (head < tail) {
            int i = queue[head++];
            int x = i % w, y = i / w;
            for (int k = 0; k < 4; k++) {
                int nx = x + (k == 0 ? -1 : k == 1 ? 1 : 0), ny = y + (k == 2 ? -1 : k == 3 ? 1 : 0);
                if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                int j = ny * w + nx;
                // A neighbour joins only when it is unvisited, has a squared step from the current
                // pixel below 576, and still lies near a wall colour; because both tests must
                // pass, a slow gradient that drifts away from the wall colours also stops the
                // fill.
                if (wall[j] || distance(px[j], px[i]) >= stepLimit || nearestDistance(px[j], centres) >= limit) continue;
                wall[j] = true;
                queue[tail++] = j;
            }
        }

        // 4. 未被填到的就是前景（内部空洞自然算前景），只保留最大的 4 连通前景块
        int[] label = new int[w * h];
        int best = 0, bestSize = 0, current = 0;
        for (int s = 0; s < w * h; s++) {
            if (wall[s] || label[s] != 0) continue;
            current++;
            // The queue is reused and reset for each component, so tail ends equal to that
            // component's size.
            head = 0;
            tail = 0;
            queue[tail++] = s;
            label[s] = current;
            while (head < tail) {
                int i = queue[head++];
                int x = i % w, y = i / w;
                if (x > 0 && !wall[i - 1] && label[i - 1] == 0) { label[i - 1] = current; queue[tail++] = i - 1; }
                if (x < w - 1 && !wall[i + 1] && label[i + 1] == 0) { label[i + 1] = current; queue[tail++] = i + 1; }
                if (y > 0 && !wall[i - w] && label[i - w] == 0) { label[i - w] = current; queue[tail++] = i - w; }
                if (y < h - 1 && !wall[i + w] && label[i + w] == 0) { label[i + w] = current; queue[tail++] = i + w; }
            }
            // Only a strictly larger region wins, so among equal sizes the first one found is
            // kept.
            if (tail > bestSize) {
                bestSize = tail;
                best = current;
            }
        }

        // 5. 前景占比不在 3%..97% 之间视为没有人像
        float fraction = bestSize / (float) (w * h);
        if (fraction < 0.03f || fraction > 0.97f) return null;
        // px is reused for the output: opaque white on the kept region, fully transparent
        // elsewhere, including smaller subject fragments.
        for (int i = 0; i < px.length; i++) px[i] = label[i] == best ? 0xFFFFFFFF : 0;
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.setPixels(px, 0, w, 0, 0, w, h);
        return mask;
    }

    // k-means（k ≤ 3，5 轮）求墙面主色
    private static int[] clusterWall(int[] samples, int n) {
        // With fewer than 3 samples there are fewer centres.
        int k = Math.min(MAX_CENTRES, n);
        int[] centres = new int[k];
        // Starts from samples spread evenly through the sampling order: with n 830, indices 0, 276
        // and 553.
        for (int c = 0; c < k; c++) centres[c] = samples[c * n / k];
        for (int iter = 0; iter < 5; iter++) {
            long[] sum = new long[k * 3];
            int[] count = new int[k];
            for (int i = 0; i < n; i++) {
                int c = nearestCentre(samples[i], centres);
                sum[c * 3] += (samples[i] >> 16) & 0xFF;
                sum[c * 3 + 1] += (samples[i] >> 8) & 0xFF;
                sum[c * 3 + 2] += samples[i] & 0xFF;
                count[c]++;
            }
            for (int c = 0; c < k; c++) {
                // An empty cluster keeps its previous centre.
                if (count[c] == 0) continue;
                // Centres are rebuilt without an alpha byte, and distance ignores alpha, so the
                // comparisons are unaffected.
                centres[c] = (int) (sum[c * 3] / count[c]) << 16 | (int) (sum[c * 3 + 1] / count[c]) << 8
                        | (int) (sum[c * 3 + 2] / count[c]);
            }
        }
        return centres;
    }

    private static int nearestCentre(int color, int[] centres) {
        int best = 0;
        // Ties keep the lower index.
        for (int c = 1; c < centres.length; c++) {
            if (distance(color, centres[c]) < distance(color, centres[best])) best = c;
        }
        return best;
    }

    private static int nearestDistance(int color, int[] centres) {
        return distance(color, centres[nearestCentre(color, centres)]);
    }

    // RGB 欧氏距离的平方
    private static int distance(int a, int b) {
        // The largest result is 3 * 255 * 255 = 195075, well within int.
        int dr = ((a >> 16) & 0xFF) - ((b >> 16) & 0xFF);
        int dg = ((a >> 8) & 0xFF) - ((b >> 8) & 0xFF);
        int db = (a & 0xFF) - (b & 0xFF);
        return dr * dr + dg * dg + db * db;
    }
}
