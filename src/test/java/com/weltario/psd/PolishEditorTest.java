/*
 * Robolectric tests that drive PolishEditorActivity end to end, from opening a tool to checking
 * the edited photo. setUp writes a 120x160 PNG of a red oval on light grey, launches the editor
 * with its path and keeps the decoded source bitmap as a baseline. Each test opens a tool by
 * clicking its button and idling the main looper so the fragment commit and posted work finish. It
 * then acts on the tool's views and checks editor.editorView.source, currentModule and
 * historyManager. The static helpers idle, row, grey, touch and type are shared with
 * PsHubBatchEditTest.
 */
package com.weltario.psd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.weltario.camera.R;
import com.weltario.psd.activities.PolishEditorActivity;
import com.weltario.psd.adapters.BackgroundAdapter;
import com.weltario.psd.customfilter.CustomFilterAdapter;
import com.weltario.psd.fragment.AIBackgroundFragment;
import com.weltario.psd.fragment.AIBeautyFragment;
import com.weltario.psd.fragment.AIStyleTransferFragment;
import com.weltario.psd.fragment.TextFragment;
import com.weltario.psd.history.EditHistoryManager;
import com.weltario.psd.module.Module;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PolishEditorTest {
    public Context context = RuntimeEnvironment.getApplication();
    public ActivityController<PolishEditorActivity> controller;
    /**
     * Reassigned by recreatedWith, so assertions made after a recreation read the new activity
     * through this field rather than the destroyed one.
     */
    public PolishEditorActivity editor;
    /**
     * Source bitmap right after loading; later tests compare against it both by identity
     * (assertNotSame) and by pixel reads, so it must stay unrecycled.
     */
    public Bitmap original;

    /** A red oval on a light grey wall, opened in the editor. */
    @Before
    public void setUp() throws Exception {
        // Runs every AsyncTask on the calling thread, so background work a tool starts finishes
        // inside the click and idle() only has to drain what it posts back to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(0xFFDDDDDD);
        Paint paint = new Paint();
        paint.setColor(0xFFC03020);
        // The oval spans x 30..90 and y 30..150, so pixel (60,90) is red while corners such as
        // (2,2) are grey; the pixel checks in later tests rely on these spots.
        canvas.drawOval(30, 30, 90, 150, paint);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup() runs create, start, resume and visible; the SELECTED_PHOTOS extra carries the
        // path of the PNG just written, which the editor decodes into editorView.source.
        controller = Robolectric.buildActivity(PolishEditorActivity.class,
                new Intent(context, PolishEditorActivity.class).putExtra("SELECTED_PHOTOS", file.getPath())).setup();
        editor = controller.get();
        original = editor.editorView.source;
    }

    /**
     * Runs everything queued on the paused main looper, including fragment transactions and
     * AsyncTask results; tests call it after each click whose effect is posted rather than
     * immediate.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a tool button, lets the fragment transaction commit, then finds the fragment by tag;
     * the unchecked cast means a wrong tag yields null and a wrong type fails with
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T open(int button, String tag) {
        editor.findViewById(button).performClick();
        idle();
        return (T) editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * RecyclerView creates no view holders until laid out, so the list is measured and laid out at
     * 1000x1000 pixels first; a position off that area or beyond the adapter gives null.
     */
    public static RecyclerView.ViewHolder row(View root, int list, int position) {
        RecyclerView rv = root.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /**
     * True when red and green, and green and blue, each differ by less than 12: 0xFFDDDDDD passes,
     * while the oval's 0xFFC03020 fails on red minus green of 192 - 48 = 144.
     */
    public static boolean grey(int c) {
        return Math.abs(Color.red(c) - Color.green(c)) < 12 && Math.abs(Color.green(c) - Color.blue(c)) < 12;
    }

    @Test
    public void beautyApplyHandsALiveBitmapToTheEditor() {
        AIBeautyFragment f = open(R.id.tv_ai_beauty, "beauty");
        // Moving the slider renders a preview; apply must hand over a new, unrecycled bitmap,
        // return the editor to Module.NONE and record exactly one history step.
        f.seekBar.setProgress(60f);
        f.getView().findViewById(R.id.iv_ai_beauty_apply).performClick();
        idle();
        assertNotSame(original, editor.editorView.source);
        assertFalse(editor.editorView.source.isRecycled());
        assertEquals(Module.NONE, editor.currentModule);
        assertEquals(1, editor.historyManager.history.size());
    }

    @Test
    public void beautySliderStillRendersAfterRotation() {
        open(R.id.tv_ai_beauty, "beauty");
        // Recreation rebuilds the activity and restores the sheet by tag; the restored fragment
        // must still fill resultBitmap when its slider moves and still deliver a new source on
        // apply.
        controller.recreate();
        idle();
        AIBeautyFragment f = (AIBeautyFragment) controller.get().getSupportFragmentManager().findFragmentByTag("beauty");
        f.seekBar.setProgress(60f);
        assertNotNull(f.resultBitmap);
        Bitmap before = controller.get().editorView.source;
        f.getView().findViewById(R.id.iv_ai_beauty_apply).performClick();
        idle();
        assertNotSame(before, controller.get().editorView.source);
    }

    @Test
    public void tappedStyleRendersAndConfirmReachesTheEditor() {
        AIStyleTransferFragment f = open(R.id.tv_ai_style, "style");
        // Style row 2 is tapped; after confirm the oval's centre (60,90) must read grey while the
        // same pixel of the original is still red.
        row(f.getView(), R.id.rv_ai_style, 2).itemView.performClick();
        idle();
        f.getView().findViewById(R.id.iv_ai_style_confirm).performClick();
        idle();
        assertTrue(grey(editor.editorView.source.getPixel(60, 90)));
        assertFalse(grey(original.getPixel(60, 90)));
    }

    @Test
    public void backgroundReplacesTheWallAndApplyReachesTheEditor() throws Exception {
        AIBackgroundFragment f = open(R.id.tv_ai_background, "background");
        // Tabs swap the visible panel: blur shows its panel and hides the solid colour one.
        f.tabBlur.performClick();
        assertEquals(View.VISIBLE, f.blurPanel.getVisibility());
        assertEquals(View.GONE, f.solidColorPanel.getVisibility());
        f.tabSolid.performClick();
        ((BackgroundAdapter.ImageViewHolder) row(f.getView(), R.id.solidColorList, 1)).image.performClick();
        assertEquals(Color.BLACK, f.resultBitmap.getPixel(2, 2));
        f.tabCustom.performClick();
        // The crop button starts a picker for a result; the test answers with a file URI of a
        // 120x160 all-blue PNG under the extra_result_selection key.
        f.getView().findViewById(R.id.iv_crop).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(new File(PsHubBatchEditTest.photo("blue.png", Color.BLUE, 120, 160))));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_selection", picked));
        f.applyButton.performClick();
        idle();
        Bitmap result = editor.editorView.source;
        assertEquals(Color.BLUE, result.getPixel(2, 2));
        // The wall becomes blue while the oval's centre keeps its colour, and apply removes the
        // sheet from the fragment manager.
        assertFalse(grey(result.getPixel(60, 90)));
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("background"));
    }

    /** The segmentation waits up to a second on its thread while the dialog is closed. */
    @Test
    public void closingTheBackgroundWhileItSegmentsFreesWhatItMade() throws Exception {
        // The executor is swapped so the segmentation task runs on its own thread, held at the
        // latch for up to one second; dismissing first and only then releasing the latch makes the
        // task finish after the sheet is gone.
        CountDownLatch gate = new CountDownLatch(1);
        Thread[] worker = new Thread[1];
        ShadowPausedAsyncTask.overrideExecutor(r -> (worker[0] = new Thread(() -> {
            try {
                gate.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            r.run();
        })).start());
        AIBackgroundFragment f = open(R.id.tv_ai_background, "background");
        f.dismiss();
        idle();
        gate.countDown();
        // Waits for the worker so the task's result exists before it is read.
        worker[0].join();
        // The bitmap the late task produced must be recycled; the final idle drains whatever the
        // task posted back to the main looper.
        assertTrue(f.task.get().isRecycled());
        idle();
    }

    @Test
    public void customFilterRowAppliesAndIconDeletes() {
        // Seeds two saved filters as a JSON array under the filters key; commit() writes
        // synchronously, so the sheet reads both entries when it opens.
        context.getSharedPreferences("custom_filters", Context.MODE_PRIVATE).edit().putString("filters",
                "[{\"name\":\"灰\",\"config\":\"@adjust saturation 0\"},{\"name\":\"亮\",\"config\":\"@adjust brightness 0.3\"}]").commit();
        Fragment f = open(R.id.tv_custom_filter, "custom_filter");
        ((CustomFilterAdapter.FilterViewHolder) row(f.getView(), R.id.rv_custom_filter, 1)).icon.performClick();
        assertFalse(context.getSharedPreferences("custom_filters", Context.MODE_PRIVATE).getString("filters", "").contains("亮"));
        // Row 0 carries a saturation-zero config, so applying it greys the oval's centre and
        // closes the sheet.
        row(f.getView(), R.id.rv_custom_filter, 0).itemView.performClick();
        idle();
        assertTrue(grey(editor.editorView.source.getPixel(60, 90)));
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("custom_filter"));
    }

    /** A sheet shown while the editor is recreated (rotation) comes back and still works. */
    public Fragment recreatedWith(String tag) {
        editor = controller.recreate().get();
        idle();
        return editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void customFilterSheetStillAppliesAfterRecreation() {
        context.getSharedPreferences("custom_filters", Context.MODE_PRIVATE).edit().putString("filters",
                "[{\"name\":\"灰\",\"config\":\"@adjust saturation 0\"}]").commit();
        open(R.id.tv_custom_filter, "custom_filter");
        // The row is taken from the restored fragment's view, so it tests the recreated sheet's
        // adapter and its link to the new activity.
        row(recreatedWith("custom_filter").getView(), R.id.rv_custom_filter, 0).itemView.performClick();
        idle();
        assertTrue(grey(editor.editorView.source.getPixel(60, 90)));
        assertEquals(1, editor.historyManager.history.size());
    }

    @Test
    public void historySheetStillShowsAfterRecreation() {
        open(R.id.tv_history, "history");
        // The history sheet is a DialogFragment; after recreation its dialog must be showing
        // again, not just the fragment restored.
        assertTrue(((androidx.fragment.app.DialogFragment) recreatedWith("history")).getDialog().isShowing());
    }

    @Test
    public void textToolStillDrawsAfterRecreation() {
        open(R.id.tv_text, "text");
        // Typing into the restored text tool must still commit exactly one history step.
        type((TextFragment) recreatedWith("text"), "你好");
        assertEquals(1, editor.historyManager.history.size());
    }

    public void addText(String text) {
        type(open(R.id.tv_text, "text"), text);
    }

    /**
     * Sets the text, then sends back down and up through onKeyPreIme, the path the test relies on
     * to commit the text and close the tool; idle lets the resulting transaction finish.
     */
    public static void type(TextFragment f, String text) {
        f.editText.setText(text);
        f.editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        f.editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void historyRowReturnsTheEditorToThatStep() {
        // Two text steps give two distinct sources; `first` is kept to check that the history
        // restores that exact bitmap object.
        addText("一");
        Bitmap first = editor.editorView.source;
        addText("二");
        assertNotSame(first, editor.editorView.source);
        Fragment sheet = open(R.id.tv_history, "history");
        RecyclerView.ViewHolder row = row(sheet.getView(), R.id.rv_edit_history, 0);
        assertEquals("TEXT", ((TextView) row.itemView.findViewById(R.id.tv_item_edit_history_title)).getText().toString());
        // Row 0, titled TEXT, must restore the first bitmap itself and set currentIndex to 0.
        row.itemView.performClick();
        idle();
        assertSame(first, editor.editorView.source);
        assertEquals(0, editor.historyManager.currentIndex);
        // From index 0 a new edit leaves two entries, not three, so the step after the current
        // index is replaced rather than appended.
        addText("三");
        assertEquals(2, editor.historyManager.history.size());
    }

    @Test
    public void backInTheTextFieldClosesTheToolOnce() {
        // Back must close the tool once: the sheet is gone, the source changed, and exactly one
        // TEXT record exists, not a duplicate.
        addText("你好");
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("text"));
        assertNotSame(original, editor.editorView.source);
        assertEquals(EditHistoryManager.EditType.TEXT, ((EditHistoryManager.EditRecord) editor.historyManager.history.get(0)).type);
        assertEquals(1, editor.historyManager.history.size());
    }

    /**
     * Builds a single-pointer event at (x,y) with equal down and event times, dispatches it, and
     * recycles it because MotionEvent.obtain draws from a shared pool.
     */
    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void coloredBrushRevealsColourUnderTheStroke() {
        editor.findViewById(R.id.tv_colored).performClick();
        idle();
        View colored = editor.coloredView;
        float y = colored.getHeight() / 2f;
        // A horizontal stroke across the middle of the view in 20 pixel steps; after apply the
        // photo must be grey except under the stroke, so (60,80) keeps the oval's red while
        // (60,35), inside the oval but far from the stroke, turns grey.
        touch(colored, MotionEvent.ACTION_DOWN, 0, y);
        for (int x = 20; x <= colored.getWidth(); x += 20) touch(colored, MotionEvent.ACTION_MOVE, x, y);
        touch(colored, MotionEvent.ACTION_UP, colored.getWidth(), y);
        editor.findViewById(R.id.tv_brush_apply).performClick();
        Bitmap result = editor.editorView.source;
        assertFalse(grey(result.getPixel(60, 80)));
        assertTrue(grey(result.getPixel(60, 35)));
        assertEquals(EditHistoryManager.EditType.COLORED, ((EditHistoryManager.EditRecord) editor.historyManager.history.get(0)).type);
    }

    @Test
    public void dripDragsOverThePhotoAndApplyDrawsIt() {
        editor.findViewById(R.id.tv_drip).performClick();
        idle();
        // A 50 pixel downward drag must move the drip view by translation; apply then changes the
        // source and records a DRAW step.
        touch(editor.dripView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(editor.dripView, MotionEvent.ACTION_MOVE, 10, 60);
        assertTrue(editor.dripView.getTranslationY() > 0);
        editor.findViewById(R.id.tv_brush_apply).performClick();
        assertFalse(editor.editorView.source.sameAs(original));
        assertEquals(EditHistoryManager.EditType.DRAW, ((EditHistoryManager.EditRecord) editor.historyManager.history.get(0)).type);
    }

    @Test
    public void brushApplyKeepsThePhotosOwnPixelsAwayFromTheStroke() {
        // A 1200x1600 image of alternating one-pixel black and transparent columns; any resampling
        // during apply would blend neighbours, so (10,10) and (11,10) are checked separately along
        // with the width staying 1200.
        Bitmap stripes = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 1200; x += 2) new Canvas(stripes).drawRect(x, 0, x + 1, 1600, new Paint());
        editor.editorView.setImageSource(stripes);
        editor.findViewById(R.id.tv_drip).performClick();
        idle();
        editor.findViewById(R.id.tv_brush_apply).performClick();
        Bitmap result = editor.editorView.source;
        assertEquals(1200, result.getWidth());
        assertEquals(stripes.getPixel(10, 10), result.getPixel(10, 10));
        assertEquals(stripes.getPixel(11, 10), result.getPixel(11, 10));
    }

    /**
     * Counts pixels passing the test in rows y0 inclusive to y1 exclusive across the full width;
     * (67, 68) scans the single row 67.
     */
    public static int count(Bitmap b, int y0, int y1, java.util.function.IntPredicate test) {
        int n = 0;
        for (int y = y0; y < y1; y++) for (int x = 0; x < b.getWidth(); x++) if (test.test(b.getPixel(x, y))) n++;
        return n;
    }

    /** AI beauty's face warp narrows the face; the camera's eye enlarge grows a dark disc at the eye. */
    @Test
    public void faceWarpSlimsAndEyeWarpEnlarges() {
        // Slim at full strength must leave fewer red pixels in row 67 than the original, meaning a
        // narrower oval.
        AIBeautyFragment f = open(R.id.tv_ai_beauty, "beauty");
        f.slimTab.performClick();
        f.seekBar.setProgress(100f);
        f.getView().findViewById(R.id.iv_ai_beauty_apply).performClick();
        idle();
        java.util.function.IntPredicate red = c -> Color.red(c) > 150 && Color.green(c) < 100;
        assertTrue(count(editor.editorView.source, 67, 68, red) < count(original, 67, 68, red));

        // A white 400x400 image with a black disc of radius 12 centred at (152,132); eye_enlarge
        // at 100 must increase the number of pixels whose red is below 80.
        Bitmap eye = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(eye);
        canvas.drawColor(Color.WHITE);
        canvas.drawCircle(152, 132, 12, new Paint());
        com.weltario.camera.fragment.camera.BeautyCameraFragment camera = new com.weltario.camera.fragment.camera.BeautyCameraFragment();
        camera.beautyValues.put("eye_enlarge", 100f);
        java.util.function.IntPredicate dark = c -> Color.red(c) < 80;
        assertTrue(count(camera.applyBeautyFilters(eye), 0, 400, dark) > count(eye, 0, 400, dark));
    }
}
