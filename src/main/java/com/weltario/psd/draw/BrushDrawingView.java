/*
 * Contains only a nested value type. LinePath keeps a stroke's Path and Paint together so each
 * stroke can be redrawn with its own paint.
 */
package com.weltario.psd.draw;

import android.graphics.Paint;
import android.graphics.Path;

public class BrushDrawingView {

    /**
     * One finished stroke and the paint it is drawn with.
     */
    public static class LinePath {
        public Path path;
        public Paint paint;

        public LinePath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }
}
