/*
 * Keeps a linear list of edit steps and a pointer to the current one, like an undo history.
 * Recording while the pointer is behind the end first drops every later step. currentIndex is -1
 * until something is recorded, and record always leaves it on the last entry.
 */
package com.weltario.psd.history;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class EditHistoryManager {
    /**
     * Holds EditRecord objects; the list is untyped, so EditHistoryAdapter relies on every element
     * being an EditRecord.
     */
    public ArrayList history = new ArrayList<>();
    /**
     * -1 means no step is current. It starts this way and is valid before anything is recorded.
     */
    public int currentIndex = -1;

    public enum EditType {
        FILTER, ADJUST, HSL, CROP, TEXT, STICKER, DRAW, BLUR, MOSAIC, AI_BEAUTY,
        AI_STYLE, OVERLAY, MIRROR, FRAME, RATIO, COLORED
    }

    public static final class EditRecord {
        public EditType type;
        public String detail;
        public long time;
        public Bitmap snapshot;

        public EditRecord(EditType type, String detail, long time, Bitmap snapshot) {
            this.type = type;
            this.detail = detail;
            this.time = time;
            this.snapshot = snapshot;
        }
    }

    /**
     * Adds a step after the current one, dropping any steps that followed it, and makes the new
     * step current.
     */
    public final void record(EditType type, String detail, Bitmap snapshot) {
        // Example: with 5 entries and currentIndex 2, indexes 4 and 3 are removed, leaving 3
        // entries. The new step then goes to index 3.
        while (history.size() > currentIndex + 1) {
            history.remove(history.size() - 1);
        }
        // Stamped in epoch milliseconds, the value the adapter formats as a clock time.
        history.add(new EditRecord(type, detail, System.currentTimeMillis(), snapshot));
        currentIndex = history.size() - 1;
    }

}
