package callbacks;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public class FilterCallback implements BeautyCameraFragment.FilterAdapter2.FilterListener {
    public final BeautyCameraFragment f;

    public FilterCallback(BeautyCameraFragment f) {
        this.f = f;
    }

    @Override
    public final void onFilterSelected(int pos) {
        f.selectedFilterIndex = pos;
        f.refreshPreview();
    }
}
