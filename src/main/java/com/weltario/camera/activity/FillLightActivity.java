/*
 * Turns the screen into an adjustable light panel. The background view shows selectedColor and the
 * window brightness follows the seek bar, and applyBrightness pushes both out together whenever a
 * color, the bar or the light button changes. onCreate restores the saved color, brightness and
 * lock from preferences, builds round swatches for the fixed palette and any saved history, and
 * wires the controls. Each later change is written back to preferences at once. Swatches carry
 * their color as a view tag, which refreshSelection reads to move the selection ring, and
 * onDestroy hands brightness back to the system setting.
 */
package com.weltario.camera.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.weltario.camera.R;

import org.json.JSONArray;

/**
 * Full-screen fill light that tints the whole background and overrides window brightness.
 * Brightness, lock state and the chosen color ("last_color") are stored in the "fill_light" prefs
 * and read from there at startup.
 */
public class FillLightActivity extends AppCompatActivity {
    /**
     * Every view field is looked up in onCreate after setContentView, so methods that touch them
     * must not run before that point.
     */
    public View backgroundView;
    public SeekBar brightnessBar;
    public TextView brightnessText;
    public LinearLayout paletteLayout;
    public LinearLayout historyLayout;
    public ImageView backButton;
    public ImageView lightButton;
    public ImageView lockButton;
    public ImageView toggleButton;
    public LinearLayout presetLayout;
    public LinearLayout customLayout;
    /**
     * Removed from the handler by resetLight and onDestroy, in each case only when it is non-null.
     */
    public Runnable timerTask;
    public SharedPreferences prefs;

    /**
     * The color painted on the background and the one whose swatch gets the ring; onCreate
     * replaces it with the stored "last_color", falling back to this same value, which is not one
     * of the palette colors.
     */
    public int selectedColor = Color.parseColor("#FF6B9D");
    public int customColor = Color.parseColor("#FF6B9D");
    /**
     * Percent on the same 0 to 100 scale as the seek bar; applyBrightness divides it by 100.
     */
    public int brightness = 100;
    public boolean lightOn = false;
    /**
     * Set true when the light is switched on and false in onDestroy; resetLight leaves it
     * unchanged.
     */
    public boolean active = false;
    public boolean locked = false;

    public boolean controlsVisible = true;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the activity.
     */
    public android.os.Handler handler = new android.os.Handler();
    public int counter = 0;

    // 主要色板
    public final int[] colors = {
            Color.WHITE,
            Color.parseColor("#FFF8E1"), // 暖白
            Color.parseColor("#FFE0B2"), // 香槟
            Color.parseColor("#FFCCBC"), // 蜜桃
            Color.parseColor("#F8BBD0"), // 粉红
            Color.parseColor("#BBDEFB"), // 天蓝
            Color.parseColor("#C8E6C9"), // 薄荷
            Color.parseColor("#D1C4E9")  // 薰衣草
    };


    
    /**
     * Writes the value into the window attributes and sets them back, which is what makes the
     * change take effect; 0 to 1 overrides the screen brightness, and a negative value such as
     * BRIGHTNESS_OVERRIDE_NONE returns control to the system.
     */
    public static void setScreenBrightness(FillLightActivity activity, float brightness) {
        android.view.WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        activity.getWindow().setAttributes(layoutParams);
    }
    
    @Override
    public final void onBackPressed() {
        // While locked, the system back action is ignored; since the lock is persisted, a locked
        // panel stays locked on the next launch.
        if (locked) return;
        super.onBackPressed();
    }
    
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏设置
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        
        // Layout flags let the content extend under the status bar area while keeping insets
        // stable.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );

        
        setContentView(R.layout.activity_fill_light);
        
        // 保持屏幕亮起
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // 初始化SharedPreferences
        prefs = getSharedPreferences("fill_light", MODE_PRIVATE);
        
        // 初始化视图
        backgroundView = findViewById(R.id.background_view);
        brightnessBar = findViewById(R.id.brightness_bar);
        brightnessText = findViewById(R.id.brightness_text);
        paletteLayout = findViewById(R.id.palette_layout);
        historyLayout = findViewById(R.id.history_layout);
        backButton = findViewById(R.id.iv_back);
        lightButton = findViewById(R.id.light_button);
        lockButton = findViewById(R.id.lock_button);
        toggleButton = findViewById(R.id.toggle_button);
        presetLayout = findViewById(R.id.preset_layout);
        customLayout = findViewById(R.id.custom_layout);

        // 恢复状态
        selectedColor = prefs.getInt("last_color", Color.parseColor("#FF6B9D"));
        // With nothing stored, the panel starts at 100% and unlocked.
        brightness = prefs.getInt("last_brightness", 100);
        locked = prefs.getBoolean("is_locked", false);
        
        // 设置亮度条
        brightnessBar.setMax(100);
        // Progress is set before the listener is attached below, so restoring it neither rewrites
        // "last_brightness" nor applies brightness; applyBrightness at the end of onCreate does
        // that.
        brightnessBar.setProgress(brightness);
        brightnessText.setText(brightness + "%");
        
        brightnessBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes as well as drags; each call applies and saves
                // immediately, e.g. progress 40 gives a window brightness of 0.4.
                brightness = progress;
                brightnessText.setText(progress + "%");
                applyBrightness();
                prefs.edit().putInt("last_brightness", progress).apply();
            }
            
            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}
            
            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {}
        });
        
        // 创建色板
        for (int i = 0; i < colors.length; i++) {
            // Copied into a final local so each lambda keeps its own swatch color.
            final int color = colors[i];
            View colorView = createColorSwatch(color);
            colorView.setOnClickListener(v -> {
                // Choosing a color changes the background and the selection ring and writes
                // "last_color".
                selectedColor = color;
                prefs.edit().putInt("last_color", color).apply();
                applyBrightness();
                refreshSelection();
            });
            paletteLayout.addView(colorView);
        }

        
        // 更新历史记录
        refreshHistory();
        
        // 返回按钮
        backButton.setOnClickListener(v -> {
            // Clears the light state before closing.
            resetLight();
            finish();
        });
        
        // 亮灯按钮
        lightButton.setOnClickListener(v -> {
            // lightOn is the on/off state of this button. Both branches reapply the current
            // color and brightness, so only the icon and flags differ.
            if (lightOn) {
                // 关闭
                resetLight();
            } else {
                // 开启
                active = true;
                lightOn = true;
                // counter starts again from 0 each time the light is switched on.
                counter = 0;
                applyBrightness();
                lightButton.setImageResource(android.R.drawable.ic_media_pause);
                lightButton.setColorFilter(Color.WHITE);
            }
        });
        
        // 锁定按钮
        lockButton.setOnClickListener(v -> {
            // The icon is updated before the new state is persisted.
            locked = !locked;
            updateLockIcon();
            prefs.edit().putBoolean("is_locked", locked).apply();
        });
        
        // 切换色板显示
        toggleButton.setOnClickListener(v -> paletteLayout.setVisibility(
                paletteLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        
        // 点击背景显示/隐藏控制
        backgroundView.setOnClickListener(v -> {
            // Background taps hide or show both control layouts together; the palette's own
            // visibility, toggled by toggleButton, is kept separately.
            controlsVisible = !controlsVisible;
            if (controlsVisible) {
                presetLayout.setVisibility(View.VISIBLE);
                customLayout.setVisibility(View.VISIBLE);

            } else {
                presetLayout.setVisibility(View.GONE);
                customLayout.setVisibility(View.GONE);

            }
        });

        
        // 初始状态
        updateLockIcon();
        // First application of the restored color and brightness to the window.
        applyBrightness();
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // resetLight reapplies the chosen brightness, and the override is then released below, so
        // the window ends on the system brightness.
        resetLight();
        active = false;
        if (timerTask != null) {
            handler.removeCallbacks(timerTask);
        }
        // 恢复屏幕亮度
        android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layoutParams);
    }
    
    public final void applyBrightness() {
        // 应用颜色
        backgroundView.setBackgroundColor(selectedColor);
        
        // 应用屏幕亮度
        float screenBrightness = brightness / 100f;
        // Example: brightness 75 gives 0.75, while 0 gives the dimmest override rather than the
        // system default.
        android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = screenBrightness;
        getWindow().setAttributes(layoutParams);
    }
    
    public final View createColorSwatch(int color) {
        View view = new View(this);
        // Converts 48 dp to pixels, e.g. density 2.0 gives 96 px; the margins on the next lines
        // are raw pixels.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(8, 0, 8, 0);
        view.setLayoutParams(params);
        
        // 圆角背景
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setColor(color);
        // The radius is half the swatch size, so the square draws as a circle.
        drawable.setCornerRadius(24 * getResources().getDisplayMetrics().density);
        // A 3 px accent ring goes only on a swatch matching selectedColor at build time; later
        // selections are handled by updateSwatchStrokes.
        drawable.setStroke(3, color == selectedColor ? Color.parseColor("#FF6B9D") : Color.TRANSPARENT);
        view.setBackground(drawable);
        
        // The color is stored boxed as an Integer, which updateSwatchStrokes reads back.
        view.setTag(color);
        return view;
    }
    
    public final JSONArray loadHistory() {
        // History is a JSON array string under "color_history". A missing value parses as "[]" and
        // an unparseable one yields an empty array, so callers always get a non-null array.
        String historyJson = prefs.getString("color_history", "[]");
        try {
            return new JSONArray(historyJson);
        } catch (Exception e) {
            return new JSONArray();
        }
    }
    

    
    public final void refreshHistory() {
        JSONArray history = loadHistory();
        if (history.length() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from duplicating swatches.
            historyLayout.removeAllViews();
            
            for (int i = 0; i < history.length(); i++) {
                try {
                    // Each entry must be a string that Color.parseColor accepts, such as
                    // "#RRGGBB"; any other entry throws and is skipped, while the remaining
                    // entries still load.
                    int color = Color.parseColor(history.getString(i));
                    View colorView = createColorSwatch(color);
                    colorView.setOnClickListener(v -> {
                        selectedColor = color;
                        prefs.edit().putInt("last_color", color).apply();
                        applyBrightness();

                        refreshSelection();
                    });
                    historyLayout.addView(colorView);
                } catch (Exception e) {
                    // 忽略错误
                }
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }
    
    public final void resetLight() {
        // Only lightOn is cleared; the background keeps the selected color at the current
        // brightness because applyBrightness reapplies both.
        lightOn = false;
        if (timerTask != null) {
            handler.removeCallbacks(timerTask);
        }
        lightButton.setImageResource(R.drawable.ic_half_checked);
        lightButton.setColorFilter(Color.WHITE);
        applyBrightness();
    }
    
    public final void refreshSelection() {
        // Both layouts are checked, so a color present in the palette and in history gets a ring
        // in both places.
        updateSwatchStrokes(paletteLayout);
        updateSwatchStrokes(historyLayout);
    }
    
    public final void updateSwatchStrokes(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getBackground() instanceof android.graphics.drawable.GradientDrawable) {
                android.graphics.drawable.GradientDrawable drawable =
                        (android.graphics.drawable.GradientDrawable) child.getBackground();
                Object tag = child.getTag();
                // Children without an Integer tag are compared as Color.TRANSPARENT.
                int childColor = tag instanceof Integer ? (Integer) tag : Color.TRANSPARENT;
                drawable.setStroke(3, childColor == selectedColor ? Color.parseColor("#FF6B9D") : Color.TRANSPARENT);
            }
        }
    }
    
    public final void updateLockIcon() {
        if (locked) {
            lockButton.setImageResource(R.drawable.ic_lock_locked);
        } else {
            lockButton.setImageResource(R.drawable.ic_lock_unlocked);
        }
    }
}
