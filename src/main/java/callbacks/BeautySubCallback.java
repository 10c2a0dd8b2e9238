package callbacks;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public class BeautySubCallback implements BeautyCameraFragment.BeautySubAdapter.BeautySubListener {
    public final BeautyCameraFragment f;

    public BeautySubCallback(BeautyCameraFragment f) {
        this.f = f;
    }

    @Override
    public final void onSubSelected(int pos) {
        f.beautySubIndex = pos;
        f.updateBeautySeekbar();
    }
}
