/*
 * Lets one finger drag a view by changing its translation. Raw screen coordinates are used, so
 * moving the view does not shift the reference point.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the touched view with one finger.
 */
public class CustomTouchListener implements View.OnTouchListener {
    /**
     * The finger's raw position minus the view's translation at touch-down, so each move sets
     * translation = raw − this offset.
     */
    public float downX, downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX() - v.getTranslationX();
                downY = event.getRawY() - v.getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                v.setTranslationX(event.getRawX() - downX);
                v.setTranslationY(event.getRawY() - downY);
                return true;
        }
        // Every event returns true, so the view keeps receiving the whole gesture and no other
        // handler sees these touches.
        return true;
    }
}
