/*
 * Shows a full-screen dialog that previews three adjustable face effects on sourceBitmap: skin
 * smoothing with a native bilateral filter, a slimming warp and eye enlargement. The three tabs
 * share one seek bar, and each tab keeps its own progress value. When baseBitmap is usable, every
 * seek change re-renders the whole chain from baseBitmap in the order smooth, warp, eyes, then
 * swaps in the new preview. Apply hands the shown bitmap to the host editor activity, while close
 * only dismisses. onDestroyView frees the leftover render and, on removal, drops the source
 * reference.
 */
package com.weltario.psd.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.warkiz.widget.IndicatorSeekBar;
import com.weltario.camera.R;
import com.weltario.psd.activities.PolishEditorActivity;
import com.weltario.psd.module.Module;

import java.util.Locale;

import org.wysaid.nativePort.CGENativeLibrary;

import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class AIBeautyFragment extends DialogFragment {
    public IndicatorSeekBar seekBar;
    public ImageView previewView;
    public TextView smoothTab, slimTab, eyeTab;
    /**
     * Tab index: 0 is smooth, 1 is slim and 2 is eye. It picks which progress field the seek bar
     * writes and which tab is highlighted; any other value highlights none.
     */
    public int selectedTab = 0;

    /**
     * baseBitmap is the untouched input that each render starts from. resultBitmap is the latest
     * chain output and is recycled when replaced, unless it is baseBitmap itself.
     */
    public Bitmap sourceBitmap, baseBitmap, resultBitmap;
    /**
     * Raw seek-bar values, divided by 100 into effect strengths; a value of 0 skips that effect
     * entirely.
     */
    public float smoothProgress = 0f, slimProgress = 0f, eyeProgress = 0f;

    public Host host;

    /**
     * Empty interface; the activity is cast to it, and Apply casts it again to
     * PolishEditorActivity, so the hosting activity must be both.
     */
    public interface Host {

    }

    public final void updateTabs() {
        // All three backgrounds are cleared first so that only the selected tab keeps the
        // highlight.
        smoothTab.setBackgroundResource(0);
        slimTab.setBackgroundResource(0);
        eyeTab.setBackgroundResource(0);

        switch (selectedTab) {
            case 0: smoothTab.setBackgroundResource(R.drawable.bg_tab_selected); break;
            case 1: slimTab.setBackgroundResource(R.drawable.bg_tab_selected); break;
            case 2: eyeTab.setBackgroundResource(R.drawable.bg_tab_selected); break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fadin_fadout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the bitmaps, the selected tab and the per-tab progress across an activity
        // recreation; onCreateView rebuilds the views from them.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to be called before any content is set, which is why it runs ahead of
        // inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = inflater.inflate(R.layout.fragment_ai_beauty, container, false);

        seekBar = view.findViewById(R.id.sb_ai_beauty);
        previewView = view.findViewById(R.id.iv_ai_beauty_preview);
        smoothTab = view.findViewById(R.id.tv_ai_beauty_smooth);
        slimTab = view.findViewById(R.id.tv_ai_beauty_slim);
        eyeTab = view.findViewById(R.id.tv_ai_beauty_eye);
        TextView titleView = view.findViewById(R.id.tv_ai_beauty_title);

        // The preview starts as the untouched source, and baseBitmap aliases the same object, so
        // the `current != baseBitmap` checks keep renders from ever recycling it.
        previewView.setImageBitmap(sourceBitmap);
        baseBitmap = sourceBitmap;
        // The retained instance outlives a rotated activity; results go to the current one.
        host = (Host) getActivity();

        updateTabs();

        view.findViewById(R.id.iv_ai_beauty_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.iv_ai_beauty_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawable is either the source or the latest render; the cast relies on the
                // image having been set with setImageBitmap.
                Bitmap preview = ((BitmapDrawable) previewView.getDrawable()).getBitmap();
                PolishEditorActivity activity = (PolishEditorActivity) host;
                activity.editorView.setImageSource(preview);
                activity.currentModule = Module.NONE;
                // The editor now holds the preview bitmap, so onDestroyView must not recycle it.
                resultBitmap = null;
                dismiss();
            }
        });

        smoothTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTab = 0;
                // Switching tabs only moves the bar to the stored value; the preview already
                // includes every tab's effect.
                seekBar.setProgress(smoothProgress);
                updateTabs();
            }
        });

        slimTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTab = 1;
                seekBar.setProgress(slimProgress);
                updateTabs();
            }
        });

        eyeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTab = 2;
                seekBar.setProgress(eyeProgress);
                updateTabs();
            }
        });

        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only the active tab's value is stored, and then all effects are rebuilt, so the
                // other tabs' settings carry over into the render.
                float progress = seekParams.progress;
                switch(selectedTab) {
                    case 0: smoothProgress = progress; break;
                    case 1: slimProgress = progress; break;
                    case 2: eyeProgress = progress; break;
                }

                // There is nothing to render from, so the stored progress is kept but the preview
                // is left as it is.
                if (baseBitmap == null || baseBitmap.isRecycled()) return;

                Bitmap current = baseBitmap;
                
                // 磨皮
                if (smoothProgress > 0) {
                    // Progress 50 gives 0.5 × 8 = 4, so the config reads "@adjust bilateral 4.00
                    // 0.15". Locale.US keeps '.' as the decimal separator whatever the device
                    // locale.
                    String config = "@adjust bilateral " + String.format(Locale.US, "%.2f", (smoothProgress/100f)*8f) + " 0.15";
                    Bitmap temp = CGENativeLibrary.filterImage_MultipleEffects(current, config, 1.0f);
                    if (temp != null) {
                        // Each step's input is recycled once a newer bitmap replaces it, unless
                        // that input is baseBitmap, so only the final output stays alive. A null
                        // result leaves current unchanged and skips the step.
                        if (current != baseBitmap) current.recycle();
                        current = temp;
                    }
                }

                // 面部区域变形
                if (slimProgress > 0) {
                    Bitmap temp = applyFaceWarp(current, slimProgress/100f);
                    if (temp != null) {
                        if (current != baseBitmap) current.recycle();
                        current = temp;
                    }
                }

                // 大眼
                if (eyeProgress > 0) {
                    Bitmap temp = applyEyeEnlarge(current, eyeProgress/100f);
                    if (temp != null) {
                        if (current != baseBitmap) current.recycle();
                        current = temp;
                    }
                }

                // The previous preview is freed before it is replaced. The baseBitmap check
                // matters when all three progresses are 0, because then the chain returns
                // baseBitmap itself.
                if (resultBitmap != null && !resultBitmap.isRecycled() && resultBitmap != baseBitmap) {
                    resultBitmap.recycle();
                }

                resultBitmap = current;
                previewView.setImageBitmap(resultBitmap);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar s) {}

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar s) {}
        });

        return view;
    }

    // 以画面中部的椭圆区域为中心，从离中心更远处采样，使脸变窄
    private Bitmap applyFaceWarp(Bitmap src, float strength) {
        // Returns null for missing or recycled input, which the caller treats as skipping this
        // step.
        if (src == null || src.isRecycled()) return null;
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        int centerX = width / 2;
        // For a 1000×1000 image the ellipse is centred at (500, 420) with radii 350 and 300.
        int centerY = (int) (height * 0.42f);
        float radiusX = width * 0.35f;
        float radiusY = height * 0.3f;

        // Two full-size int buffers are used, so the pass needs about 8 bytes per pixel on top of
        // the new bitmap.
        int[] src_pixels = new int[width * height];
        int[] dst_pixels = new int[width * height];
        
        float s = strength * 0.2f; 
        
        src.getPixels(src_pixels, 0, width, 0, 0, width, height);
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float offsetX = x - centerX;
                float offsetY = y - centerY;
                float dx = offsetX / radiusX;
                float dy = offsetY / radiusY;
                float r2 = dx * dx + dy * dy;
                // Pixels outside the ellipse are copied unchanged. Inside it, the pull is (1 - r2)
                // * strength * 0.2. At strength 1 and r2 = 0.5 the factor is 0.1, so a pixel 100
                // px right of centre samples from 10 px farther out, which slims the face. Vertical
                // pull is scaled by a further 0.3.
                if (r2 < 1.0f && r2 > 0.001f) {
                    float factor = (1.0f - r2) * s;
                    // The (int) cast truncates toward zero, and clamping keeps the sample inside
                    // the image near the edges.
                    int srcX = Math.max(0, Math.min(width - 1, x + (int) (offsetX * factor)));
                    int srcY = Math.max(0, Math.min(height - 1, y + (int) (offsetY * factor * 0.3f)));
                    dst_pixels[y * width + x] = src_pixels[srcY * width + srcX];
                } else {
                    dst_pixels[y * width + x] = src_pixels[y * width + x];
                }
            }
        }
        result.setPixels(dst_pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // 在左右两个眼睛位置的圆形区域内放大
    private Bitmap applyEyeEnlarge(Bitmap src, float strength) {
        if (src == null || src.isRecycled()) return null;
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        int[] src_pixels = new int[width * height];
        int[] dst_pixels = new int[width * height];
        src.getPixels(src_pixels, 0, width, 0, 0, width, height);

        // The exponent is 1 - s, which is 0.65 at strength 1. A pixel halfway out (distance/radius
        // 0.5) maps to 0.5^0.65 ≈ 0.637, so with radius 100 a pixel 50 px out samples from about
        // 32 px, which magnifies the centre.
        float s = strength * 0.35f;
        int centerY = (int) (height * 0.38f);
        int leftCenterX = (int) (width * 0.35f);
        int rightCenterX = (int) (width * 0.65f);
        
        // Each circle's radius is 12% of the shorter side; a 1000×800 image gives 96 px.
        int radius = (int)(Math.min(width, height) * 0.12f);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int finalX = x;
                int finalY = y;

                float offsetLeftX = x - leftCenterX;
                float offsetY = y - centerY;
                float offsetY2 = offsetY * offsetY;

                float distL = (float) Math.sqrt(offsetLeftX * offsetLeftX + offsetY2);
                // The centre pixel (distance 0) and everything outside the radius keep their own
                // coordinates.
                if (distL < radius && distL > 0) {
                    float pow = 1.0f - s;
                    float mapped = (float)Math.pow(distL / radius, pow);
                    finalX = (int) (offsetLeftX * mapped) + leftCenterX;
                    finalY = (int) (mapped * offsetY) + centerY;
                }

                float offsetRightX = x - rightCenterX;
                float distR = (float) Math.sqrt(offsetRightX * offsetRightX + offsetY2);
                if (distR < radius && distR > 0) {
                    float pow = 1.0f - s;
                    float mapped = (float)Math.pow(distR / radius, pow);
                    finalX = (int) (offsetRightX * mapped) + rightCenterX;
                    finalY = (int) (offsetY * mapped) + centerY;
                }

                // Clamping stops offsets near a circle at the image edge from indexing outside the
                // pixel array.
                finalX = Math.max(0, Math.min(width - 1, finalX));
                finalY = Math.max(0, Math.min(height - 1, finalY));
                dst_pixels[y * width + x] = src_pixels[finalY * width + finalX];
            }
        }
        result.setPixels(dst_pixels, 0, width, 0, 0, width, height);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the rendered result is freed here. baseBitmap belongs to the caller. The retained
        // instance keeps sourceBitmap across a rotation, when the view is rebuilt from it.
        if (resultBitmap != null && !resultBitmap.isRecycled() && resultBitmap != baseBitmap) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        // isRemoving is true on dismissal but not on a rotation, so the reference survives a
        // rebuild. The bitmap is only dropped here, not recycled.
        if (isRemoving()) sourceBitmap = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window over the whole screen with a black backdrop each time
            // the dialog starts.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }


    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
