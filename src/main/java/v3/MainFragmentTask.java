/*
 * Runs one small follow-up step for MainFragment, selected by tag. Tag 3 drops the photo picker's
 * selection, and other tags do nothing.
 */
package v3;

import com.weltario.camera.fragment.camera.MainFragment;

/** Runs after the editor has been started: the pick has been handed on, so it is cleared. */
public final class MainFragmentTask implements Runnable {
    public final MainFragment fragment;
    public final int tag;

    public MainFragmentTask(MainFragment fragment, int tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public final void run() {
        switch (tag) {
            case 3:
                // Setting the field to null drops the fragment's reference, so a later pass will
                // not see the previous pick.
                fragment.photoPicker.selectedPhotos = null;
                return;
        }
    }
}
