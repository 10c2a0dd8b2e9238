/*
 * Loads the passed photo once. Each tool button then sets currentModule and opens its tool, and
 * the tool's result comes back through one of the callbacks, which hands it to editorView and
 * resets currentModule to NONE. editorView reports every new photo to onImageSourceChanged, so the
 * order matters: the module must still be set when setImageSource runs, so that the step is filed
 * under that tool, and cleared afterwards, so that later changes such as a history jump are not
 * recorded. The colored and drip tools use an in-screen panel instead of a sheet, and applying it
 * flattens that panel onto the photo.
 */
package com.weltario.psd.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.psd.adapters.ColoredAdapter;
import com.weltario.psd.customfilter.CustomFilterDialog;
import com.weltario.psd.fragment.AIBackgroundFragment;
import com.weltario.psd.fragment.AIBeautyFragment;
import com.weltario.psd.fragment.AIStyleTransferFragment;
import com.weltario.psd.fragment.TextFragment;
import com.weltario.psd.history.EditHistoryDialog;
import com.weltario.psd.history.EditHistoryManager;
import com.weltario.psd.module.Module;
import com.weltario.psd.polish.PolishColoredView;
import com.weltario.psd.polish.PolishDripView;
import com.weltario.psd.polish.PolishEditorView;

import org.wysaid.nativePort.CGENativeLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import filter.CustomFilter;
import helper.BitmapLoader;
import styles.StyleTransferStyles;
import touch.CustomTouchListener;

/**
 * The photo editor: shows the photo passed under "SELECTED_PHOTOS" and opens one tool per button.
 * Every tool hands its result to editorView; each result that arrives while a tool is open
 * becomes a step in the edit history.
 */
public class PolishEditorActivity extends PolishBaseActivity implements AIBeautyFragment.Host,
        AIStyleTransferFragment.StyleHost, AIBackgroundFragment.BackgroundListener,
        CustomFilterDialog.FilterDialogListener, EditHistoryDialog.Callback, TextFragment.OnCloseListener {

    public PolishEditorView editorView;
    /**
     * The tool that is open. It picks the history type in onImageSourceChanged and gates onClose;
     * NONE means new photos are not recorded.
     */
    public Module currentModule = Module.NONE;
    /**
     * Created with the activity, so history starts empty on every creation, recreation included.
     */
    public EditHistoryManager historyManager = new EditHistoryManager();
    /**
     * Kept so that onClose can read the typed text; set when the sheet opens or is found again
     * after a recreation.
     */
    public TextFragment textFragment;

    public FrameLayout brushPanel;
    public LinearLayout brushTools;
    public ImageView brushBase;
    public PolishColoredView coloredView;
    public PolishDripView dripView;
    public RecyclerView coloredList;
    /**
     * Two items; the adapter switches coloredView between them.
     */
    public List<ColoredAdapter.ColoredItem> coloredItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polish_editor);
        editorView = findViewById(R.id.editor_view);
        brushPanel = findViewById(R.id.fl_brush_panel);
        brushTools = findViewById(R.id.ll_brush_tools);
        brushBase = findViewById(R.id.iv_brush_base);
        coloredView = findViewById(R.id.colored_view);
        dripView = findViewById(R.id.drip_view);
        coloredList = findViewById(R.id.rv_colored);

        coloredItems = Arrays.asList(
                new ColoredAdapter.ColoredItem(ColoredAdapter.COLORED.COLOR_1, R.drawable.psd_colored_splash),
                new ColoredAdapter.ColoredItem(ColoredAdapter.COLORED.SHADER, R.drawable.psd_colored_shader));
        // The colored view starts with the first item before the user picks one.
        coloredView.setColoredItems(coloredItems.get(0));
        coloredList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        coloredList.setAdapter(new ColoredAdapter(coloredItems, coloredView));
        dripView.setOnTouchListenerCustom(new CustomTouchListener());
        ((SeekBar) findViewById(R.id.sb_brush_size)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The brush size has a floor of 5, so progress 0 to 5 all give 5.
                if (fromUser) coloredView.setBrushBitmapSize(Math.max(5, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        String path = getIntent().getStringExtra("SELECTED_PHOTOS");
        Bitmap bitmap = null;
        try {
            bitmap = BitmapLoader.decodeBitmap(this, path, 2048);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing extra or a failed decode leaves bitmap null, and the screen closes with a
        // toast.
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Set while currentModule is NONE, so the starting photo is not a history step.
        editorView.setImageSource(bitmap);
        // A sheet shown before a recreation comes back without what this screen handed it.
        Fragment shown = getSupportFragmentManager().findFragmentByTag("custom_filter");
        if (shown != null) {
            // FILTER is restored so that a filter chosen after the recreation is still recorded.
            currentModule = Module.FILTER;
            ((CustomFilterDialog) shown).listener = this;
        }
        shown = getSupportFragmentManager().findFragmentByTag("history");
        if (shown != null) {
            ((EditHistoryDialog) shown).manager = historyManager;
            ((EditHistoryDialog) shown).callback = this;
        }
        shown = getSupportFragmentManager().findFragmentByTag("text");
        if (shown != null) {
            // TEXT is restored so that onClose still draws the text.
            currentModule = Module.TEXT;
            textFragment = (TextFragment) shown;
            textFragment.onCloseListener = this;
        }

        findViewById(R.id.tv_ai_beauty).setOnClickListener(v -> openBeauty());
        findViewById(R.id.tv_ai_style).setOnClickListener(v -> openStyle());
        findViewById(R.id.tv_ai_background).setOnClickListener(v -> openBackground());
        findViewById(R.id.tv_custom_filter).setOnClickListener(v -> {
            // Set before show, so the result arriving in onCustomFilterSelected is filed as
            // FILTER.
            currentModule = Module.FILTER;
            new CustomFilterDialog(this).show(getSupportFragmentManager(), "custom_filter");
        });
        findViewById(R.id.tv_history).setOnClickListener(v -> {
            // Opening history leaves the module as it is; choosing a step clears it in
            // onHistorySelected.
            EditHistoryDialog dialog = new EditHistoryDialog(historyManager);
            dialog.callback = this;
            dialog.show(getSupportFragmentManager(), "history");
        });
        findViewById(R.id.tv_text).setOnClickListener(v -> {
            currentModule = Module.TEXT;
            // A new sheet each time; onClose reads its editText.
            textFragment = new TextFragment();
            textFragment.onCloseListener = this;
            textFragment.show(getSupportFragmentManager(), "text");
        });
        findViewById(R.id.tv_colored).setOnClickListener(v -> openBrush(Module.COLORED));
        findViewById(R.id.tv_drip).setOnClickListener(v -> openBrush(Module.DRIP));
        findViewById(R.id.tv_brush_apply).setOnClickListener(v -> applyBrush());
        findViewById(R.id.tv_brush_close).setOnClickListener(v -> closeBrush());
    }

    public final void openBeauty() {
        AIBeautyFragment fragment = new AIBeautyFragment();
        // The sheet works on the current photo, not the one first loaded, so edits build on each
        // other.
        fragment.sourceBitmap = editorView.source;
        fragment.host = this;
        currentModule = Module.AI_BEAUTY;
        fragment.show(getSupportFragmentManager(), "beauty");
    }

    public final void openStyle() {
        // One 120x120 centre crop of the current photo is run through every style to build the
        // picker's previews.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(editorView.source, 120, 120);
        ArrayList<Bitmap> thumbs = new ArrayList<>();
        for (int i = 0; i < StyleTransferStyles.STYLES.length; i++) {
            // Runs once per style before the sheet opens; a style that returns null shows the
            // unstyled crop instead.
            Bitmap styled = CGENativeLibrary.filterImage_MultipleEffects(thumb, StyleTransferStyles.STYLES[i].name, 1f);
            thumbs.add(styled != null ? styled : thumb);
        }
        AIStyleTransferFragment fragment = new AIStyleTransferFragment();
        fragment.sourceBitmap = editorView.source;
        fragment.styleBitmaps = thumbs;
        fragment.host = this;
        currentModule = Module.AI_STYLE;
        fragment.show(getSupportFragmentManager(), "style");
    }

    public final void openBackground() {
        AIBackgroundFragment fragment = new AIBackgroundFragment();
        // The background sheet also starts from the current photo and reports back through
        // onBackgroundApplied.
        fragment.sourceBitmap = editorView.source;
        fragment.listener = this;
        currentModule = Module.AI_BACKGROUND;
        fragment.show(getSupportFragmentManager(), "background");
    }

    /**
     * Colored: a grey copy lies over the photo and the brush erases it (or paints a pattern).
     * Drip: a drip shape to drag over the photo.
     */
    public final void openBrush(Module module) {
        currentModule = module;
        Bitmap source = editorView.source;
        brushBase.setImageBitmap(source);
        // Strokes are cleared so that marks from an earlier session do not carry over.
        coloredView.strokes.clear();
        if (module == Module.COLORED) {
            Bitmap grey = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns every pixel grey, giving a grey copy the same size as the photo
            // for the brush to work on.
            matrix.setSaturation(0f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(grey).drawBitmap(source, 0, 0, paint);
            coloredView.setImageBitmap(grey);
        }
        // The size slider and item list belong to the colored tool only; drip shows just its own
        // view.
        coloredView.setVisibility(module == Module.COLORED ? View.VISIBLE : View.GONE);
        coloredList.setVisibility(module == Module.COLORED ? View.VISIBLE : View.GONE);
        findViewById(R.id.sb_brush_size).setVisibility(module == Module.COLORED ? View.VISIBLE : View.GONE);
        dripView.setVisibility(module == Module.DRIP ? View.VISIBLE : View.GONE);
        brushPanel.setVisibility(View.VISIBLE);
        brushTools.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the photo, then the tool's layer on its own bitmap (the eraser clears only that
     * layer), both at the photo's own size: the layer is drawn scaled from the panel to the photo.
     */
    public final void applyBrush() {
        int w = brushPanel.getWidth();
        int h = brushPanel.getHeight();
        Bitmap source = editorView.source;
        // A panel that is not laid out yet skips the drawing and only closes the tool, leaving the
        // photo unchanged.
        if (w > 0 && h > 0) {
            Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(source, 0, 0, null);
            View top = currentModule == Module.COLORED ? coloredView : dripView;
            Bitmap layer = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas layerCanvas = new Canvas(layer);
            // The scale maps panel pixels to photo pixels: a 1080-wide panel over a 2160-wide
            // photo draws at 2x.
            layerCanvas.scale(source.getWidth() / (float) w, source.getHeight() / (float) h);
            // The translation, in panel units because it follows the scale, moves the view to its
            // place in the panel, drag offset included, since the view draws itself at its own
            // origin.
            layerCanvas.translate(top.getLeft() + top.getTranslationX(), top.getTop() + top.getTranslationY());
            top.draw(layerCanvas);
            canvas.drawBitmap(layer, 0, 0, null);
            // currentModule is still COLORED or DRIP at this point, so the result is recorded;
            // closeBrush then clears it.
            editorView.setImageSource(out);
        }
        closeBrush();
    }

    public final void closeBrush() {
        // Also used by the close button, so closing without applying leaves no step.
        currentModule = Module.NONE;
        brushPanel.setVisibility(View.GONE);
        brushTools.setVisibility(View.GONE);
    }

    /**
     * Called by editorView for every new photo: while a tool is open, the photo is recorded as
     * that tool's step.
     */
    public final void onImageSourceChanged(Bitmap bitmap) {
        EditHistoryManager.EditType type;
        String detail;
        // Background results are filed as OVERLAY and drip as DRAW. NONE and any other module
        // return without a record, for example the first photo or a history jump.
        switch (currentModule) {
            case AI_BEAUTY: type = EditHistoryManager.EditType.AI_BEAUTY; detail = "AI美颜"; break;
            case AI_STYLE: type = EditHistoryManager.EditType.AI_STYLE; detail = "AI风格迁移"; break;
            case AI_BACKGROUND: type = EditHistoryManager.EditType.OVERLAY; detail = "AI背景"; break;
            case FILTER: type = EditHistoryManager.EditType.FILTER; detail = "自定义滤镜"; break;
            case TEXT: type = EditHistoryManager.EditType.TEXT; detail = "文字"; break;
            case COLORED: type = EditHistoryManager.EditType.COLORED; detail = "涂色"; break;
            case DRIP: type = EditHistoryManager.EditType.DRAW; detail = "滴落"; break;
            default: return;
        }
        historyManager.record(type, detail, bitmap);
    }

    @Override
    public final void onConfirm(Bitmap bitmap) {
        // The module is cleared only after the photo is set, so the step keeps the type of the
        // sheet that sent it.
        editorView.setImageSource(bitmap);
        currentModule = Module.NONE;
    }

    @Override
    public final void onBackgroundApplied(Bitmap bitmap) {
        // Same order as onConfirm, so the background result is filed before the module is cleared.
        editorView.setImageSource(bitmap);
        currentModule = Module.NONE;
    }

    @Override
    public final void onCustomFilterSelected(CustomFilter filter) {
        Bitmap bitmap = CGENativeLibrary.filterImage_MultipleEffects(editorView.source, filter.config, 1f);
        // A null filter result leaves the photo and history as they were, but the tool is still
        // closed.
        if (bitmap != null) {
            editorView.setImageSource(bitmap);
        }
        currentModule = Module.NONE;
    }

    @Override
    public final void onHistorySelected(int position) {
        // Cleared before the photo is set, so jumping to a step is not recorded as a new step.
        currentModule = Module.NONE;
        // The index is set directly, so position must lie within history.
        historyManager.currentIndex = position;
        editorView.setImageSource(((EditHistoryManager.EditRecord) historyManager.history.get(position)).snapshot);
    }

    /**
     * Draws the typed text across the middle of the photo. Back in the text field reaches this
     * once, on key up.
     */
    @Override
    public final void onClose() {
        // Acts only while the text tool is the open one; any other call returns at once.
        if (currentModule != Module.TEXT) return;
        String text = textFragment.editText.getText().toString();
        // Blank or whitespace-only text closes the tool without drawing or recording.
        if (text.trim().isEmpty()) {
            currentModule = Module.NONE;
            return;
        }
        Bitmap source = editorView.source;
        // Drawn on a mutable copy so that editorView.source itself is left unchanged.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text height is a tenth of the photo width: 120px on a 1200px-wide photo.
        paint.setTextSize(bitmap.getWidth() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(4f, 2f, 2f, Color.BLACK);
        // Centre alignment puts the text's middle at half the width, and y is its baseline at half
        // the height, so the text sits just above the centre.
        new Canvas(bitmap).drawText(text, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, paint);
        editorView.setImageSource(bitmap);
        // Cleared after the photo is set, so the text result is recorded as a TEXT step first.
        currentModule = Module.NONE;
    }
}
