package callbacks;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public class AdjustCallback implements BeautyCameraFragment.AdjustAdapter2.AdjustListener {
    public final BeautyCameraFragment f;

    public AdjustCallback(BeautyCameraFragment f) {
        this.f = f;
    }

    @Override
    public final void onAdjustSelected(int pos) {
        f.adjustIndex = pos;
        f.updateAdjustSeekbar();
    }
}
