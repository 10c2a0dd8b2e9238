// Stand-in for org.wysaid.nativePort.CGENativeLibrary (android-gpuimage-plus): a pure-Java engine for the "@adjust <op> <args>" rules.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class CGENativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    /** No rule here reads an image, so the callback is never needed. */
    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
    }

    /** Empty config: the input itself. Otherwise a new ARGB_8888 bitmap; null for a missing or recycled input. */
    public static Bitmap filterImage_MultipleEffects(Bitmap bmp, String config, float intensity) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        if (config == null || config.trim().isEmpty()) {
            return bmp;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        // This stub filters the pixels on the CPU, whereas the library renders the effects through
        // OpenGL ES.
        applyConfig(px, w, h, config, intensity);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Applies each "@adjust" rule of config in order; unknown rules are skipped, extra arguments ignored. */
    static void applyConfig(int[] px, int w, int h, String config, float intensity) {
        if (config == null || config.trim().isEmpty()) {
            return;
        }
        int n = w * h;
        float[] r = new float[n], g = new float[n], b = new float[n];
        for (int i = 0; i < n; i++) {
            r[i] = ((px[i] >> 16) & 0xFF) / 255f;
            g[i] = ((px[i] >> 8) & 0xFF) / 255f;
            b[i] = (px[i] & 0xFF) / 255f;
        }
        float[] r0 = r.clone(), g0 = g.clone(), b0 = b.clone();
        String[] tokens = config.trim().split("\\s+");
        int i = 0;
        while (i < tokens.length) {
            String method = tokens[i++];
            if (!method.startsWith("@")) {
                continue;
            }
            String op = i < tokens.length && !tokens[i].startsWith("@") ? tokens[i++] : "";
            List<Float> args = new ArrayList<>();
            while (i < tokens.length && !tokens[i].startsWith("@")) {
                try {
                    args.add(Float.parseFloat(tokens[i]));
                } catch (NumberFormatException e) {
                    // not a number: skipped
                }
                i++;
            }
            // Only @adjust rules change pixels in this stub. The library also carries out other
            // rule kinds, such as @curve and @blend, and this loop passes over them.
            if (method.equals("@adjust")) {
                applyOp(op, args, r, g, b, w, h);
            }
        }
        for (int k = 0; k < n; k++) {
            float rr = r0[k] + (r[k] - r0[k]) * intensity;
            float gg = g0[k] + (g[k] - g0[k]) * intensity;
            float bb = b0[k] + (b[k] - b0[k]) * intensity;
            px[k] = (px[k] & 0xFF000000) | (toByte(rr) << 16) | (toByte(gg) << 8) | toByte(bb);
        }
    }

    private static int toByte(float c) {
        return Math.round(clamp(c) * 255f);
    }

    private static float clamp(float c) {
        return c < 0f ? 0f : (c > 1f ? 1f : c);
    }

    private static void applyOp(String op, List<Float> a, float[] r, float[] g, float[] b, int w, int h) {
        int n = r.length;
        switch (op) {
            case "brightness": {
                // An offset of v (-1..1) on every channel.
                if (a.size() < 1) return;
                float v = a.get(0);
                for (float[] ch : new float[][]{r, g, b}) {
                    for (int k = 0; k < n; k++) ch[k] += v;
                }
                break;
            }
            case "contrast": {
                if (a.size() < 1) return;
                float k0 = a.get(0);
                for (float[] ch : new float[][]{r, g, b}) {
                    for (int k = 0; k < n; k++) ch[k] = (ch[k] - 0.5f) * k0 + 0.5f;
                }
                break;
            }
            case "saturation": {
                if (a.size() < 1) return;
                float s = a.get(0);
                for (int k = 0; k < n; k++) {
                    float l = .299f * r[k] + .587f * g[k] + .114f * b[k];
                    r[k] = l + (r[k] - l) * s;
                    g[k] = l + (g[k] - l) * s;
                    b[k] = l + (b[k] - l) * s;
                }
                break;
            }
            case "whitebalance": {
                // temperature t (-1 cool .. 1 warm) shifts red against blue; tint divides green.
                if (a.size() < 2) return;
                float t = a.get(0);
                float tint = Math.max(0.02f, a.get(1));
                for (int k = 0; k < n; k++) {
                    r[k] = r[k] * (1 + t * 0.4f);
                    g[k] = g[k] / tint;
                    b[k] = b[k] * (1 - t * 0.4f);
                }
                break;
            }
            case "hue": {
                // Turns each colour about the grey axis by the angle given in radians.
                if (a.size() < 1) return;
                float cos = (float) Math.cos(a.get(0)), sin = (float) (Math.sin(a.get(0)) / Math.sqrt(3));
                for (int k = 0; k < n; k++) {
                    float m = (r[k] + g[k] + b[k]) / 3f, rr = r[k], gg = g[k], bb = b[k];
                    r[k] = m + (rr - m) * cos + (bb - gg) * sin;
                    g[k] = m + (gg - m) * cos + (rr - bb) * sin;
                    b[k] = m + (bb - m) * cos + (gg - rr) * sin;
                }
                break;
            }
            case "shadowhighlight": {
                // shadow s lifts (or deepens) the dark tones, highlight h the light ones (-1..1 each).
                if (a.size() < 2) return;
                float sh = a.get(0), hl = a.get(1);
                for (float[] ch : new float[][]{r, g, b}) {
                    for (int k = 0; k < n; k++) {
                        float v = ch[k];
                        ch[k] = v + sh * (1 - v) * (1 - v) + hl * v * v;
                    }
                }
                break;
            }
            case "sharpen": {
                // a > 0 sharpens, a < 0 softens.
                if (a.size() < 1 || a.get(0) == 0) return;
                float amount = a.get(0);
                for (float[] ch : new float[][]{r, g, b}) {
                    float[] src = ch.clone();
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            float sum = 0;
                            for (int dy = -1; dy <= 1; dy++) {
                                for (int dx = -1; dx <= 1; dx++) {
                                    sum += src[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
                                }
                            }
                            int k = y * w + x;
                            ch[k] = src[k] + amount * (src[k] - sum / 9f);
                        }
                    }
                }
                break;
            }
            case "bilateral": {
                if (a.size() < 1 || a.get(0) == 0) return;
                float strength = Math.min(Math.abs(a.get(0)) / 4f, 1f);
                float dist = a.size() > 1 ? a.get(1) : 0.1f;
                int rad = Math.max(1, Math.min(w, h) / 200);
                float[] sr = r.clone(), sg = g.clone(), sb = b.clone();
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int k = y * w + x;
                        float wsum = 0, ar = 0, ag = 0, ab = 0;
                        for (int j = -1; j <= 1; j++) {
                            for (int i = -1; i <= 1; i++) {
                                int t = Math.min(h - 1, Math.max(0, y + j * rad)) * w + Math.min(w - 1, Math.max(0, x + i * rad));
                                float diff = Math.abs(sr[t] - sr[k]) + Math.abs(sg[t] - sg[k]) + Math.abs(sb[t] - sb[k]);
                                float wt = (float) Math.exp(-(i * i + j * j) / 2.0) * (1f - Math.min(diff * dist, 1f));
                                wsum += wt;
                                ar += sr[t] * wt;
                                ag += sg[t] * wt;
                                ab += sb[t] * wt;
                            }
                        }
                        r[k] = sr[k] + (ar / wsum - sr[k]) * strength;
                        g[k] = sg[k] + (ag / wsum - sg[k]) * strength;
                        b[k] = sb[k] + (ab / wsum - sb[k]) * strength;
                    }
                }
                break;
            }
            default:
                return;
        }
        for (int k = 0; k < n; k++) {
            r[k] = clamp(r[k]);
            g[k] = clamp(g[k]);
            b[k] = clamp(b[k]);
        }
    }
}
