/*
 * Records the tapped beauty sub-item as the fragment's beautySubIndex, then refreshes the beauty
 * seek bar after the index has changed. The category stays as it was.
 */
package callbacks;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public class BeautySubCallback implements BeautyCameraFragment.BeautySubAdapter.BeautySubListener {
    public final BeautyCameraFragment fragment;

    public BeautySubCallback(BeautyCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSubSelected(int pos) {
        fragment.beautySubIndex = pos;
        fragment.updateBeautySeekbar();
    }
}
