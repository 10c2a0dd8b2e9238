/*
 * Links the camera fragment's adjust list to the fragment: the selected row becomes adjustIndex,
 * then updateAdjustSeekbar runs so it sees the new index.
 */
package callbacks;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public class AdjustCallback implements BeautyCameraFragment.AdjustAdapter.AdjustListener {
    public final BeautyCameraFragment fragment;

    public AdjustCallback(BeautyCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAdjustSelected(int pos) {
        fragment.adjustIndex = pos;
        fragment.updateAdjustSeekbar();
    }
}
