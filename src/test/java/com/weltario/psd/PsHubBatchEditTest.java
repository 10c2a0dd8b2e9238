/*
 * Robolectric tests for the editing hub and BatchEditActivity. The hub's tool list either starts
 * the photo picker with the editor as its next activity or opens batch edit directly. Batch edit
 * requests photos on start with request code 2001, loads them through an AsyncTask and re-renders
 * its preview when a filter or adjustment changes. Helpers come from PolishEditorTest, and photo
 * writes solid colour PNGs into the cache directory to answer picker requests.
 */
package com.weltario.psd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.camera.activity.user.PSActivity;
import com.weltario.psd.activities.BatchEditActivity;
import com.weltario.psd.activities.PhotoPickerActivity;
import com.weltario.psd.activities.PolishEditorActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PsHubBatchEditTest {

    @Test
    public void hubEntriesOpenThePickerForTheEditorAndBatchEdit() {
        PSActivity hub = Robolectric.buildActivity(PSActivity.class).setup().get();
        // Row 0 must start the picker with NEXT_ACTIVITY naming the editor class; row 1 opens
        // batch edit directly.
        PolishEditorTest.row(hub.getWindow().getDecorView(), R.id.rv_ps_tools, 0).itemView.performClick();
        Intent picker = shadowOf(hub).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(PolishEditorActivity.class.getName(), picker.getStringExtra("NEXT_ACTIVITY"));
        PolishEditorTest.row(hub.getWindow().getDecorView(), R.id.rv_ps_tools, 1).itemView.performClick();
        assertEquals(BatchEditActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Writes a w by h PNG filled with one colour and returns its path; reusing a name overwrites
     * the earlier file.
     */
    public static String photo(String name, int color, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Reads (30,20), the centre of the 60x40 test photos, from the bitmap the preview shows; the
     * cast throws if the preview holds another drawable type.
     */
    public static int previewCentre(BatchEditActivity a) {
        Bitmap shown = ((BitmapDrawable) a.previewImage.getDrawable()).getBitmap();
        return shown.getPixel(30, 20);
    }

    @Test
    public void pickedPhotosShowAndFilterAndAdjustRenderThePreview() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BatchEditActivity a = Robolectric.buildActivity(BatchEditActivity.class).setup().get();
        // The activity asks for photos as soon as it starts; that pending request is answered with
        // two file paths under extra_result_selection_path.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MatisseActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2001, pick.requestCode);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("a.png", 0xFF3070C0, 60, 40));
        paths.add(photo("b.png", 0xFF20A040, 60, 40));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        PolishEditorTest.idle();
        // After idle the count label, the two thumbnails and the load task must all reflect the
        // picked photos.
        assertEquals("2张照片", a.countText.getText().toString());
        assertEquals(2, a.thumbnailList.getAdapter().getItemCount());
        assertNotNull(a.loadTask);

        // Filter row 5 must turn the blue preview grey.
        PolishEditorTest.row(a.getWindow().getDecorView(), R.id.filterList, 5).itemView.performClick();
        assertTrue(PolishEditorTest.grey(previewCentre(a)));

        a.adjustTab.performClick();
        assertEquals(View.VISIBLE, a.adjustPanel.getVisibility());
        assertEquals(View.GONE, a.filterList.getVisibility());
        // Adjust row 0 puts the bar at 50, its midpoint; setProgress(100) alone must leave the
        // preview unchanged, while a real touch at 90% of the width must raise the selected value
        // above 0.2 and change the preview.
        PolishEditorTest.row(a.getWindow().getDecorView(), R.id.adjustList, 0).itemView.performClick();
        assertEquals(50, a.seekBar.getProgress());
        int before = previewCentre(a);
        a.seekBar.setProgress(100);
        assertEquals(before, previewCentre(a));
        PolishEditorTest.idle();
        float y = a.seekBar.getHeight() / 2f;
        PolishEditorTest.touch(a.seekBar, MotionEvent.ACTION_DOWN, a.seekBar.getWidth() * 0.9f, y);
        PolishEditorTest.touch(a.seekBar, MotionEvent.ACTION_UP, a.seekBar.getWidth() * 0.9f, y);
        assertTrue(a.adjustAdapter.getSelectedItem().value > 0.2f);
        assertTrue(previewCentre(a) != before);

        // Picking again reuses request code 2001, and the back button finishes the activity.
        a.findViewById(R.id.pickButton).performClick();
        assertEquals(2001, shadowOf(a).getNextStartedActivityForResult().requestCode);
        a.findViewById(R.id.backButton).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Starts batch edit with inline AsyncTasks, answers its initial picker request with the given
     * paths, and idles so the load result is shown.
     */
    public static BatchEditActivity picked(ArrayList<String> paths) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BatchEditActivity a = Robolectric.buildActivity(BatchEditActivity.class).setup().get();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        PolishEditorTest.idle();
        return a;
    }

    @Test
    public void repickDropsTheChosenFilter() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("a.png", 0xFF3070C0, 60, 40));
        BatchEditActivity a = picked(paths);
        PolishEditorTest.row(a.getWindow().getDecorView(), R.id.filterList, 5).itemView.performClick();
        // Picking the same photo again must drop the grey filter, so the adjust step re-renders
        // the preview still blue.
        a.findViewById(R.id.pickButton).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        PolishEditorTest.idle();
        a.adjustTab.performClick();
        PolishEditorTest.row(a.getWindow().getDecorView(), R.id.adjustList, 0).itemView.performClick();
        PolishEditorTest.idle();
        assertFalse(PolishEditorTest.grey(previewCentre(a)));
    }

    /** The second pick's worker runs before its result reaches the screen; the shown thumbnails stay as they were. */
    @Test
    public void repickLeavesTheShownThumbnailsAloneUntilTheNewOnesArrive() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("a.png", 0xFF3070C0, 60, 40));
        paths.add(photo("b.png", 0xFF20A040, 60, 40));
        // The executor runs the load inline, so the worker finishes inside receiveResult but its
        // result waits on the main looper: until idle the old adapter still reports two items,
        // afterwards the new one reports one.
        BatchEditActivity a = picked(paths);
        RecyclerView.Adapter<?> shown = a.thumbnailList.getAdapter();
        a.findViewById(R.id.pickButton).performClick();
        paths.remove(1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        assertEquals(2, shown.getItemCount());
        PolishEditorTest.idle();
        assertEquals(1, a.thumbnailList.getAdapter().getItemCount());
    }

    @Test
    public void documentsProviderPhotoIsCopiedToAReadablePath() throws Exception {
        // A content URI backed by a registered stream; the picker activity receives it as plain
        // data and must return a filesystem path under extra_result_selection_path that batch edit
        // loads as one photo.
        Uri uri = Uri.parse("content://com.example.documents/document/image%3A7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new FileInputStream(photo("doc.png", 0xFF3070C0, 60, 40)));
        MatisseActivity m = Robolectric.buildActivity(MatisseActivity.class).setup().get();
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        ArrayList<String> paths = shadowOf(m).getResultIntent().getStringArrayListExtra("extra_result_selection_path");
        assertEquals("1张照片", picked(paths).countText.getText().toString());
    }
}
